/*
 * Test class path copy of the framework's EGLContextImpl (EGL10.EGL_NO_CONTEXT is one). It keeps
 * the handle only and makes no native GL object.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

  long mEGLContext;

  public EGLContextImpl(long ctx) {
    mEGLContext = ctx;
  }

  @Override
  public GL getGL() {
    // Null here, unlike the framework's GL object.
    return null;
  }
}
