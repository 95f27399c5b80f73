package vikas.guru.web2app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.startup.InitializationProvider;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Start command: mvn -B test -Dtest=StartApp [-Dstart.uri=URI] [-Dstart.skipOnboarding=true].
 * Launches the app as Android does and follows every activity it starts to the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
  private final Application app = RuntimeEnvironment.getApplication();
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

  @Test
  public void start() throws Exception {
    // Android creates the manifest's providers (androidx.startup: WorkManager) when the process starts.
    Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    String uri = System.getProperty("start.uri", "");
    follow(uri.isEmpty()
        ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())
        : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
    if (Boolean.getBoolean("start.skipOnboarding") && !stack.isEmpty()) {
      View skip = find(stack.peek().get().getWindow().getDecorView(), "Skip");
      if (skip == null) throw new AssertionError("no Skip button on " + stack.peek().get());
      screen();
      System.out.println("tap: Skip");
      skip.performClick();
      follow(null);
    }
    screen();
  }

  private void follow(Intent next) throws Exception {
    for (int i = 0; i < 12; i++) {
      if (next == null) next = shadowOf(app).getNextStartedActivity();
      if (next == null) return;
      System.out.println("start activity: " + next);
      ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
      if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) && !stack.isEmpty()) {
        // The system's permission dialog: the user taps Allow.
        Activity a = stack.peek().get();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        System.out.println("  permission dialog: user allows " + String.join(", ", r.requestedPermissions));
        shadowOf(app).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
      } else if (ri == null) {
        System.out.println("  nothing in this host handles it");
      } else if (!ri.activityInfo.packageName.equals(app.getPackageName())) {
        System.out.println("  handled outside the app by " + ri.activityInfo.packageName);
      } else {
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) below.pause();
        Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, new Intent(next).setClassName(app, cls.getName())).setup());
        if (below != null) below.stop();
      }
      next = null;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
      for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) System.out.println("start service: " + s);
      ActivityController<? extends Activity> top = stack.peek();
      for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
        ActivityController<? extends Activity> c = it.next();
        if (c.get().isFinishing()) {
          it.remove();
          c.close();
          System.out.println("finished: " + c.get().getClass().getSimpleName());
        }
      }
      if (stack.peek() != top && stack.peek() != null && shadowOf(app).peekNextStartedActivity() == null) {
        stack.peek().restart().resume();
      }
    }
  }

  private void screen() throws Exception {
    if (stack.isEmpty()) {
      System.out.println("foreground: none (the app has no activity left)");
      return;
    }
    Activity a = stack.peek().get();
    View root = a.getWindow().getDecorView();
    int w = a.getResources().getDisplayMetrics().widthPixels;
    int h = a.getResources().getDisplayMetrics().heightPixels;
    root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, w, h);
    System.out.println("foreground: " + a.getClass().getName());
    texts(root);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    String file = "target/start-" + a.getClass().getSimpleName() + ".png";
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + file);
  }

  private static void texts(View v) {
    if (!v.isShown()) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
      System.out.println("  text: " + ((TextView) v).getText().toString().replace("\n", " / "));
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
  }

  private static View find(View v, String text) {
    if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View f = find(((ViewGroup) v).getChildAt(i), text);
        if (f != null) return f;
      }
    }
    return null;
  }
}
