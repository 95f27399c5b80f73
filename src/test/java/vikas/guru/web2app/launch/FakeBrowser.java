/*
 * Registers, under Robolectric, a browser package with an activity that opens http and https links
 * and a Custom Tabs service in the Trusted Web Activity category. install binds that service
 * component to a new instance of this class, so calls from the app reach the overrides below in
 * the same process. Tests call install before launching the activity. The instance keeps the
 * session token from newSession and the session that asked for a postMessage channel. It also
 * records every posted message, accepting them only while postResult is 0.
 */
package vikas.guru.web2app.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;

/** Plays an installed browser: it opens http(s) links and offers the Custom Tabs service with TWA support. */
public class FakeBrowser extends CustomTabsService {
  public static final String PKG = "com.example.browser";
  /**
   * attempts holds every posted message. accepted holds only those posted while postResult was 0.
   */
  public final List<String> attempts = new ArrayList<>();
  public final List<String> accepted = new ArrayList<>();
  /**
   * This value is returned from postMessage. The default 0 is CustomTabsService.RESULT_SUCCESS, so
   * posts succeed unless a test changes it.
   */
  public int postResult;
  public CustomTabsSessionToken token;
  public CustomTabsSessionToken channel; // the session that asked for a postMessage channel

  public static FakeBrowser install(Application app) {
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    ComponentName activity = new ComponentName(PKG, PKG + ".Browser");
    ComponentName service = new ComponentName(PKG, PKG + ".Tabs");
    IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
    view.addCategory(Intent.CATEGORY_DEFAULT);
    view.addCategory(Intent.CATEGORY_BROWSABLE);
    view.addDataScheme("http");
    view.addDataScheme("https");
    // Registering the activity with this VIEW filter lets http and https links resolve to this
    // package.
    pm.addActivityIfNotPresent(activity);
    pm.addIntentFilterForActivity(activity, view);
    IntentFilter tabs = new IntentFilter(ACTION_CUSTOM_TABS_CONNECTION);
    // The Trusted Web Activities category lets the app find this service when it looks for a TWA
    // provider.
    tabs.addCategory("androidx.browser.trusted.category.TrustedWebActivities");
    pm.addServiceIfNotPresent(service);
    pm.addIntentFilterForService(service, tabs);
    // Gives the browser package a certificate, so code that reads its signing info finds one.
    sign(app, PKG, "0a0b");
    FakeBrowser browser = new FakeBrowser();
    // Binding to the service component returns this instance's binder.
    shadowOf(app).setComponentNameAndServiceForBindService(service, browser.onBind(null));
    return browser;
  }

  /** Gives an installed package a signing certificate. */
  public static void sign(Application app, String pkg, String certHex) {
    // The SigningInfo is created through Robolectric's shadow system so that its shadow can hold
    // the signatures set next.
    SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
    ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(new Signature[] {new Signature(certHex)});
    // Replaces signingInfo on Robolectric's live record for pkg, so later package manager lookups
    // see this certificate.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signingInfo = signing;
  }

  /**
   * Every callback accepts the request and does nothing else. The only exceptions are newSession
   * and requestPostMessageChannel, which keep their token.
   */
  @Override protected boolean warmup(long flags) { return true; }
  @Override protected boolean newSession(CustomTabsSessionToken t) { token = t; return true; }
  @Override protected boolean mayLaunchUrl(CustomTabsSessionToken t, Uri u, Bundle b, List<Bundle> l) { return true; }
  @Override protected Bundle extraCommand(String c, Bundle b) { return null; }
  @Override protected boolean updateVisuals(CustomTabsSessionToken t, Bundle b) { return true; }
  @Override protected boolean requestPostMessageChannel(CustomTabsSessionToken t, Uri origin) { channel = t; return true; }
  @Override protected boolean validateRelationship(CustomTabsSessionToken t, int r, Uri o, Bundle b) { return true; }
  @Override protected boolean receiveFile(CustomTabsSessionToken t, Uri u, int p, Bundle b) { return true; }

  @Override
  protected int postMessage(CustomTabsSessionToken t, String message, Bundle extras) {
    attempts.add(message);
    // Only posts that report 0, meaning success, are added to accepted.
    if (postResult == 0) accepted.add(message);
    return postResult;
  }
}
