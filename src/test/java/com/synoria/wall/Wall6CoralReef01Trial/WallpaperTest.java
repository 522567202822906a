/*
 * Robolectric tests of drawing, dragging and the double-tap modes. They measure the engine through
 * the GL calls GpuStandIn records: frame and upload counts, the look-at matrix and the lock
 * settings the engine writes.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.util.Arrays;
import javax.glstandin.GpuStandIn;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 3: the reef is drawn, a drag turns it, a double tap acts per its setting. */
public class WallpaperTest extends WallpaperTestCase {

  /** A drag away from the banner, far enough not to count as a tap. */
  private void drag(float dx, float dy) throws Exception {
    // Starts at x 540, y 1500, away from the banner. Waiting two frames and 150 ms before
    // ACTION_UP makes the release slow, and after it the turning test sees the view stand still.
    driver.touch(MotionEvent.ACTION_DOWN, 540, 1500);
    driver.touch(MotionEvent.ACTION_MOVE, 540 + dx, 1500 + dy);
    WallpaperDriver.awaitFrames(2);
    Thread.sleep(150);
    driver.touch(MotionEvent.ACTION_UP, 540 + dx, 1500 + dy);
    WallpaperDriver.awaitFrames(2);
  }

  private void doubleTap() throws Exception {
    // Two taps with no pause between them.
    driver.tap(540, 1500);
    driver.tap(540, 1500);
  }

  @Test
  public void drawsTheReefWhileVisible() throws Exception {
    start(false);
    // The total texture-upload count expected for a full load; the same count is checked again
    // after the surface comes back.
    assertEquals(6 + 7 * 4 + 2 * 16 + 1, GpuStandIn.uploads());
    int[] draws = WallpaperDriver.lastFrameDraws();
    // The last frame has six cube faces and more than 50 fish quads.
    assertEquals(6, draws[0]);
    assertTrue(draws[1] > 50);

    driver.setVisible(false);
    // Lets a frame already in progress finish before counting; no frame may be drawn in the next
    // 100 ms.
    Thread.sleep(50);
    int frames = GpuStandIn.frames();
    Thread.sleep(100);
    assertEquals(frames, GpuStandIn.frames());

    // The surface comes back with a fresh GL context, which needs the GL state and textures again.
    WallpaperEngine engine = driver.engine();
    SurfaceHolder holder = engine.getSurfaceHolder();
    // Calls the engine's surface callbacks directly for a surface loss and return; reset clears
    // the counters, so the new uploads are counted alone.
    engine.onSurfaceDestroyed(holder);
    GpuStandIn.reset();
    engine.onSurfaceCreated(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920);
    driver.setVisible(true);
    WallpaperDriver.awaitFrames(2);
    assertEquals(6 + 7 * 4 + 2 * 16 + 1, GpuStandIn.uploads());
    // A recorded glEnable shows that the GL state was set up again.
    assertNotNull(GpuStandIn.lastCall("glEnable"));
  }

  @Test
  public void aDragTurnsTheViewAndAFastReleaseKeepsTurning() throws Exception {
    start(false);
    float[] still = WallpaperDriver.lastLookAt();
    drag(200, 0);
    float[] turned = WallpaperDriver.lastLookAt();
    assertFalse(Arrays.equals(still, turned));
    WallpaperDriver.awaitFrames(3);
    // After a slow release, three frames later the matrix is unchanged.
    assertArrayEquals(turned, WallpaperDriver.lastLookAt(), 0);

    driver.touch(MotionEvent.ACTION_DOWN, 540, 1500);
    driver.touch(MotionEvent.ACTION_MOVE, 560, 1500);
    // A 180 px move right before release, with no pause, makes the release fast.
    driver.touch(MotionEvent.ACTION_MOVE, 740, 1500);
    WallpaperDriver.awaitFrames(2);
    driver.touch(MotionEvent.ACTION_UP, 740, 1500);
    WallpaperDriver.awaitFrames(1);
    float[] released = WallpaperDriver.lastLookAt();
    WallpaperDriver.awaitFrames(3);
    // The view keeps turning after the finger lifts and has stopped within 60 frames.
    assertFalse(Arrays.equals(released, WallpaperDriver.lastLookAt()));
    WallpaperDriver.awaitFrames(60);
    float[] stopped = WallpaperDriver.lastLookAt();
    WallpaperDriver.awaitFrames(2);
    assertArrayEquals(stopped, WallpaperDriver.lastLookAt(), 0);
  }

