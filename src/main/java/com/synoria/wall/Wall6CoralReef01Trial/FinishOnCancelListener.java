/*
 * Dialog cancel listener that finishes the OpenLiveWallpaperList activity it was built with, so
 * cancelling the dialog closes that screen.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

  final OpenLiveWallpaperList listActivity;
  
  FinishOnCancelListener(OpenLiveWallpaperList wallpaperList) {
    listActivity = wallpaperList;
  }

  public void onCancel(DialogInterface dialog) {
    listActivity.finish();
  }

}
