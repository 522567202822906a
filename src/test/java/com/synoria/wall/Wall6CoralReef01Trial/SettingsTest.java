/*
 * Robolectric tests run with a wallpaper started by start(false) before each one. They check that
 * a scale change on WallpaperSettings reaches the engine's projection, that the picker's metadata
 * names the settings screen, that a new doubletap_key clears locks it does not keep, and that the
 * screen shows two dialogs.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import java.util.List;
import javax.glstandin.GpuStandIn;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 7: the settings reach the running wallpaper; the screen shows the notice and the ad. */
public class SettingsTest extends WallpaperTestCase {

  @Before
  public void startWallpaper() throws Exception {
    start(false);
  }

  /**
   * Depth-first search of the view tree for the first SeekBar. The loop condition skips views that
   * are not groups, and null means no SeekBar was found.
   */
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
    // Element 0 of a recorded call is its name, so element 4 is glFrustumf's top argument, after
    // left, right and bottom.
    float top = (Float) GpuStandIn.lastCall("glFrustumf")[4];
    WallpaperSettings screen = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
    WallpaperDriver.idle();
    // Clicks list position 3 as the scale entry; the scale_key check below confirms which entry it
    // was.
    screen.getListView().performItemClick(null, 3, 0);
    WallpaperDriver.idle();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // Sets the bar to 0; the positive button then persists that value through
    // IntSeekBarPreference.
    findSeekBar(dialog.getWindow().getDecorView()).setProgress(0);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    WallpaperDriver.idle();
    // Because the read's default is 50, a 0 can only come from the write.
    assertEquals(0, settings().getInt("scale_key", 50));
    WallpaperDriver.awaitFrames(2);
    // Two frames later, the projection's top differs by more than 0.001.
    assertNotEquals(top, (Float) GpuStandIn.lastCall("glFrustumf")[4], 0.001f);
  }

  @Test
  public void theWallpaperPickerOpensTheSettings() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
    ResolveInfo info = app.getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0);
    // WallpaperInfo reads the service's wallpaper metadata, which must name WallpaperSettings as
    // the settings activity.
    assertEquals(WallpaperSettings.class.getName(), new WallpaperInfo(app, info).getSettingsActivity());
  }

  @Test
  public void aNewDoubleTapModeClearsTheLocksThatItDoesNotKeep() {
    settings().edit().putString("doubletap_key", "2").putBoolean("xlock_key", true)
        .putBoolean("ylock_key", true).putFloat("xpos_key", 30).putFloat("ypos_key", 20).commit();
    // Each commit is followed by idle, so the engine's preference listener runs on the main looper
    // before the next step.
    WallpaperDriver.idle();
    settings().edit().putString("doubletap_key", "3").commit();
    WallpaperDriver.idle();
    // Mode 3 keeps only the y lock: the x lock and its position are cleared, while the y lock and
    // its position of 20 stay.
    assertFalse(settings().getBoolean("xlock_key", true));
    assertEquals(0, settings().getFloat("xpos_key", 30), 0);
    assertTrue(settings().getBoolean("ylock_key", false));
    assertEquals(20, settings().getFloat("ypos_key", 0), 0);

    settings().edit().putString("doubletap_key", "0").commit();
    WallpaperDriver.idle();
    // Mode 0 keeps no lock, so the y lock is cleared too.
    assertFalse(settings().getBoolean("ylock_key", true));
  }

  @Test
  public void theScreenShowsTheTrialNoticeAndTheInterstitial() {
    Robolectric.buildActivity(WallpaperSettings.class).setup();
    WallpaperDriver.idle();
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    // Two dialogs are shown: the trial notice first, then the posted interstitial.
    assertEquals(2, shown.size());
    AlertDialog notice = (AlertDialog) shown.get(0);
    notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    WallpaperDriver.idle();
    assertFalse(notice.isShowing());
    // Dismissing the notice leaves the interstitial showing.
    assertTrue(shown.get(1).isShowing());
  }
}
