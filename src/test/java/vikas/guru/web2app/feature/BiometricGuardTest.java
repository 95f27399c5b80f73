/*
 * Robolectric tests for BiometricGuard.prompt, which takes an activity plus a success callback and
 * a fail callback. Each prompt call records in calls which callback ran and then idles the main
 * looper, so a shown BiometricPrompt can be driven with the ShadowBiometricPrompt session helpers.
 * One test shows that a device that cannot authenticate skips the prompt and succeeds at once. The
 * other maps each prompt outcome to its callback.
 */
package vikas.guru.web2app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class BiometricGuardTest {
    /**
     * setup() takes the activity through create, start and resume before any prompt is shown.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private void prompt() {
        // The Kotlin function types must return Unit, hence Unit.INSTANCE.
        BiometricGuard.INSTANCE.prompt(activity,
                () -> { calls.add("success"); return Unit.INSTANCE; },
                () -> { calls.add("fail"); return Unit.INSTANCE; });
        idle();
    }

    private static void idle() {
        // Runs main-looper tasks, including ones delayed by up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void deviceThatCannotAuthenticatePassesAtOnce() {
        ShadowBiometricManager manager = Shadow.extract(activity.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(false);
        prompt();
        // No prompt is shown at all; success is reported directly.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(List.of("success"), calls);
    }

    @Test
    public void promptOutcomesMapToSuccessOrFail() {
        prompt();
        assertEquals("Authentication Required", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
        assertEquals(List.of(), calls);
        // An ordinary success adds "success" to calls.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        prompt();
        // Error 10 is BIOMETRIC_ERROR_USER_CANCELED, and it leads to fail.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancelled");
        idle();
        prompt();
        // Error 11 is BIOMETRIC_ERROR_NO_BIOMETRICS; with nothing enrolled, the guard reports
        // success.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(11, "No biometrics enrolled");
        idle();
        prompt();
        // A single rejected attempt calls neither callback and leaves the prompt open, as the
        // unchanged list below shows.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertEquals(List.of("success", "fail", "success"), calls);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully(); // the retry after a failed attempt
        idle();
        assertEquals(List.of("success", "fail", "success", "success"), calls);
    }
}
