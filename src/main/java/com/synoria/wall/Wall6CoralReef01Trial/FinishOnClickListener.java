/*
 * Dialog button listener that finishes the OpenLiveWallpaperList activity it holds, whichever
 * button was pressed.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

  final OpenLiveWallpaperList listActivity;
  
  FinishOnClickListener(OpenLiveWallpaperList wallpaperList) {
    listActivity = wallpaperList;
  }

  public void onClick(DialogInterface dialog, int which) {
    listActivity.finish();
  }

}
