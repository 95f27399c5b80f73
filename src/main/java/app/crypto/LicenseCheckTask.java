/*
 * Checks the licence once per run. ask posts the key and the package name to the server, verifies
 * checks the signature on the returned payload, and run compares the payload's fields with the
 * local ones. The outcomes end in accept or refuse, which write LicenseState and post the matching
 * callback to the main looper. A timestamp in private preferences is written only after a verified
 * acceptance; it is the only state kept between runs and it drives the offline grace period.
 */
package app.crypto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

import vikas.guru.web2app.config.AppConfig;

/**
 * Kind 10: asks the licence server about this app's key and package. The server answers
 * {"payload": "<JSON text>", "signature": "<base64>"}, where the signature is SHA256withECDSA over the
 * payload's UTF-8 bytes, made with the key whose X.509 public half is AppConfig's licence public key.
 * Only a verified payload {"valid": true, "key": <key>, "package": <package>} is accepted. An
 * unreachable server is accepted only within the grace hours after the last accepted answer.
 * The verdict goes to LicenseState; then onLicensed() or onBlocked(message) runs on the main thread.
 */
public final class LicenseCheckTask implements Runnable {
   /**
    * This preferences file keeps LAST_ACCEPTED across restarts, so the grace period survives one.
    */
   private static final String PREFS = "w2a_license";
   /**
    * Stores the wall-clock milliseconds of the last verified acceptance. A grace acceptance does
    * not renew it.
    */
   private static final String LAST_ACCEPTED = "last_accepted_ms";
   /**
    * Used for both connecting and reading. A silent server fails with a SocketTimeoutException,
    * which is an IOException and so leads to the grace check.
    */
   private static final int TIMEOUT_MS = 10000;
   public final Activity activity;
   public final Function0<?> onLicensed;
   public final Function1<String, ?> onBlocked;
   public final int kind;

   public LicenseCheckTask(Activity activity, Function0<?> onLicensed, Function1<String, ?> onBlocked, int kind) {
      this.activity = activity;
      this.onLicensed = onLicensed;
      this.onBlocked = onBlocked;
      this.kind = kind;
   }

   @Override
   public void run() {
      AppConfig config = AppConfig.INSTANCE;
      String key = config.getLicenseKey();
      String pkg = this.activity.getPackageName();
      SharedPreferences prefs = this.activity.getSharedPreferences(PREFS, 0);
      try {
         JSONObject answer = ask(config.getLicenseApiUrl(), key, pkg);
         // A null answer means the server was reached but did not return status 200, so the check
         // refuses outright instead of falling back to grace.
         if (answer == null) {
            refuse("refused", "The licence server refused this app.");
            return;
         }
         String payload = answer.optString("payload", "");
         // Missing fields read as empty strings, which fail verification. So an unsigned answer is
         // refused before its payload is ever parsed.
         if (!verifies(payload, answer.optString("signature", ""), config.getLicensePublicKey())) {
            refuse("bad-signature", "The licence server's answer could not be verified.");
            return;
         }
         JSONObject verdict = new JSONObject(payload);
         // All three checks must pass. For example, an answer signed for the same key but another
         // package name is refused, with the server's reason or with "invalid".
         if (verdict.optBoolean("valid") && key.equals(verdict.optString("key")) && pkg.equals(verdict.optString("package"))) {
            // Written before accept, so the grace window counts from this verified answer.
            prefs.edit().putLong(LAST_ACCEPTED, System.currentTimeMillis()).apply();
            accept(key, "verified");
         } else {
            refuse(verdict.optString("reason", "invalid"), "This licence is not valid for this app.");
         }
      } catch (IOException e) {
         // With no stored value, getLong returns 0 and age becomes very large; the contains()
         // check rejects that case anyway.
         long age = System.currentTimeMillis() - prefs.getLong(LAST_ACCEPTED, 0L);
         // With 24 grace hours the limit is 86,400,000 ms. A failure 23 hours after the last
         // acceptance is accepted as grace, and one 25 hours after is refused. A negative age,
         // caused by the clock moving back, is refused too.
         if (prefs.contains(LAST_ACCEPTED) && age >= 0 && age < config.getLicenseGraceHours() * 3600000L) {
            accept(key, "grace");
         } else {
            refuse("unreachable", "The licence server cannot be reached.");
         }
      } catch (Exception e) {
         refuse("bad-answer", "The licence server's answer could not be read.");
      }
   }

   /** Returns the server's JSON answer, or null when it answers with an HTTP error. */
   private static JSONObject ask(String apiUrl, String key, String pkg) throws Exception {
      HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
      try {
         conn.setConnectTimeout(TIMEOUT_MS);
         conn.setReadTimeout(TIMEOUT_MS);
         conn.setRequestMethod("POST");
         conn.setDoOutput(true);
         conn.setRequestProperty("Content-Type", "application/json");
         byte[] body = new JSONObject().put("key", key).put("package", pkg).toString().getBytes(StandardCharsets.UTF_8);
         try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
         }
         // getResponseCode sends the request and reads the status. Any code other than 200 returns
         // null.
         if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
         }
         ByteArrayOutputStream text = new ByteArrayOutputStream();
         try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies the body in 4 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
               text.write(buf, 0, n);
            }
         }
         // The body is decoded as UTF-8. A body that is not a JSON object throws JSONException.
         return new JSONObject(text.toString("UTF-8"));
      } finally {
         // Runs on every path, including the null return, to release the connection.
         conn.disconnect();
      }
   }

   /**
    * Any failure, such as bad base64, a key that is not an X.509 EC key, or a malformed signature,
    * returns false, and run then reports bad-signature.
    */
   private static boolean verifies(String payload, String signature, String publicKey) {
      try {
         PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
         Signature verifier = Signature.getInstance("SHA256withECDSA");
         verifier.initVerify(key);
         verifier.update(payload.getBytes(StandardCharsets.UTF_8));
         // The signature covers the exact UTF-8 bytes of the payload string, so the payload must
         // reach this check byte for byte as signed.
         return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Writes valid last. The fields are volatile, so a reader that sees valid as true also sees the
    * key and the reason written before it.
    */
   private void accept(String key, String reason) {
      LicenseState.key = key;
      LicenseState.blocked = false;
      LicenseState.reason = reason;
      LicenseState.valid = true;
      // Posts to the main looper so that onLicensed runs on the UI thread. DeferredRunnable kind 0
      // runs ActionHolder kind 0, which calls onLicensed.
      new Handler(Looper.getMainLooper()).post(new DeferredRunnable(new ActionHolder(0, this.onLicensed), 0));
   }

   /**
    * Clears the key and writes blocked last, so a reader that sees blocked as true also sees the
    * cleared key and the new reason.
    */
   private void refuse(String reason, String message) {
      LicenseState.valid = false;
      LicenseState.key = "";
      LicenseState.reason = reason;
      LicenseState.blocked = true;
      // onBlocked receives the user-facing message, not the reason code, and runs on the main
      // thread.
      new Handler(Looper.getMainLooper()).post(() -> this.onBlocked.invoke(message));
   }
}
