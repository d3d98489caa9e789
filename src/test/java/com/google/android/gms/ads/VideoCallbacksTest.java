/*
 * Checks, through a controller that only collects what it is handed, that callbacks given before
 * any controller reach it when it is set, that later ones reach it at once, and that null
 * callbacks throw.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.internal.ads.bug;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** k keeps the video callbacks until a controller is set, then hands them to it. */
public class VideoCallbacksTest {
  @Test
  public void callbacksReachTheController() {
    List<Object> handed = new ArrayList<>();
    // The boolean that List.add returns is dropped, so the method reference fits bug's void
    // method.
    bug controller = handed::add;
    k video = new k();
    video.a(new k.a());
    assertEquals(0, handed.size());
    video.a(controller);
    assertSame(controller, video.a());
    assertEquals(1, handed.size());
    video.a(new k.a());
    assertEquals(2, handed.size());
  }

  @Test(expected = NullPointerException.class)
  public void refusesNoCallbacks() {
    new k().a((k.a) null);
  }
}
