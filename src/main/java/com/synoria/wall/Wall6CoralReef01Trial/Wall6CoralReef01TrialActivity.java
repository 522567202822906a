/*
 * Wallpaper service that passes itself to each new CoralWallpaperEngine, so every engine shares
 * its fields and its network check.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.wallpaper.WallpaperService;

/**
 * The wallpaper service (an activity only by name). It holds the touch and tap state that its
 * CoralWallpaperEngine shares.
 */
public class Wall6CoralReef01TrialActivity extends WallpaperService {

  String packageName;
  boolean preview = false;
  int tapCount = 0;
  long lastTapTime = 0;
  float touchX = 0;
  float touchY = 0;
  boolean touchDown = false;

  @Override
  public void onCreate() {
    super.onCreate();
    // Set in onCreate, which runs before the service is bound and asked for an engine.
    packageName = getPackageName();
  }

  @Override
  public Engine onCreateEngine() {
    return new CoralWallpaperEngine(this);
  }

  /**
   * Ads, the banner's targets and the ad wall need a connected network.
   */
  boolean checkAdReady() {
    NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // Having no active network at all and having a network that is not connected both give false.
    return info != null && info.isConnected();
  }

  /**
   * The preferences are not read, so this always gives the same answer as the plain network check.
   */
  boolean checkAdReady(SharedPreferences preferences) {
    return checkAdReady();
  }
}
