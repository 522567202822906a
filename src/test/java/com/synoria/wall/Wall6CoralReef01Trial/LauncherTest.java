/*
 * Robolectric tests of OpenLiveWallpaperList. When the chooser resolves, the launcher starts it
 * and finishes; when startActivity fails, both the dialog's button and a cancel finish the
 * activity.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: the launcher opens the live wallpaper list, or tells how to pick the wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

  @Test
  public void opensTheLiveWallpaperList() {
    OpenLiveWallpaperList launcher = Robolectric.buildActivity(OpenLiveWallpaperList.class).setup().get();
    assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
        shadowOf(launcher).getNextStartedActivity().getAction());
    // Finishing follows directly after a successful start.
    assertTrue(launcher.isFinishing());
  }

  @Test
  public void withoutTheListItTellsHowToPickAndClosesOnItsButtonOrOnBack() {
    // Makes startActivity throw ActivityNotFoundException for any intent that nothing resolves,
    // which sends onCreate down the dialog path.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    OpenLiveWallpaperList launcher = Robolectric.buildActivity(OpenLiveWallpaperList.class).setup().get();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Runs the main looper, so the work the click queued has happened before the check.
    shadowOf(launcher.getMainLooper()).idle();
    assertTrue(launcher.isFinishing());

    // A second launcher covers the back path, where cancel stands for the back key.
    launcher = Robolectric.buildActivity(OpenLiveWallpaperList.class).setup().get();
    ShadowAlertDialog.getLatestAlertDialog().cancel();
    shadowOf(launcher.getMainLooper()).idle();
    assertTrue(launcher.isFinishing());
  }
}
