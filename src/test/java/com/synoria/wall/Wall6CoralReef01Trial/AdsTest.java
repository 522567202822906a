/*
 * Robolectric tests of the trial banner and the daily popup. They drive the engine through taps
 * and visibility changes on the inherited driver and read the started activities from the
 * application's shadow.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 and 6: the trial banner and its taps, and the daily popup ad. */
public class AdsTest extends WallpaperTestCase {

  /**
   * Pops the next activity the application started and gives null once none are left, so asserting
   * null proves that nothing was started.
   */
  private static Intent nextStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static void goOffline() {
    ConnectivityManager network = (ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, checkAdReady returns false.
    shadowOf(network).setActiveNetworkInfo(null);
  }

  @Test
  public void aTapOnTheBannerOpensTheFullEditionOnTheLeftAndTheAdWallPageOnTheRight() throws Exception {
    start(false);
    assertTrue(WallpaperDriver.bannerDrawn());
    // On the 1080-wide surface, x 300 falls in the banner's left half and x 900 in its right half.
    driver.tap(300, 300);
    assertEquals("market://details?id=com.synoria.wall.Wall6CoralReef01", nextStarted().getDataString());
    driver.tap(900, 300);
    // Only the start of the ad wall page's address is checked.
    assertTrue(nextStarted().getDataString().startsWith("http://ad.applipromotion.com/"));
  }

  @Test
  @Config(qualifiers = "ja-w1080dp-h1920dp-mdpi")
  public void inJapaneseTheRightOfTheBannerOpensAdWall() throws Exception {
    start(false);
    driver.tap(900, 300);
    // In Japanese, the right half starts the AdWall activity instead of a web page.
    assertEquals(AdWall.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void offlineTheBannerGoesAndItsAreaTakesNoTap() throws Exception {
    goOffline();
    start(false);
    // Waits for two fresh frames, so the banner check sees a frame drawn while offline.
    WallpaperDriver.awaitFrames(2);
    assertFalse(WallpaperDriver.bannerDrawn());
    driver.tap(300, 300);
    assertNull(nextStarted());
  }

  @Test
  public void thePopupOpensOnceADayAndNotInPreview() throws Exception {
    settings().edit().putString("ad_key", "1").commit();
    start(true);
    // A preview engine starts no popup.
    assertNull(nextStarted());
    driver.destroy();

    start(false);
    // With ad_key set to "1", the banner is not drawn.
    assertFalse(WallpaperDriver.bannerDrawn());
    // The system shows a new engine once while it attaches it, so the popup may be started twice
    // before it opens.
    Intent popup = nextStarted();
    assertEquals(AdPopup.class.getName(), popup.getComponent().getClassName());
    // Drains the duplicate start, so the later null check means something.
    while (nextStarted() != null) {}
    ActivityController<AdPopup> shown = Robolectric.buildActivity(AdPopup.class, popup).setup();
    // Opening AdPopup has stored today's day number.
    assertEquals(AdPopup.getAdDay(), settings().getInt("ad_day_key", 0));
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Clicking the positive button of the latest dialog closes the ad; after idle, onIntersAdClose
    // has finished AdPopup.
    WallpaperDriver.idle();
    assertTrue(shown.get().isFinishing());

    driver.setVisible(false);
    driver.setVisible(true);
    // On the same day, ad_day_key already holds today, so showing the engine again starts no
    // popup.
    assertNull(nextStarted());
  }
}
