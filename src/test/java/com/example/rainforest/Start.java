/*
 * Runs the service for one simulated second with the helpers from `ForestTest`. It then hides the
 * engine, destroys its surface and the service, and prints each frame recorded on the canvas.
 */
package com.example.rainforest;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The start: shows the wallpaper for a second as the phone would, prints its frames. */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void run() throws Exception {
    forest service = Robolectric.setupService(forest.class);
    System.out.println("Wallpaper: " + ForestTest.find(service).getServiceName());
    WallpaperService.Engine engine = ForestTest.show(service);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    engine.onVisibilityChanged(false);
    engine.onSurfaceDestroyed(engine.getSurfaceHolder());
    service.onDestroy();
    // The lookahead split keeps "draw color" at the start of each piece, so every piece is one
    // whole frame.
    String[] frames = shadowOf(ReflectionHelpers.<Canvas>getField(engine, "c")).getDescription().split("(?=draw color)");
    for (int i = 0; i < frames.length; i++) {
      System.out.println("frame " + (i + 1) + ": " + frames[i].replace('\n', ' '));
    }
  }
}
