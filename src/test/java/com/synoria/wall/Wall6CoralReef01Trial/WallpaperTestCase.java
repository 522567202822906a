package com.synoria.wall.Wall6CoralReef01Trial;

import android.content.SharedPreferences;
import javax.glstandin.GpuStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tests of the running wallpaper on a 1080x1920 surface, bound as the system does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public abstract class WallpaperTestCase {

  WallpaperDriver driver;

  static SharedPreferences settings() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("com.synoria.wall.Wall6CoralReef01Trial.settings", 0);
  }

  void start(boolean preview) throws Exception {
    driver = WallpaperDriver.attach(Wall6CoralReef01TrialActivity.class, preview);
    driver.setVisible(true);
    WallpaperDriver.awaitFrames(2);
  }

  @Before
  public void resetGpu() {
    GpuStandIn.reset();
  }

  @After
  public void stop() throws Exception {
    // The driver is still null when a test never called start.
    if (driver != null) {
      driver.destroy();
    }
  }
}