  @Test
  public void aDoubleTapInModeTwoLocksBothAxesAndTheLockSurvivesARestart() throws Exception {
    settings().edit().putString("doubletap_key", "2").commit();
    start(false);
    // Turns the view away from its start, so the lock has a position to keep.
    drag(200, -100);
    float[] locked = WallpaperDriver.lastLookAt();
    doubleTap();
    assertTrue(settings().getBoolean("xlock_key", false));
    assertTrue(settings().getBoolean("ylock_key", false));
    // The double tap stores the positions the drag left the view at: x -50 and y -25.
    assertEquals(-50, settings().getFloat("xpos_key", 0), 0.01f);
    assertEquals(-25, settings().getFloat("ypos_key", 0), 0.01f);
    WallpaperDriver.awaitFrames(2);
    drag(-300, 300);
    // A drag while both axes are locked leaves the view as it was.
    assertArrayEquals(locked, WallpaperDriver.lastLookAt(), 0);

    driver.destroy();
    start(false);
    // After a restart, the locks and positions come back from the settings.
    assertArrayEquals(locked, WallpaperDriver.lastLookAt(), 0);
    drag(-300, 300);
    assertArrayEquals(locked, WallpaperDriver.lastLookAt(), 0);

    doubleTap();
    // A second double tap in mode 2 clears both locks.
    assertFalse(settings().getBoolean("xlock_key", true));
    assertFalse(settings().getBoolean("ylock_key", true));
  }

  @Test
  public void modesThreeAndFourLockOneAxis() throws Exception {
    settings().edit().putString("doubletap_key", "3").commit();
    start(false);
    doubleTap();
    assertTrue(settings().getBoolean("ylock_key", false));
    assertFalse(settings().getBoolean("xlock_key", false));

    settings().edit().putString("doubletap_key", "4").commit();
    WallpaperDriver.idle();
    // Lets the mode-3 taps age past the double-tap window; the mode-1 test shows that 450 ms is
    // beyond that window.
    Thread.sleep(450);
    float[] before = WallpaperDriver.lastLookAt();
    doubleTap();
    assertTrue(settings().getBoolean("xlock_key", false));
    drag(300, 0);
    // Mode 4 locks x: a horizontal drag changes nothing, while a vertical one turns the view.
    assertArrayEquals(before, WallpaperDriver.lastLookAt(), 0);
    drag(0, 300);
    assertFalse(Arrays.equals(before, WallpaperDriver.lastLookAt()));
  }

  @Test
  public void aDoubleTapInModeOneOpensTheSettingsButNotTwoSlowTapsOrADrag() throws Exception {
    settings().edit().putString("doubletap_key", "1").commit();
    start(false);
    driver.tap(540, 1500);
    // Taps 450 ms apart and a 160 px drag start nothing.
    Thread.sleep(450);
    driver.tap(540, 1500);
    driver.touch(MotionEvent.ACTION_DOWN, 540, 1500);
    driver.touch(MotionEvent.ACTION_MOVE, 700, 1500);
    driver.touch(MotionEvent.ACTION_UP, 700, 1500);
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

    // This quick tap completes a double tap, which in mode 1 opens WallpaperSettings.
    driver.tap(540, 1500);
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(WallpaperSettings.class.getName(), started.getComponent().getClassName());
  }
}
