package com.synoria.wall.Wall6CoralReef01Trial;

import static com.synoria.wall.Wall6CoralReef01Trial.WallpaperTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import javax.glstandin.GpuStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 and 6: the trial banner and its taps, and the daily popup ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class AdsTest {

  private WallpaperDriver driver;

  private void start(boolean preview) throws Exception {
    driver = WallpaperDriver.attach(Wall6CoralReef01TrialActivity.class, preview);
    driver.setVisible(true);
    WallpaperDriver.awaitFrames(2);
  }

  private static boolean bannerDrawn() {
    return GpuStandIn.lastFrame().stream().anyMatch(call -> call[0].equals("glDrawTexfOES"));
  }

  private static Intent nextStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static void goOffline() {
    ConnectivityManager network = (ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(network).setActiveNetworkInfo(null);
  }

  @Before
  public void resetGpu() {
    GpuStandIn.reset();
  }

  @After
  public void stop() throws Exception {
    if (driver != null) {
      driver.destroy();
    }
  }

  @Test
  public void aTapOnTheBannerOpensTheFullEditionOnTheLeftAndTheAdWallPageOnTheRight() throws Exception {
    start(false);
    assertTrue(bannerDrawn());
    driver.tap(300, 300);
    assertEquals("market://details?id=com.synoria.wall.Wall6CoralReef01", nextStarted().getDataString());
    driver.tap(900, 300);
    assertTrue(nextStarted().getDataString().startsWith("http://ad.applipromotion.com/"));
  }

  @Test
  @Config(qualifiers = "ja-w1080dp-h1920dp-mdpi")
  public void inJapaneseTheRightOfTheBannerOpensAdWall() throws Exception {
    start(false);
    driver.tap(900, 300);
    assertEquals(AdWall.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void offlineTheBannerGoesAndItsAreaTakesNoTap() throws Exception {
    goOffline();
    start(false);
    WallpaperDriver.awaitFrames(2);
    assertFalse(bannerDrawn());
    driver.tap(300, 300);
    assertNull(nextStarted());
  }

  @Test
  public void thePopupOpensOnceADayAndNotInPreview() throws Exception {
    settings().edit().putString("ad_key", "1").commit();
    start(true);
    assertNull(nextStarted());
    driver.destroy();

    start(false);
    assertFalse(bannerDrawn());
    // The system shows a new engine once while it attaches it, so the popup may be started twice
    // before it opens.
    Intent popup = nextStarted();
    assertEquals(AdPopup.class.getName(), popup.getComponent().getClassName());
    while (nextStarted() != null) {}
    ActivityController<AdPopup> shown = Robolectric.buildActivity(AdPopup.class, popup).setup();
    assertEquals(AdPopup.getAdDay(), settings().getInt("ad_day_key", 0));
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    WallpaperDriver.idle();
    assertTrue(shown.get().isFinishing());

    driver.setVisible(false);
    driver.setVisible(true);
    assertNull(nextStarted());
  }
}
