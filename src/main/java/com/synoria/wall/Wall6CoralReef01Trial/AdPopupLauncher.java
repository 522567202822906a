/*
 * Runnable that starts the package's ".AdPopup" activity as a new task. CoralWallpaperEngine posts
 * it through a Handler when a daily popup is due.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.content.Intent;

class AdPopupLauncher implements Runnable {

  final CoralWallpaperEngine engine;
  
  AdPopupLauncher(CoralWallpaperEngine wallpaperEngine) {
    engine = wallpaperEngine;
  }

  public void run() {
    Intent intent = new Intent();
    String s = engine.activity.packageName;
    intent.setClassName(s, s + ".AdPopup");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    engine.activity.startActivity(intent);
  }
}
