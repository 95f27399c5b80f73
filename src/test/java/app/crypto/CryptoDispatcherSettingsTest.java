/*
 * Exercises CryptoDispatcher under Robolectric through its integer-kind constructor and its
 * Context constructor. The first test binds the application once and then reads getSetting for
 * each kind from a fresh dispatcher, so the values come from state shared across instances:
 * defaults before the store is written, stored values after. The second checks that getCipher
 * returns a JCA Cipher for the named transformation and keeps a provider it is given, that the
 * serializer, key-manager and parser getters throw, and that isSupported and isDeprecated answer
 * false. The third traces how compareResources sets resourceId, foundResourceId and selection for
 * several names and sources.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vikas.guru.web2app.R;

@RunWith(RobolectricTestRunner.class)
public class CryptoDispatcherSettingsTest {
   private final Context app = RuntimeEnvironment.getApplication();
   /**
    * Kinds in the order assertSettings expects its arguments: the four kinds that give text or a
    * long first, then the five boolean kinds 5, 7, 8, 2 and 6. A new kind needs its expected value
    * at the matching position.
    */
   private static final int[] KINDS = {0, 1, 3, 4, 5, 7, 8, 2, 6};

   /**
    * Compares expected[i] with getSetting of a new dispatcher for KINDS[i] and names the kind in
    * the failure message; expected must have at least KINDS.length entries or the loop throws
    * ArrayIndexOutOfBoundsException.
    */
   private void assertSettings(Object... expected) {
      for (int i = 0; i < KINDS.length; i++) {
         assertEquals("kind " + KINDS[i], expected[i], new CryptoDispatcher(KINDS[i]).getSetting());
      }
   }

   @Test
   public void settingsReadTheBoundStoreElseDefaults() {
      // The instance is discarded; the later kind-only dispatchers rely on the binding it makes to
      // the application context.
      new CryptoDispatcher(app);
      // With nothing stored, the text kinds give "", the long kind gives 0L and every boolean kind
      // gives false.
      assertSettings("", 0L, "", "", false, false, false, false, false);
      // commit() writes synchronously, before assertSettings reads the values back.
      app.getSharedPreferences(ContextBinding.STORE, Context.MODE_PRIVATE).edit()
            .putString("text_value", "t").putLong("config_long_value", 7L)
            .putString("config_text_value", "c").putString("config_second_text_value", "d")
            .putBoolean("switch_enabled", true).putBoolean("option_enabled", true)
            .putBoolean("feature_enabled", true).commit();
      // Kind 7 stays false after the three boolean keys are set to true, while kinds 5, 8, 2 and 6
      // turn true.
      assertSettings("t", 7L, "c", "d", true, false, true, true, true);
   }

   @Test
   public void cipherLookupAndFixedAnswers() throws Exception {
      CryptoDispatcher dispatcher = new CryptoDispatcher(0);
      // A null provider leaves the choice of provider to the JCA lookup.
      Cipher any = (Cipher) dispatcher.getCipher("AES/CTR/NoPadding", null);
      assertEquals("AES/CTR/NoPadding", any.getAlgorithm());
      // Passing that provider back yields a Cipher from the same provider object.
      assertSame(any.getProvider(), ((Cipher) dispatcher.getCipher("AES/CTR/NoPadding", any.getProvider())).getProvider());
      assertThrows(IllegalStateException.class, () -> dispatcher.getSerializer(Object.class));
      assertThrows(IllegalStateException.class, () -> dispatcher.getKeyManager(Object.class));
      assertThrows(IllegalStateException.class, () -> dispatcher.getParser(Object.class));
      // Kind 17 lies outside KINDS and still reports unsupported.
      assertFalse(new CryptoDispatcher(17).isSupported(Object.class));
      assertFalse(dispatcher.isSupported(Object.class));
      assertFalse(dispatcher.isDeprecated(Object.class));
   }

   @Test
   public void compareResourcesPrefersFoundThenHigherId() {
      CryptoDispatcher lookup = new CryptoDispatcher(0);
      // A name qualified with the package resolves to R.string.copied as foundResourceId, with
      // selection 1.
      ResourceComparison found = new CryptoDispatcher(6).compareResources(app, app.getPackageName() + ":string/copied", lookup);
      assertEquals(R.string.copied, found.foundResourceId);
      assertEquals(1, found.selection);
      // An unqualified name through kind 6 fills resourceId and gives selection -1.
      ResourceComparison local = new CryptoDispatcher(6).compareResources(app, "string/app_name", lookup);
      assertEquals(R.string.app_name, local.resourceId);
      assertEquals(-1, local.selection);
      // The dispatcher compared with itself still reports foundResourceId, but selection stays -1.
      ResourceComparison tie = lookup.compareResources(app, "string/app_name", lookup);
      assertEquals(R.string.app_name, tie.foundResourceId);
      assertEquals(-1, tie.selection);
      // A name that no source resolves gives selection 0.
      assertEquals(0, lookup.compareResources(app, "string/absent", lookup).selection);
      // In this source getResourceId gives 5, and findResourceId gives 9 when not remote and 0
      // when remote; compared through kind 0 this yields selection 1.
      ResourceSource newer = new ResourceSource() {
         public int getResourceId(Context context, String name) {
            return 5;
         }

         public int findResourceId(Context context, String name, boolean remote) {
            return remote ? 0 : 9;
         }
      };
      assertEquals(1, lookup.compareResources(app, "x", newer).selection);
   }
}
