package com.synoria.wall.Wall6CoralReef01Trial;

import static com.synoria.wall.Wall6CoralReef01Trial.WallpaperTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import java.util.List;
import javax.glstandin.GpuStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 7: the settings reach the running wallpaper; the screen shows the notice and the ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class SettingsTest {

  private WallpaperDriver driver;

  @Before
  public void startWallpaper() throws Exception {
    GpuStandIn.reset();
    driver = WallpaperDriver.attach(Wall6CoralReef01TrialActivity.class, false);
    driver.setVisible(true);
    WallpaperDriver.awaitFrames(2);
  }

  @After
  public void stop() throws Exception {
    driver.destroy();
  }

  private static SeekBar findSeekBar(View view) {
    if (view instanceof SeekBar) {
      return (SeekBar) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void aScaleSetOnTheScreenChangesTheRunningWallpapersView() throws Exception {
    float top = (Float) GpuStandIn.lastCall("glFrustumf")[4];
    WallpaperSettings screen = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
    WallpaperDriver.idle();
    screen.getListView().performItemClick(null, 3, 0);
    WallpaperDriver.idle();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    findSeekBar(dialog.getWindow().getDecorView()).setProgress(0);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    WallpaperDriver.idle();
    assertEquals(0, settings().getInt("scale_key", 50));
    WallpaperDriver.awaitFrames(2);
    assertNotEquals(top, (Float) GpuStandIn.lastCall("glFrustumf")[4], 0.001f);
  }

  @Test
  public void aNewDoubleTapModeClearsTheLocksThatItDoesNotKeep() {
    settings().edit().putString("doubletap_key", "2").putBoolean("xlock_key", true)
        .putBoolean("ylock_key", true).putFloat("xpos_key", 30).putFloat("ypos_key", 20).commit();
    WallpaperDriver.idle();
    settings().edit().putString("doubletap_key", "3").commit();
    WallpaperDriver.idle();
    assertFalse(settings().getBoolean("xlock_key", true));
    assertEquals(0, settings().getFloat("xpos_key", 30), 0);
    assertTrue(settings().getBoolean("ylock_key", false));
    assertEquals(20, settings().getFloat("ypos_key", 0), 0);

    settings().edit().putString("doubletap_key", "0").commit();
    WallpaperDriver.idle();
    assertFalse(settings().getBoolean("ylock_key", true));
  }

  @Test
  public void theScreenShowsTheTrialNoticeAndTheInterstitial() {
    Robolectric.buildActivity(WallpaperSettings.class).setup();
    WallpaperDriver.idle();
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    assertEquals(2, shown.size());
    AlertDialog notice = (AlertDialog) shown.get(0);
    notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    WallpaperDriver.idle();
    assertFalse(notice.isShowing());
    assertTrue(shown.get(1).isShowing());
  }
}
