/*
 * Live-wallpaper engine that connects a SceneRenderer to the settings preferences, sends taps
 * either to ad launches or to the renderer's double-tap action, and decides when the ad popup
 * appears. Surface changes and preference changes share one path: onSurfaceChanged stores the
 * holder and size, then calls the preference listener with a null key, which replays that size to
 * the base class and refreshes the ad mode. Tap counting is split between onTouchEvent, onCommand
 * and fields on the activity.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class CoralWallpaperEngine extends WallpaperEngine implements SharedPreferences.OnSharedPreferenceChangeListener
{
  final Wall6CoralReef01TrialActivity activity;
  SceneRenderer renderer;
  private SharedPreferences preferences;
  private SurfaceHolder surfaceHolder;
  /**
   * Holds format, width and height in that order. handleTap and the drag test read the width and
   * height from here.
   */
  private int[] surfaceSize = new int[3];
  /**
   * Parsed from "ad_key". Mode 0 lets the renderer show ads while ready, mode 1 turns them off and
   * enables the popup path, and other values leave the renderer's flag as it is.
   */
  private int adMode = 0;
  private boolean adPending = false;
  private boolean adReady = true;
  private final Runnable adPopupTask = new AdPopupLauncher(this);
  
  public CoralWallpaperEngine(Wall6CoralReef01TrialActivity activity) {
    super(activity);
    this.activity = activity;
    preferences = activity.getSharedPreferences(
        activity.getPackageName() + ".settings", Context.MODE_PRIVATE);
    preferences.registerOnSharedPreferenceChangeListener(this);
    renderer = new SceneRenderer(preferences, activity);
    setRenderer(renderer);
    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
  }

  /**
   * Acts only when the count is 2. It fits a centered square into the surface: the side is the
   * shorter edge, and the left offset is half of any extra width. A tap outside the ad band within
   * 400 ms of the last recorded one runs the renderer's double-tap action.
   */
  private void handleTap(int x, int y, int tapCount) {
    int side, left;
    if (tapCount == 2) {
      try
      {
        long lastTapTime = System.currentTimeMillis();
        left = 0;
        if (surfaceSize[1] > surfaceSize[2])
        {
          left = (surfaceSize[1] - surfaceSize[2]) / 2;
          side = surfaceSize[2];
        }
        else
        {
          side = surfaceSize[1];
        }
        // The ad band spans 1/8 to 1/2 of the side from the top, and applies only in mode 0 while
        // ready. For 1280x720, left is 280 and side is 720, so x must be between 280 and 1000 and
        // y between 90 and 360. Taps right of x 755 (280 + 0.66*720) open the ad wall, and the
        // rest open the store page.
        if (x > left && x < left + side && y < 0.5f * side && y > 0.125f * side
            && adMode == 0 && adReady)
        { 
          // 広告選択*********************************************************
          if (x > left + side * 0.66f) { 
            // 広告ウォール
            if (activity.getResources().getString(R.string.lan_text).equals("0")) { // English
              // A lan_text resource of "0" opens the wall as a web page. Any other value starts
              // the package's AdWall activity.
              Uri uri = Uri.parse("http://ad.applipromotion.com/v2h/wall?os=android&ak=YOUR_APP_KEY");
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              activity.startActivity(intent);
            } else { // 日本語
              Intent intent = new Intent();
              String s = activity.packageName;
              intent.setClassName(s, s + ".AdWall");
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              activity.startActivity(intent);
            }
          } else {
            // アプリ広告
            try {
              // The store id is the package name minus its last five characters, so "a.b.appTrial"
              // becomes "a.b.app". A failed launch is ignored.
              Uri uri = Uri.parse("market://details?id=" + activity.packageName.substring(0, activity.packageName.length() - 5));
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              activity.startActivity(intent);
            } catch (Exception e) {}
          }
        } else if (lastTapTime - activity.lastTapTime < 400) {
          renderer.applyTapAction();
        }
        // Every counted second tap, including an ad tap, becomes the reference for the next 400 ms
        // window.
        activity.lastTapTime = lastTapTime;
      } catch (Exception e) {}
    }
  }

  @Override
  public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested)
  {
    // Tap commands are skipped in preview, where onTouchEvent sets the count to 2 itself.
    // Elsewhere, an undragged touch-up plus this increment take the count from the ACTION_DOWN
    // reset of 0 up to 2.
    if (action.equals(WallpaperManager.COMMAND_TAP) && !activity.preview)
    {
      activity.tapCount++;
      handleTap(x, y, activity.tapCount);
    }
    return super.onCommand(action, x, y, z, extras, resultRequested);
  }

  @Override
  public void onDestroy() {
    // Unregistered first so that no preference callback reaches the renderer after it is released
    // and cleared.
    preferences.unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
    if (renderer != null) {
      renderer.release();
    }
    renderer = null;
  }
  
  
  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    // Replays the stored holder and size to the base class on every change. Before the first
    // surface change these are null and zeros.
    super.onSurfaceChanged(surfaceHolder, surfaceSize[0], surfaceSize[1], surfaceSize[2]);
    try {
      adMode = Integer.parseInt(preferences.getString("ad_key", "0"));
      if (adMode == 0 && adReady) {
        renderer.setAdEnabled(true);
      } else if (adMode == 1) {
        renderer.setAdEnabled(false);
      }
      // A new double-tap mode clears the locks it governs and saves the renderer's base position.
      // Mode 2 keeps both locks if both are already set. The resulting writes come back to this
      // listener under other keys, so this block does not run again.
      if (key != null && key.equals("doubletap_key")) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (Integer.parseInt(preferences.getString("doubletap_key", "0")))
        {
        case 0:
        case 1:
          editor.putBoolean("xlock_key", false);
          editor.putBoolean("ylock_key", false);
          editor.putFloat("xpos_key", renderer.baseX);
          editor.putFloat("ypos_key", renderer.baseY);
          break;
        case 2:
          if (preferences.getBoolean("xlock_key", false) && preferences.getBoolean("ylock_key", false)) {
            break;
          }
          editor.putBoolean("xlock_key", false);
          editor.putBoolean("ylock_key", false);
          editor.putFloat("xpos_key", renderer.baseX);
          editor.putFloat("ypos_key", renderer.baseY);
          break;
        case 3:
          editor.putBoolean("xlock_key", false);
          editor.putFloat("xpos_key", renderer.baseX);
          break;
        case 4:
          editor.putBoolean("ylock_key", false);
          editor.putFloat("ypos_key", renderer.baseY);
          break;
        default:
          break;  
        }
        editor.commit();
      }
    } catch (Exception e) {}
  }
  
  @Override
  public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    surfaceHolder = holder;
    surfaceSize[0] = format;
    surfaceSize[1] = width;
    surfaceSize[2] = height;
    onSharedPreferenceChanged(preferences, null);
  }

  @Override
  public void onSurfaceCreated(SurfaceHolder holder) {
    super.onSurfaceCreated(holder);
    adReady = true;
    activity.preview = isPreview();
  }

  @Override
  public void onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    renderer.onTouch(event);
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      activity.touchX = event.getX();
      activity.touchY = event.getY();
      activity.touchDown = true;
      activity.tapCount = 0;
    } else {
      int dragThreshold; // Allow drag within a tenth of the surface width
      if (event.getAction() == MotionEvent.ACTION_MOVE) {
        // Moving more than a tenth of the width from the press point on either axis cancels the
        // tap, for example 108 px on a 1080-wide surface.
        dragThreshold = surfaceSize[1] / 10;
        if (activity.touchX - dragThreshold > event.getX() || activity.touchX + dragThreshold < event.getX() ||
          activity.touchY - dragThreshold > event.getY() || activity.touchY + dragThreshold < event.getY()) {
          activity.touchDown = false;
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP && activity.touchDown) {
        if (activity.preview) {
          // In preview every tap counts as a double tap
          activity.tapCount = 2;
        } else {
          activity.tapCount++;
        }
        handleTap((int)event.getX(), (int)event.getY(), activity.tapCount);
      }
    }
  }

  
  @Override
  public void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    try {
      if (visible) {
        // If ads were ready, readiness is checked again. While still ready, in mode 1, outside
        // preview and with a stored ad day different from AdPopup.getAdDay(), the popup is posted
        // at once. When ad_status_key is 1 it is deferred instead, and on the next visible pass it
        // is posted after 1500 ms.
        if (adReady) {
          adReady = activity.checkAdReady();
          if (adReady) {
            if (adMode == 1 && !isPreview() && preferences.getInt("ad_day_key", 0) != AdPopup.getAdDay()) {
              if (adPending) {
                new Handler().postDelayed(adPopupTask, 1500);
                adPending = false;
              } else {
                if (preferences.getInt("ad_status_key", 0) == 1) {
                  adPending = true;
                } else {
                  adPending = false;
                  new Handler().postDelayed(adPopupTask, 0);
                }
              }
            }
          } else {
            renderer.setAdEnabled(false);
          }
        } else {
          // If ads were not ready, the overload that takes preferences decides readiness, and ads
          // come back only in mode 0.
          adReady = activity.checkAdReady(preferences);
          if (adReady && adMode == 0) {
            renderer.setAdEnabled(true);
          }
        }
      }
    } catch (Exception e) {}
  }
}
