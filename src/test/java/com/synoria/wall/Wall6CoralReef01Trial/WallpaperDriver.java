/*
 * Test helper that plays the system's side of a live wallpaper. attach binds the service, passes
 * this connection and idles the main looper so the engine gets created; the engine's binder then
 * arrives through attachEngine. Every later input goes through that binder and is followed by
 * idle, since the wrapper handles it on the main looper. The static helpers read the GL calls
 * GpuStandIn recorded.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.os.RemoteException;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import java.util.List;
import javax.glstandin.GpuStandIn;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Plays the system's part: binds the service and attaches one engine the way the system does. */
public final class WallpaperDriver extends IWallpaperConnection.Stub {
  /**
   * Null until attachEngine runs during attach's idle; every instance method needs it.
   */
  public IWallpaperEngine engineBinder;
  public int shownCount;

  public static <S extends WallpaperService> WallpaperDriver attach(Class<S> serviceClass, boolean preview) throws RemoteException {
    // setupService creates the service and runs its onCreate; the engine later sees the requested
    // 1080x1920 size and the preview flag.
    S service = Robolectric.setupService(serviceClass);
    IWallpaperService ws = IWallpaperService.Stub.asInterface(
        service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
    WallpaperDriver d = new WallpaperDriver();
    // SDK 35: attach(conn, windowToken, windowType, isPreview, reqWidth, reqHeight, padding, displayId, which, info)
    ws.attach(d, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920,
        new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
    idle();   // DO_ATTACH runs on the main looper: onCreateEngine, onCreate, onSurfaceCreated, onSurfaceChanged
    return d;
  }

  /** The engine object the service created (IWallpaperEngineWrapper.mEngine). */
  @SuppressWarnings("unchecked")
  public <E extends WallpaperService.Engine> E engine() {
    // Reads the wrapper's field by name through reflection; the cast to E is unchecked, so a wrong
    // type fails at the caller.
    return (E) ReflectionHelpers.getField(engineBinder, "mEngine");
  }

  public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  public void setVisible(boolean visible) throws RemoteException { engineBinder.setVisibility(visible); idle(); }

  public void touch(int action, float x, float y) throws RemoteException {
    // Down time and meta state are 0 for every event; only the action, the event time and the
    // position vary.
    engineBinder.dispatchPointer(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    idle();
  }

  /** One tap as the system delivers it: down, up, then the launcher's COMMAND_TAP. */
  public void tap(int x, int y) throws RemoteException {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
    // The command follows ACTION_UP, in the order the system uses for a tap.
    engineBinder.dispatchWallpaperCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null);
    idle();
  }

  public void destroy() throws RemoteException { engineBinder.destroy(); idle(); }

  /** Waits until the GL thread has swapped n more frames. */
  public static void awaitFrames(int n) throws InterruptedException {
    // Counts from the frames already drawn, polls every 5 ms and gives up after 20 seconds.
    int goal = GpuStandIn.frames() + n;
    long deadline = System.currentTimeMillis() + 20000;
    while (GpuStandIn.frames() < goal) {
      if (System.currentTimeMillis() > deadline) throw new AssertionError("the GL thread drew no frame");
      Thread.sleep(5);
    }
  }

  /** Cube faces and fish quads of the last frame: the faces are drawn before its first glPopMatrix. */
  public static int[] lastFrameDraws() {
    int[] draws = new int[2];
    int part = 0;
    for (Object[] call : GpuStandIn.lastFrame()) {
      // After the first glPopMatrix, later draws count as fish quads: six glDrawArrays, a
      // glPopMatrix, then sixty glDrawArrays give 6 and 60.
      if (call[0].equals("glPopMatrix")) part = 1;
      if (call[0].equals("glDrawArrays")) draws[part]++;
    }
    return draws;
  }

  /** Whether the last frame drew the trial banner. */
  public static boolean bannerDrawn() {
    // Any glDrawTexfOES call in the last frame counts as the banner.
    return GpuStandIn.lastFrame().stream().anyMatch(call -> call[0].equals("glDrawTexfOES"));
  }

  /** The look-at matrix of the last frame. */
  public static float[] lastLookAt() {
    List<Object[]> frame = GpuStandIn.lastFrame();
    for (Object[] call : frame) {
      // Returns element 1 of the first glMultMatrixf call, which is its matrix argument.
      if (call[0].equals("glMultMatrixf")) return (float[]) call[1];
    }
    throw new AssertionError("no look-at in the last frame");
  }

  @Override public void attachEngine(IWallpaperEngine engine, int displayId) { engineBinder = engine; }
  @Override public void engineShown(IWallpaperEngine engine) { shownCount++; }
  /**
   * Returns no file descriptor.
   */
  @Override public android.os.ParcelFileDescriptor setWallpaper(String name) { return null; }
  @Override public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int displayId) {}
  @Override public void onLocalWallpaperColorsChanged(android.graphics.RectF area, android.app.WallpaperColors colors, int displayId) {}
}
