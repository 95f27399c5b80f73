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
        authenticators = 33023;
    }

    private BiometricGuard() {
    }

    public final void prompt(FragmentActivity activity, Function0<Unit> onSuccess, Function0<Unit> onFail) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        Intrinsics.checkNotNullParameter(onFail, "onFail");
        BiometricManager biometricHelper = BiometricManager.from(activity);
        int authenticatorMask = authenticators;
        if (biometricHelper.canAuthenticate(authenticatorMask) != 0) {
            onSuccess.invoke();
            return;
        }
        Executor mainExecutor = ContextCompat.getMainExecutor(activity);
        BiometricPrompt.AuthenticationCallback authCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence msg) {
                Intrinsics.checkNotNullParameter(msg, "msg");
                if (errorCode == 1 || errorCode == 11 || errorCode == 12) {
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
        Executor mainExecutor2 = mainExecutor;
        if (mainExecutor2 == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        BiometricPrompt.PromptInfo authParams = new BiometricPrompt.PromptInfo.Builder().setTitle("Authentication Required").setAllowedAuthenticators(authenticatorMask).build();
        new BiometricPrompt(activity, mainExecutor2, authCallback).authenticate(authParams);
    }
}
