/*
 * Bridges wallpaper engine callbacks to a GLSurfaceView.Renderer. The main-thread callbacks only
 * write GlThread's fields under its monitor and notify it; GlThread sleeps while idle says there
 * is nothing to do, then creates, resizes, draws or releases. onSurfaceDestroyed and onDestroy are
 * the only callbacks that wait on the thread. setRenderer must be called exactly once, because
 * only it starts the thread.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper engine that drives a GLSurfaceView.Renderer on a GL thread of its own. The display
 * and config live as long as the engine; each surface gets a fresh context, which onSurfaceCreated
 * sets up.
 */
class WallpaperEngine extends WallpaperService.Engine {

  /**
   * Also the lock and the wait condition for every field the two threads share.
   */
  private final GlThread glThread = new GlThread();

  WallpaperEngine(WallpaperService service) {
    service.super();
  }

  public void setRenderer(GLSurfaceView.Renderer renderer) {
    // Set before start, so the new thread sees it; a second call would throw, because a thread can
    // start only once.
    glThread.renderer = renderer;
    glThread.start();
  }

  /**
   * RENDERMODE_CONTINUOUSLY draws while visible; RENDERMODE_WHEN_DIRTY draws only after a surface
   * change.
   */
  public void setRenderMode(int renderMode) {
    synchronized (glThread) {
      glThread.renderMode = renderMode;
      // Wakes the thread, so a switch to continuous drawing takes effect at once.
      glThread.notifyAll();
    }
  }

  @Override
  public void onCreate(SurfaceHolder surfaceHolder) {
    super.onCreate(surfaceHolder);
    setTouchEventsEnabled(true);
  }

  @Override
  public void onSurfaceCreated(SurfaceHolder holder) {
    super.onSurfaceCreated(holder);
    synchronized (glThread) {
      // Only the GL thread makes the EGL surface, so the context is current on the thread that
      // draws.
      glThread.holder = holder;
      glThread.notifyAll();
    }
  }

  /**
   * Every call reaches the renderer's onSurfaceChanged, even at the same size. A call without a
   * holder, before any surface exists, does nothing.
   */
  @Override
  public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    super.onSurfaceChanged(holder, format, width, height);
    if (holder == null) {
      return;
    }
    synchronized (glThread) {
      glThread.width = width;
      glThread.height = height;
      // Set even when the size is unchanged; under RENDERMODE_WHEN_DIRTY this is what lets a
      // visible engine draw one frame.
      glThread.sizeChanged = true;
      glThread.notifyAll();
    }
  }

  /**
   * Returns once the GL thread has let go of the surface.
   */
  @Override
  public void onSurfaceDestroyed(SurfaceHolder holder) {
    synchronized (glThread) {
      glThread.holder = null;
      glThread.notifyAll();
      // The framework frees the surface after this returns, so the EGL surface must be destroyed
      // first. The isAlive check ends the wait if the thread has already ended, and an interrupt
      // gives up early.
      while (glThread.hasSurface && glThread.isAlive()) {
        try {
          glThread.wait();
        } catch (InterruptedException e) {
          break;
        }
      }
    }
    super.onSurfaceDestroyed(holder);
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    synchronized (glThread) {
      glThread.visible = visible;
      glThread.notifyAll();
    }
  }

  @Override
  public void onDestroy() {
    synchronized (glThread) {
      glThread.done = true;
      glThread.notifyAll();
    }
    try {
      // Waits for the thread's finally block to release the surface and terminate the display; an
      // interrupt skips the wait.
      glThread.join();
    } catch (InterruptedException e) {}
    super.onDestroy();
  }

  private static final class GlThread extends Thread {

    GLSurfaceView.Renderer renderer;
    SurfaceHolder holder;
    int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    int width = 0;
    int height = 0;
    boolean sizeChanged = false;
    boolean visible = false;
    /**
     * Written only by the GL thread; onSurfaceDestroyed waits on it.
     */
    boolean hasSurface = false;
    boolean done = false;

    GlThread() {
      super("GLThread");
    }

    /**
     * Nothing to do: no surface to make or let go of, no size yet, or nothing to draw.
     */
    private boolean idle(EGLSurface surface) {
      if (done) {
        return false;
      }
      if (holder == null) {
        // Without a holder, there is work only if a surface is still left to release.
        return surface == null;
      }
      // Example: holder set, height 1920, surface made, no size change, visible but in
      // RENDERMODE_WHEN_DIRTY gives true, so the thread sleeps. After a switch to continuous mode,
      // it draws.
      return height == 0 || surface != null && !sizeChanged
          && !(visible && renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void run() {
      EGL10 egl = (EGL10) EGLContext.getEGL();
      EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
      egl.eglInitialize(display, new int[2]);
      EGLConfig[] config = new EGLConfig[1];
      // Takes the first config that offers a 16-bit depth buffer; that config serves every later
      // surface.
      egl.eglChooseConfig(display, new int[] {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE}, config, 1, new int[1]);
      EGLContext context = null;
      GL10 gl = null;
      EGLSurface surface = null;
      try {
        while (true) {
          boolean created = false;
          boolean changed;
          boolean draw;
          int w, h;
          synchronized (this) {
            while (idle(surface)) {
              wait();
            }
            if (done) {
              return;
            }
            if (holder == null) {
              // The surface is gone: release it, then loop back, where idle sleeps until a new
              // holder arrives.
              surface = release(egl, display, surface, context);
              continue;
            }
            if (surface == null) {
              // A fresh context for each surface, so GL state and textures from the previous one
              // are lost and the renderer's onSurfaceCreated must rebuild them.
              context = egl.eglCreateContext(display, config[0], EGL10.EGL_NO_CONTEXT, null);
              gl = (GL10) context.getGL();
              surface = egl.eglCreateWindowSurface(display, config[0], holder, null);
              egl.eglMakeCurrent(display, surface, surface, context);
              hasSurface = true;
              created = true;
            }
            // A surface is only made once a height is known, so on creation changed is normally
            // also true. The renderer then gets onSurfaceCreated and onSurfaceChanged in the same
            // pass.
            changed = sizeChanged;
            sizeChanged = false;
            w = width;
            h = height;
            // Example: in RENDERMODE_WHEN_DIRTY, a visible engine draws one frame after a resize.
            // When invisible, the new size still reaches the renderer but nothing is drawn.
            draw = visible && (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || changed);
          }
          if (created) {
            renderer.onSurfaceCreated(gl, config[0]);
          }
          if (changed) {
            renderer.onSurfaceChanged(gl, w, h);
          }
          if (draw) {
            renderer.onDrawFrame(gl);
            egl.eglSwapBuffers(display, surface);
          }
        }
      } catch (InterruptedException e) {
      } finally {
        synchronized (this) {
          // Runs both on the return for done and on an interrupt, so the context and surface never
          // outlive the thread.
          release(egl, display, surface, context);
        }
        egl.eglTerminate(display);
      }
    }

    /**
     * Lets go of the surface and its context and tells a waiting onSurfaceDestroyed. Called
     * holding the lock.
     */
    private EGLSurface release(EGL10 egl, EGLDisplay display, EGLSurface surface, EGLContext context) {
      if (surface != null) {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
      }
      // Cleared and notified even when no surface existed, so a waiting onSurfaceDestroyed always
      // wakes.
      hasSurface = false;
      notifyAll();
      return null;
    }
  }
}
