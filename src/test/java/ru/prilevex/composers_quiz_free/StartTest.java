/*
 * Starts Splash, takes the intent it fires for Main and builds Main from that same intent. It then
 * checks that the home panel is at stage 0 with the start label, and draws the window's decor view
 * into a bitmap saved as PNG. Native graphics mode makes the drawing produce real pixels.
 */
package ru.prilevex.composers_quiz_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher forwards to Main, whose home screen is saved to target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
  @Test
  public void launcherOpensHomeScreen() throws Exception {
    Splash splash = Robolectric.setupActivity(Splash.class);
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(Main.class.getName(), next.getComponent().getClassName());
    Main main = Robolectric.buildActivity(Main.class, next).setup().get();
    QuizPanel home = (QuizPanel) main.switcher.getCurrentView();
    assertEquals(0, home.stage);
    assertEquals(main.getString(R.string.start), ((Button) home.findViewById(R.id.B1)).getText().toString());

    View root = main.getWindow().getDecorView();
    // setup has laid the decor view out, so its size is above zero, which createBitmap requires.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory, whose target folder must exist for the stream
    // to open.
    try (FileOutputStream out = new FileOutputStream("target/home.png")) {
      assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
    }
  }
}
