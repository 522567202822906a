/*
 * Dialog button listener whose onClick does nothing, so the button's press has no effect of its
 * own.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

  final WallpaperSettings settingsActivity;
  
  NoOpClickListener(WallpaperSettings wallpaperSettings) {
    settingsActivity = wallpaperSettings;
  }

  public void onClick(DialogInterface dialog, int which) {
  }

}
