/*
 * Launches the app in Robolectric as the launcher or a link would, and logs what follows. start
 * registers a played browser (a VIEW activity for web links and a Custom Tabs service) before the
 * first intent, since resolving and binding read those registrations. follow then takes each
 * started activity, answering permission requests, logging starts that leave the app and building
 * in-app ones onto stack. settle runs the main looper between steps, and follow and settle share
 * stack and toasts. screen finally logs the foreground's texts and saves a screenshot.
 */
package vikas.guru.web2app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import androidx.browser.customtabs.CustomTabsService;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Start command (README): launches the app as Android does and follows what it starts. Played: a browser with a
 *  Custom Tabs service (the TWA host), the permission dialog (the user allows). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
  private final android.app.Application app = RuntimeEnvironment.getApplication();
  /**
   * Back stack; push and peek use the head, so peek gives the foreground activity.
   */
  private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  /**
   * Toasts already reported; settle stops once the shown count passes it.
   */
  private int toasts;

  @Test
  public void start() throws Exception {
    Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "vikas.guru.web2app.androidx-startup");
    // Http and https links the app opens resolve to this browser activity, outside the app.
    ComponentName web = new ComponentName("com.android.chrome", "Main"), tabs = new ComponentName("com.android.chrome", "Tabs");
    IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
    view.addCategory(Intent.CATEGORY_DEFAULT);
    view.addCategory(Intent.CATEGORY_BROWSABLE);
    view.addDataScheme("http");
    view.addDataScheme("https");
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    pm.addActivityIfNotPresent(web);
    pm.addIntentFilterForActivity(web, view);
    pm.addServiceIfNotPresent(tabs);
    pm.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    // bindService to the tabs service returns this binder, whose service accepts every new
    // session.
    Binder binder = new Binder();
    binder.attachInterface(new ICustomTabsService.Default() {
      public boolean newSession(ICustomTabsCallback c) { return true; }
      public boolean newSessionWithExtras(ICustomTabsCallback c, Bundle b) { return true; }
    }, ICustomTabsService.DESCRIPTOR);
    shadowOf(app).setComponentNameAndServiceForBindService(tabs, binder);

    String uri = System.getProperty("start.uri", "");
    follow(uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())
        : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
    if (Boolean.getBoolean("start.skipOnboarding")) {
      // Clicks only the first view whose text is exactly Skip; follow(null) then takes what the
      // click started.
      for (TextView t : screen()) {
        if ("Skip".contentEquals(t.getText())) {
          System.out.println("tap: Skip");
          t.performClick();
          follow(null);
          break;
        }
      }
    }
    screen();
  }

  /**
   * At most 12 starts; after the first, next comes from the shadow's queue, and an empty queue
   * ends the loop.
   */
  private void follow(Intent next) throws Exception {
    for (int i = 0; i < 12; i++, next = null) {
      if (next == null && (next = shadowOf(app).getNextStartedActivity()) == null) return;
      System.out.println("start activity: " + next + (next.getData() == null ? "" : " " + next.getData()));
      ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
      // A permission request arrives as a started activity with this action, and its answer goes
      // to the top activity. Granting before the callback lets checks made there pass, and the new
      // int array, all zeros, reads as PERMISSION_GRANTED for each permission.
      if (!stack.isEmpty() && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
        Activity a = stack.peek().get();
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        System.out.println("  permission dialog: the user allows " + String.join(", ", r.requestedPermissions));
        shadowOf(app).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
      } else if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
        System.out.println("  handled outside the app by " + (ri == null ? "nothing" : ri.activityInfo.packageName));
      } else {
        // Android's order: the one below pauses, setup creates, starts and resumes the new one,
        // then the one below stops.
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) below.pause();
        Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        // The explicit copy keeps the original's action, data and extras.
        stack.push(Robolectric.buildActivity(cls, new Intent(next).setClassName(app, cls.getName())).setup());
        if (below != null) below.stop();
      }
      settle();
      for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) System.out.println("start service: " + s);
      // If several toasts showed during one settle, only the latest is printed.
      if (ShadowToast.shownToastCount() > toasts) {
        toasts = ShadowToast.shownToastCount();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
      }
      // Iterates a copy, because finished controllers are removed during the loop; close destroys
      // the activity.
      for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
        if (c.get().isFinishing() && stack.remove(c)) {
          c.close();
          System.out.println("finished: " + c.get().getClass().getSimpleName());
        }
      }
    }
  }

  /** Runs the main looper past the splash, then on while work is still scheduled there (background work such as the
   *  scanner's analysis posts its results into it) until an activity starts or finishes or a toast shows; at most
   *  20 s of real time, as the camera keeps posting frames while the scanner runs. */
  private void settle() throws InterruptedException {
    // Each later pass sleeps 20 ms so background threads can post, then runs 100 ms of looper
    // time; peek leaves a pending start queued for follow.
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    main.idleFor(Duration.ofMillis(3000));
    for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end && !main.getNextScheduledTaskTime().isZero()
        && shadowOf(app).peekNextStartedActivity() == null && ShadowToast.shownToastCount() == toasts
        && stack.stream().noneMatch(c -> c.get().isFinishing()); ) {
      Thread.sleep(20);
      main.idleFor(Duration.ofMillis(100));
    }
  }

  /**
   * Returns the top activity's visible texts depth first and writes target/start-<simple
   * name>.png, overwriting an earlier one of the same class; the qualifiers give a screen of
   * 720x1480 px (360x740 dp at 2 px per dp).
   */
  private List<TextView> screen() throws Exception {
    List<TextView> shown = new ArrayList<>();
    if (stack.isEmpty()) {
      System.out.println("foreground: no activity of the app");
      return shown;
    }
    Activity a = stack.peek().get();
    View root = a.getWindow().getDecorView();
    System.out.println("foreground: " + a.getClass().getName() + " " + root.getWidth() + "x" + root.getHeight());
    walk(root, shown);
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    String file = "target/start-" + a.getClass().getSimpleName() + ".png";
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + file);
    return shown;
  }

  /**
   * A false isShown prunes the whole subtree; getGlobalVisibleRect skips texts clipped out of
   * view.
   */
  private static void walk(View v, List<TextView> shown) {
    if (!v.isShown()) return;
    if (v instanceof TextView && ((TextView) v).length() > 0 && v.getGlobalVisibleRect(new Rect())) {
      shown.add((TextView) v);
      System.out.println("  text: " + ((TextView) v).getText().toString().replace("\n", " / "));
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), shown);
  }
}
