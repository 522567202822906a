/*
 * Runnable that shows an AdfurikunIntersAd interstitial, passing the held settings activity as the
 * first and third arguments with 0 between them.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;

class InterstitialAdRunner implements Runnable {

  final WallpaperSettings settingsActivity;
  
  InterstitialAdRunner(WallpaperSettings wallpaperSettings) {
    settingsActivity = wallpaperSettings;
  }

  public void run() {
    AdfurikunIntersAd.showIntersAd(settingsActivity, 0, settingsActivity);
  }
}
