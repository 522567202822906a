/*
 * GPU stand-in, since the host has none: an EGL10/EGL11 whose calls succeed, handing out its own
 * display, config, context and surfaces, and a GL10/GL11/GL11Ext proxy that hands out texture
 * names and records what it is asked to do. It lives in a javax package so that the app and the
 * tests share one copy, and names no android type. Its state is JVM-wide (tests call reset()) and
 * bounded: counts, the last call of each GL method and the calls of the last swapped frame.
 * eglSwapBuffers waits one display frame (16 ms), as a display would.
 */
package javax.glstandin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class GpuStandIn {

  private static final int MAX_FRAME_CALLS = 10000;
  private static final EGLDisplay DISPLAY = new EGLDisplay() {};
  private static final EGLConfig CONFIG = new EGLConfig() {};

  public static final GL GL = (GL) Proxy.newProxyInstance(GpuStandIn.class.getClassLoader(),
      new Class<?>[] {GL10.class, GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class},
      (proxy, m, a) -> gl(m, a));
  public static final EGL EGL = (EGL) Proxy.newProxyInstance(GpuStandIn.class.getClassLoader(),
      new Class<?>[] {EGL11.class}, (proxy, m, a) -> egl(m, a));

  private static int frames;
  private static int textureNames;
  private static int uploads;
  private static List<Object[]> frame = new ArrayList<>();
  private static List<Object[]> lastFrame = new ArrayList<>();
  private static final Map<String, Object[]> lastCalls = new HashMap<>();

  public static synchronized void reset() {
    frames = 0;
    textureNames = 0;
    uploads = 0;
    frame = new ArrayList<>();
    lastFrame = new ArrayList<>();
    lastCalls.clear();
  }

  /** Frames swapped since the last reset. */
  public static synchronized int frames() {
    return frames;
  }

  /** Textures uploaded (glTexImage2D) since the last reset. */
  public static synchronized int uploads() {
    return uploads;
  }

  /** The calls of the last swapped frame, each as {name, arguments...}. */
  public static synchronized List<Object[]> lastFrame() {
    return lastFrame;
  }

  /** The arguments of the last call of a GL method, or null. */
  public static synchronized Object[] lastCall(String name) {
    return lastCalls.get(name);
  }

  private static synchronized Object gl(Method m, Object[] a) {
    String name = m.getName();
    if (name.equals("glGenTextures")) {
      // Names count up from 1 until reset and are never reused after glDeleteTextures, whereas a
      // driver may hand freed names out again.
      for (int i = 0; i < (Integer) a[0]; i++) {
        if (a[1] instanceof int[]) {
          ((int[]) a[1])[(Integer) a[2] + i] = ++textureNames;
        } else {
          ((IntBuffer) a[1]).put(++textureNames);
        }
      }
    } else if (name.equals("glTexImage2D")) {
      uploads++;
    }
    Object[] call = new Object[a == null ? 1 : a.length + 1];
    call[0] = name;
    for (int i = 1; i < call.length; i++) {
      Object arg = a[i - 1];
      call[i] = arg instanceof float[] ? ((float[]) arg).clone() : arg instanceof int[] ? ((int[]) arg).clone() : arg;
    }
    lastCalls.put(name, call);
    if (frame.size() < MAX_FRAME_CALLS) {
      frame.add(call);
    }
    Class<?> type = m.getReturnType();
    // Every value-returning GL call answers 0, false or null, so glGetString gives null where a
    // real driver gives a string.
    return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
  }

  private static Object egl(Method m, Object[] a) throws InterruptedException {
    switch (m.getName()) {
      case "eglGetDisplay":
        return DISPLAY;
      case "eglChooseConfig":
        if (a[2] != null && (Integer) a[3] > 0) {
          ((EGLConfig[]) a[2])[0] = CONFIG;
        }
        ((int[]) a[4])[0] = 1;
        return true;
      case "eglGetConfigAttrib":
        // Only red, green, blue and alpha (8 each) and depth (16) are non-zero; stencil and every
        // other attribute read 0.
        int attribute = (Integer) a[2];
        ((int[]) a[3])[0] = attribute == EGL10.EGL_DEPTH_SIZE ? 16
            : attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE
                || attribute == EGL10.EGL_BLUE_SIZE || attribute == EGL10.EGL_ALPHA_SIZE ? 8 : 0;
        return true;
      case "eglCreateContext":
        return new EGLContext() {
          @Override
          public GL getGL() {
            return GL;
          }
        };
      case "eglCreateWindowSurface":
        return new EGLSurface() {};
      case "eglSwapBuffers":
        synchronized (GpuStandIn.class) {
          frames++;
          lastFrame = frame;
          frame = new ArrayList<>();
        }
        Thread.sleep(16);
        return true;
      case "eglGetError":
        return EGL10.EGL_SUCCESS;
      default:
        // Other boolean calls succeed and the rest give null, so eglGetCurrentContext returns null
        // rather than EGL_NO_CONTEXT as the framework does.
        return m.getReturnType() == boolean.class ? (Object) true : null;
    }
  }
}
