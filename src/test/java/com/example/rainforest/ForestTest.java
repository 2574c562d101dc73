/*
 * Drives the live wallpaper service `forest` under Robolectric: each test builds a service and
 * engine, lets the main looper draw the first frame, then advances simulated time and counts
 * frames recorded on the engine's canvas. `frames` and `assertShown` read that recorded canvas and
 * the engine's `image1` bitmap.
 */
package com.example.rainforest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForestTest {
  /**
   * JUnit makes a new instance per test, so every test starts with its own service and engine.
   */
  forest service = Robolectric.setupService(forest.class);
  WallpaperService.Engine engine = show(service);
  Canvas canvas;

  static WallpaperInfo find(forest service) throws Exception {
    // Takes the first service that answers the wallpaper intent, with its meta-data, to build the
    // info the picker would use.
    return new WallpaperInfo(service, service.getPackageManager().queryIntentServices(
        new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
  }

  static WallpaperService.Engine show(forest service) {
    WallpaperService.Engine engine = service.onCreateEngine();
    // The engine is set as allowed to draw before it is told it is visible.
    ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
    engine.onVisibilityChanged(true);
    return engine;
  }

  @Before
  public void drawFirstFrame() {
    // Runs the drawing queued by `show`, so every test begins with one frame already on `c`.
    shadowOf(Looper.getMainLooper()).idle();
    canvas = ReflectionHelpers.getField(engine, "c");
  }

  /** Frames drawn over black, full screen, after ms more. */
  int frames(int ms) {
    // `split` takes a regex, so the parentheses are escaped; the limit of -1 keeps trailing empty
    // pieces, so two matches give three pieces and a count of 2.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    String frame = "draw color -16777216\nBitmap at \\(0,0\\) with height=470 and width=320";
    return shadowOf(canvas).getDescription().split(frame, -1).length - 1;
  }

  void assertShown(int k) throws Exception {
    // Matching only the top-left pixel of asset `(k).jpg` and `image1` is taken as proof that this
    // image is shown.
    Bitmap asset = BitmapFactory.decodeStream(service.getAssets().open("(" + k + ").jpg"));
    assertEquals(asset.getPixel(0, 0), ReflectionHelpers.<Bitmap>getField(engine, "image1").getPixel(0, 0));
  }

  @Test
  public void pickerFindsTheWallpaper() throws Exception {
    WallpaperInfo info = find(service);
    assertEquals("android.permission.BIND_WALLPAPER", info.getServiceInfo().permission);
    assertEquals(forest.class.getName(), info.getServiceName());
  }

  @Test
  public void loopsSixteenFramesEvery30Ms() throws Exception {
    for (int k = 2; k <= 17; k++) {
      // One millisecond short of 30 ms adds no frame, and the 30th adds one. At k=17, (17-1)%16+1
      // = 1, so the loop wraps back to `(1).jpg`.
      assertEquals(k - 1, frames(29));
      assertEquals(k, frames(1));
      assertShown((k - 1) % 16 + 1);
    }
  }

  @Test
  public void stopsAndGoesOn() throws Exception {
    engine.onVisibilityChanged(false);
    // While hidden, 1000 ms add nothing to the first frame.
    assertEquals(1, frames(1000));
    engine.onVisibilityChanged(true);
    // Becoming visible draws at once, without waiting for time to pass.
    assertEquals(2, frames(0));
    assertShown(2);
    ReflectionHelpers.setField(engine, "mDrawingAllowed", false);
    assertEquals(2, frames(300));
    ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
    assertEquals(3, frames(30));
    assertShown(3);
    engine.onSurfaceDestroyed(engine.getSurfaceHolder());
    // After the surface is destroyed, no more frames are drawn.
    assertEquals(3, frames(1000));
  }

  @Test
  public void drawingErrorShowsToast() {
    // With `count` at 17 the next frame asks for `(17).jpg`, and that failure is expected to
    // appear as a toast.
    ReflectionHelpers.setField(engine, "count", 17);
    frames(30);
    assertEquals("java.io.FileNotFoundException: (17).jpg", ShadowToast.getTextOfLatestToast());
  }
}
