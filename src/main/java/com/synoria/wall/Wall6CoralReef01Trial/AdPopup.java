/*
 * Popup activity for the daily interstitial. onCreate first stores today's local day number under
 * ad_day_key in the package's .settings preferences, then shows ad 0 with itself as the listener,
 * and the ad's close callback finishes the activity.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.TimeZone;

import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;

/**
 * The daily popup ad. Opening it marks today as shown, so that the engine starts it at most once
 * per ad day; it closes with the ad.
 */
public class AdPopup extends Activity implements AdfurikunIntersAd.IntersAdListener {

  /**
   * Today's day number, counted in local time.
   */
  static int getAdDay() {
    long now = System.currentTimeMillis();
    // Adding the zone offset before dividing makes the day roll over at local midnight: at UTC+9,
    // 15:00 UTC already counts as the next day.
    return (int) ((now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSharedPreferences(getPackageName() + ".settings", MODE_PRIVATE).edit().putInt("ad_day_key", getAdDay()).commit();
    AdfurikunIntersAd.showIntersAd(this, 0, this);
  }

  public void onIntersAdClose(int index) {
    finish();
  }
}
