/*
 * Robolectric test of the TwaPostMessenger queue. Posts made before the browser's message channel
 * is ready wait, and once it is ready they are sent in order. A send the browser rejects stays at
 * the head of the queue and is tried again on the next post. FakeBrowser records every attempted
 * and every accepted message and answers each send with postResult.
 */
package vikas.guru.web2app.feature.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import vikas.guru.web2app.launch.FakeBrowser;

@RunWith(RobolectricTestRunner.class)
public class TwaPostMessengerTest {
  @Test
  public void queuedMessagesGoInOrderOnceReadyAndAFailedSendStaysAtTheHead() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The browser went away earlier in this process (static state is per process).
    new PostMessageConnection().onServiceDisconnected(null);
    FakeBrowser browser = FakeBrowser.install(app);
    TwaPostMessenger.INSTANCE.post("t7", "1");
    TwaPostMessenger.INSTANCE.post("t7", "2");
    // Connecting alone sends nothing; the queue waits for onMessageChannelReady.
    TwaPostMessenger.INSTANCE.connect(app, "https://site.example/page");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, browser.attempts.size()); // channel not ready yet

    browser.postResult = -3; // the first send fails
    // Channel readiness triggers a flush. The first send fails and the flush stops there, so the
    // second message is not tried.
    browser.token.getCallback().onMessageChannelReady(null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, browser.attempts.size());
    assertEquals(0, browser.accepted.size());

    browser.postResult = 0;
    // The new post retries the head first, so "1", "2" and "3" are accepted in order.
    TwaPostMessenger.INSTANCE.post("t7", "3");
    assertEquals(List.of("1", "2", "3"), payloads(browser.accepted));
    // The retry resends the same message text that failed.
    assertEquals(browser.attempts.get(0), browser.accepted.get(0));
  }

  /**
   * Keeps only the payloads of t7 events, skipping any other traffic the fake browser saw.
   */
  private static List<String> payloads(List<String> sent) throws Exception {
    List<String> out = new ArrayList<>();
    for (String s : sent) {
      JSONObject o = new JSONObject(s);
      if (o.getString("event").equals("t7")) out.add(o.getString("payload"));
    }
    return out;
  }
}
