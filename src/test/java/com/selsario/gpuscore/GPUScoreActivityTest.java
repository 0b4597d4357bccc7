/*
 * Exercises GPUScoreActivity under Robolectric in two ways. The first test checks the window and
 * dialog state that setup leaves and that hideLoadingDialog closes the dialog. The second starts a
 * JDK HttpServer on loopback, records what uploadJSON posts, and checks the string it returns for
 * a success reply, an error reply and a server that is gone.
 */
package com.selsario.gpuscore;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPUScoreActivityTest {

  @Test
  public void opensFullScreenWithALoadingDialogThatHideLoadingDialogDismisses() {
    // setup() runs create, start and resume, so the window flags and the dialog exist before the
    // checks.
    GPUScoreActivity activity = Robolectric.buildActivity(GPUScoreActivity.class).setup().get();

    assertTrue((activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    // Masking keeps only these three bits, so other visibility flags the activity sets cannot
    // break the equality.
    int hidden = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN;
    assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
    assertTrue(activity.loadingDialog.isShowing());
    // The shadow reports whether the dialog can be cancelled; it must not be.
    assertFalse(shadowOf(activity.loadingDialog).isCancelable());

    activity.hideLoadingDialog();
    assertFalse(activity.loadingDialog.isShowing());
  }

  @Test
  public void uploadJSONReturnsTheReplyBodyTheErrorBodyOrNothing() throws IOException {
    List<String> received = new ArrayList<>();
    // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // Header and body go into one string, so the check that follows can test both at once.
      received.add(exchange.getRequestHeaders().getFirst("Content-type") + " "
          + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
      boolean ok = exchange.getRequestURI().getPath().equals("/results");
      // Both replies end with a newline, and the assertions expect the returned string without it.
      byte[] reply = (ok ? "{\"id\": 7}\n" : "{\"error\": \"unknown\"}\n").getBytes(UTF_8);
      exchange.sendResponseHeaders(ok ? 200 : 404, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort();
    // get() only builds the activity and runs no lifecycle, so uploadJSON must work without a
    // window.
    GPUScoreActivity activity = Robolectric.buildActivity(GPUScoreActivity.class).get();
    try {
      assertEquals("{\"id\": 7}", activity.uploadJSON("{\"score\": 1234}", url + "/results"));
      assertEquals("application/json {\"score\": 1234}", received.get(0));
      // A 404 still returns its error body as the result.
      assertEquals("{\"error\": \"unknown\"}", activity.uploadJSON("{}", url + "/other"));
    } finally {
      server.stop(0);
    }
    // With the server stopped the connection fails, and uploadJSON returns an empty string instead
    // of throwing.
    assertEquals("", activity.uploadJSON("{}", url + "/results"));
  }
}
