/*
 * Settings activity that switches its PreferenceManager to the package's .settings file before
 * loading R.xml.settings, so every preference on the screen reads and writes that file. It then
 * posts InterstitialAdRunner and shows the trial notice.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;

import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;

/**
 * The settings screen on the wallpaper's own preferences file, which CoralWallpaperEngine listens
 * on. Opening it shows the trial notice and the interstitial ad.
 */
public class WallpaperSettings extends PreferenceActivity implements AdfurikunIntersAd.IntersAdListener {

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before addPreferencesFromResource, which binds the inflated preferences to the
    // file named at that point.
    getPreferenceManager().setSharedPreferencesName(getPackageName() + ".settings");
    addPreferencesFromResource(R.xml.settings);
    // Posted to the main looper, so it runs after onCreate; SettingsTest sees the notice shown
    // first and the interstitial second.
    new Handler().post(new InterstitialAdRunner(this));
    new AlertDialog.Builder(this)
        .setMessage(R.string.trial_notice)
        .setPositiveButton(android.R.string.ok, new NoOpClickListener(this))
        .show();
  }

  /**
   * Closing the ad leaves the settings screen open.
   */
  public void onIntersAdClose(int index) {
  }
}
