package com.synoria.wall.Wall6CoralReef01Trial;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * What WallpaperEngine's GL thread calls, always on that thread.
 */
public interface GlRenderer {

  void onSurfaceCreated(GL10 gl, EGLConfig config);

  void onSurfaceChanged(GL10 gl, int width, int height);

  void onDrawFrame(GL10 gl);
}
