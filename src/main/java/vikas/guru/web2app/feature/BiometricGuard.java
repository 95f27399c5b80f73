/*
 * Puts a biometric or device-credential check in front of an action. When the device cannot
 * authenticate with the chosen authenticators, prompt calls onSuccess at once. Otherwise it shows
 * a BiometricPrompt whose callback runs on the main executor and turns the outcome into onSuccess
 * or onFail. The authenticator mask is shared static state, used both for the capability check and
 * for the prompt.
 */
package vikas.guru.web2app.feature;

import java.util.concurrent.Executor;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BiometricGuard {
    public static final BiometricGuard INSTANCE = new BiometricGuard();
    private static final int authenticators;

    static {
        // Weak biometrics or the screen-lock PIN, pattern or password; one mask for both the check
        // and the prompt keeps them consistent.
        authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL;
    }

    private BiometricGuard() {
    }

    public final void prompt(FragmentActivity activity, Function0<Unit> onSuccess, Function0<Unit> onFail) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        Intrinsics.checkNotNullParameter(onFail, "onFail");
        BiometricManager biometricManager = BiometricManager.from(activity);
        // Any result other than success, such as no hardware or nothing enrolled, lets the caller
        // through without showing a prompt.
        if (biometricManager.canAuthenticate(authenticators) != BiometricManager.BIOMETRIC_SUCCESS) {
            onSuccess.invoke();
            return;
        }
        Executor mainExecutor = ContextCompat.getMainExecutor(activity);
        BiometricPrompt.AuthenticationCallback authCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence msg) {
                Intrinsics.checkNotNullParameter(msg, "msg");
                // These errors mean the device cannot do biometrics, so they are treated like the
                // pre-check above and count as success. Cancellation, lockout and every other
                // error code call onFail.
                if (errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE || errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS || errorCode == BiometricPrompt.ERROR_HW_NOT_PRESENT) {
                    onSuccess.invoke();
                } else {
                    onFail.invoke();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                Intrinsics.checkNotNullParameter(result, "result");
                onSuccess.invoke();
            }

            @Override
            public void onAuthenticationFailed() {
                // One unrecognised attempt: the prompt stays open for another try, and its outcome
                // arrives through onAuthenticationSucceeded or onAuthenticationError.
            }
        };
        if (mainExecutor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        // Only a title is set, with no negative button text, because allowing DEVICE_CREDENTIAL
        // gives the prompt its own credential fallback.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle("Authentication Required").setAllowedAuthenticators(authenticators).build();
        // The prompt is tied to the activity and reports to authCallback on the main thread.
        new BiometricPrompt(activity, mainExecutor, authCallback).authenticate(promptInfo);
    }
}
