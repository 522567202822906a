/*
 * OpenGL renderer that turns touch drags into a horizontal angle wrapped at ±180 and a vertical
 * angle clamped to ±90, and passes them to a CoralReefRenderer every frame. onTouch, fed by the
 * engine, records raw points and timing. onDrawFrame converts unconsumed finger travel into steps
 * and keeps moving with decaying velocity after a fast release. onSurfaceCreated builds the scene
 * that drawing and tap actions use. onSurfaceChanged stores the GL object and viewport that
 * applySettings needs, and applySettings then reads speed, deceleration, lock and field-of-view
 * settings.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer
{
  public final int baseX = 0;
  public final int baseY = 0;
  private final SharedPreferences prefs;
  private final Context context;
  private final Resources resources;
  private GL10 gl;

  private CoralReefRenderer scene = null;
   
  private int[] viewport = new int[2];
  
  /**
   * Slots 0 and 1 hold the point up to which movement has been consumed, and slots 2 and 3 the
   * latest finger point. A locked axis never updates its latest point, so its delta stays zero
   * from the press.
   */
  private float[] touchPoints = new float[]{0, 0, 0, 0};
  private float[] sensitivity = new float[]{0, 0};
  private float[] velocity = new float[]{0, 0};
  private float friction = 0;
  private boolean tracking = false;
  /**
   * Holds the release time, the gap between the last two moves, and the time of the last move.
   * touchState is 0 after a press, 1 while moving, 2 after a slow release and 3 after a fling.
   */
  private long[] touchTimes = new long[3];
  private int touchState = 0;
  
  private int tapMode = 0;
  private boolean lockX = false;
  private boolean lockY = false;
  private float[] position = new float[]{0, 0};
  
  private boolean adEnabled = false;
  
  public SceneRenderer(SharedPreferences preferences, Context context) {
    resources = context.getResources();
    prefs = preferences;
    this.context = context;
    //----- Position -------------
    position[0] = prefs.getFloat("xpos_key", 0);
    position[1] = prefs.getFloat("ypos_key", 0);
  }

  public void applyTapAction() {
    SharedPreferences.Editor editor = prefs.edit();
    // Modes 2 to 4 toggle the X/Y locks. A newly locked axis saves its current angle, and an
    // unlocked one saves 0. Each calls scene.pause() first, so the scene must already exist.
    switch (tapMode) {
      case 0:
      // Nothing to do;
      break;
      case 1:
      {
        Intent intent = new Intent();
        String s = context.getPackageName();
        intent.setClassName(s, s + ".WallpaperSettings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
      break;
      case 2:
      {
        scene.pause();
        if (!lockX && !lockY) {
          lockX = true;
          lockY = true;
          editor.putFloat("xpos_key", position[0]);
          editor.putFloat("ypos_key", position[1]);
        } else {
          lockX = false;
          lockY = false;
          editor.putFloat("xpos_key", 0);
          editor.putFloat("ypos_key", 0);
        }
        editor.putBoolean("xlock_key", lockX);
        editor.putBoolean("ylock_key", lockY);
        editor.commit();
      }
      break;
      case 3:
      {
        scene.pause();
        lockY = !lockY;
        if (lockY) {
          editor.putFloat("ypos_key", position[1]);
        } else {
          editor.putFloat("ypos_key", 0);
        }
        editor.putBoolean("ylock_key", lockY);
        editor.commit();
      }
      break;
      case 4:
      {
        scene.pause();
        lockX = !lockX;
        if (lockX) {
          editor.putFloat("xpos_key", position[0]);
        } else {
          editor.putFloat("xpos_key", 0);
        }
        editor.putBoolean("xlock_key", lockX);
        editor.commit();
      }
      break;
    }
  }

  public void onTouch(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) { 
      touchPoints[0]=event.getX();
      touchPoints[1]=event.getY();
      touchPoints[2] = touchPoints[0];
      touchPoints[3] = touchPoints[1];
      velocity[0] = 0;
      velocity[1] = 0;
      touchState = 0;
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      touchState = 1;
      touchTimes[1] = System.currentTimeMillis() - touchTimes[2];
      touchTimes[2] = System.currentTimeMillis();
      if (!lockX) {
        touchPoints[2] = event.getX();
      }
      if (!lockY) {
        touchPoints[3] = event.getY();
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      touchTimes[0] = System.currentTimeMillis();
      touchState = 2;
      // A fling needs the time since the last move plus the previous move gap to be under 100 ms.
      // For example, 30 + 20 = 50 qualifies if the last drawn step exceeded 1.5 on either axis.
      if (touchTimes[0] - touchTimes[2] + touchTimes[1] < 100) {
        if (velocity[0] > 1.5f || velocity[0] < -1.5f || velocity[1] > 1.5f || velocity[1] < -1.5f) {
          touchState++;
        }
      }
    }
  }
  
  public void setAdEnabled(boolean adEnabled) {
    this.adEnabled = adEnabled;
  }

  public void applySettings() {
    
    // ----- Rotation / Spin -----------------------
    scene.setRotationSpeed(100 - prefs.getInt("rotation_key", 100));
    
    // ----- Movement ------------------------------
    int motion = prefs.getInt("movement_key", 50);
    prefs.getBoolean("lock_key", false);
    // Both axes divide finger travel by sensitivity[0], and sensitivity[1] is the dead zone. A
    // movement value of 50 gives divisor 4 and dead zone 1, and the 0..100 range spans 6..2 and
    // 0..2.
    sensitivity[0] = (100 - motion) * 0.04f + 2;
    sensitivity[1] = motion * 0.02f;
    
    // ----- Deceleration -------------------------
    friction = (100 - prefs.getInt("deceleration_key", 50)) * 0.004f + 0.6f;
    
    // ----- Motion Sensor ------------------------
    tracking = false;
    
    // ----- Double Tap ---------------------------
    tapMode = Integer.parseInt(prefs.getString("doubletap_key", "0"));
    switch (tapMode) {
      // Mode 2 keeps stored locks only when both are set. Otherwise it falls through and clears
      // both, as in modes 0 and 1.
      case 2:
      lockX = prefs.getBoolean("xlock_key", false);
      lockY = prefs.getBoolean("ylock_key", false);
      if (lockX && lockY) {
        break;
      }
      case 0:
      case 1:
      lockX = false;
      lockY = false;
      break;
      case 3:
      lockX = false;
      lockY = prefs.getBoolean("ylock_key", false);
      break;
      case 4:
      lockX = prefs.getBoolean("xlock_key", false);
      lockY = false;
      break;
      default:
      break;
    }
    // Set view..
    gl.glViewport(0, 0, viewport[0], viewport[1]);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // The field of view shrinks with aspect ratio and scale. For a 1080x1920 viewport at scale 50:
    // 50*(0.57-0.0692)+103.8-13.84 ≈ 115 degrees.
    GLU.gluPerspective(gl, 
      prefs.getInt("scale_key", 50) * (0.57f - 0.123f * viewport[0] / viewport[1]) + 103.8f - 24.6f * viewport[0] / viewport[1],
      (float)viewport[0] / viewport[1], 0.5f, 100f);
  }
  
  public void release() {
    
  }
  
  @Override
  public void onDrawFrame(GL10 gl) {
    boolean updated = false;
    
    // Deltas are old minus new point, so a 40 px leftward drag at divisor 4 gives dX 10, which
    // adds 10 to position[0].
    float dX = (touchPoints[0] - touchPoints[2]) / sensitivity[0];
    float dY = (touchPoints[1] - touchPoints[3]) / sensitivity[0];

    if (touchState < 2) {
      // Touch move or touch down
      boolean moveX = true;
      if (tracking) {
        touchPoints[0] = touchPoints[2];
        touchPoints[1] = touchPoints[3];
        if (Math.abs(dX) > 1 || Math.abs(dY) < 1)
          moveX = true;
        else
          moveX = false;
      }
      // Only an axis beyond the dead zone resets its consumed point, so smaller moves build up
      // across frames. A vertical-only step moves the view but draws through the final call with
      // offset 0.
      if (dX > sensitivity[1] || dX < -sensitivity[1] || dY > sensitivity[1] || dY < -sensitivity[1]) {
        if (dX > sensitivity[1] || dX < -sensitivity[1]) {
          touchPoints[0] = touchPoints[2];
          if (moveX) {
            updated = true;
            velocity[0] = dX;
            position[0] += dX;
            // The horizontal angle wraps from one end to the other, while the vertical angle is
            // clamped.
            if (position[0] > 180) position[0] = -180;
            if (position[0] < -180) position[0] = 180;
          }
        }
        if (dY > sensitivity[1] || dY < -sensitivity[1]) {
          touchPoints[1] = touchPoints[3];
          if (!(moveX && tracking)) {
            velocity[1] = dY;
            position[1] -= dY;
            if (position[1] > 90) position[1] = 90;
            if (position[1] < -90) position[1] = -90;
          }
        }
        if (updated) {
          scene.drawScene(gl, position, dX, viewport[0], viewport[1], adEnabled);
          return;
        }
      }
    }
    else if (touchState == 3)
    {
      // Starting at 10 with friction 0.8, the view moves for 20 frames and stops on the 21st, when
      // velocity drops to about 0.092.
      velocity[0] *= friction;
      velocity[1] *= friction;
      if (velocity[0] > 0.1f || velocity[0] < -0.1f || velocity[1] > 0.1f || velocity[1] < -0.1f)
      {
        position[0] += velocity[0];
        position[1] -= velocity[1];
        if (position[0] > 180) position[0] = -180;
        if (position[0] < -180) position[0] = 180;
        if (position[1] > 90) position[1] = 90;
        if (position[1] < -90) position[1] = -90;
        scene.drawScene(gl, position, velocity[0], viewport[0], viewport[1], adEnabled);
        return;
      }
    }
    scene.drawScene(gl, position, 0, viewport[0], viewport[1], adEnabled);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // Kept for applySettings, which must see this GL object and size before it sets the viewport
    // and projection.
    this.gl = gl;
    viewport[0] = width;
    viewport[1] = height;
    applySettings();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // Each call comes with a fresh GL context, so GL state and the scene's textures are set up
    // again.
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    // A new scene replaces any previous one, since its textures belong to the new context.
    scene = new CoralReefRenderer(gl, resources);
  }

}
