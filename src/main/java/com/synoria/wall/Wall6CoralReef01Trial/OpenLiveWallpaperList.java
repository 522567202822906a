/*
 * Launcher activity that starts the system's live wallpaper chooser and finishes. If no activity
 * handles that action, it stays open behind a message dialog, and that dialog's OK and cancel
 * listeners are what end it.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the system's list of live wallpapers, or tells how to get there by hand.
 */
public class OpenLiveWallpaperList extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
      // Reached only when startActivity did not throw, so the fallback path keeps the activity
      // alive for its dialog.
      finish();
    } catch (ActivityNotFoundException e) {
      new AlertDialog.Builder(this)
          .setMessage(R.string.pick_manually)
          .setPositiveButton(android.R.string.ok, new FinishOnClickListener(this))
          .setOnCancelListener(new FinishOnCancelListener(this))
          .show();
    }
  }
}
