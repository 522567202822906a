/*
 * Test class path copy of the framework's EGLContext, same API: getEGL() hands out the GPU
 * stand-in, since the framework's EGL needs native code that the host lacks.
 */
package javax.microedition.khronos.egl;

import javax.glstandin.GpuStandIn;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

  public static EGL getEGL() {
    return GpuStandIn.EGL;
  }

  public abstract GL getGL();
}
