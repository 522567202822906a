/*
 * Attaches a non-preview engine and makes it visible. It then idles the main looper every 50 ms
 * until time is up, so main-thread work keeps being handled while the GL thread draws. Finally it
 * prints GpuStandIn's counts and destroys the engine.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import javax.glstandin.GpuStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start: does the system's part for the wallpaper on a 1080x1920 surface, lets the GL
 * thread draw for -Dseconds (5 unless given), prints what was drawn and destroys the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class StartWallpaper {

  @Test
  public void run() throws Exception {
    WallpaperDriver driver = WallpaperDriver.attach(Wall6CoralReef01TrialActivity.class, false);
    driver.setVisible(true);
    // Integer.getInteger reads the system property seconds and falls back to 5 when it is absent
    // or not a number.
    long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
    while (System.currentTimeMillis() < end) {
      Thread.sleep(50);
      WallpaperDriver.idle();
    }
    int[] draws = WallpaperDriver.lastFrameDraws();
    System.out.printf("Drew %d frames; %d textures uploaded; last frame: %d cube faces, %d fish quads%s%n",
        GpuStandIn.frames(), GpuStandIn.uploads(), draws[0], draws[1],
        WallpaperDriver.bannerDrawn() ? ", the trial banner" : "");
    driver.destroy();
  }
}
