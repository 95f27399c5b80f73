package vikas.guru.web2app.feature;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.Executor;

import app.crypto.Action;
import app.crypto.AuthCallback;
import app.crypto.AuthCombinations;
import app.crypto.AuthParams;
import app.crypto.AuthResult;
import app.crypto.AuthSource;
import app.crypto.BiometricFragment;
import app.crypto.BiometricHelper;
import app.crypto.ClientActivity;
import app.crypto.ContextCompatHelper;
import app.crypto.ExecutorProvider;
import app.crypto.FragmentManagerCompat;
import app.crypto.FragmentTransactionCompat;
import app.crypto.Intrinsics;
import app.crypto.PromptViewModel;
import app.crypto.ShowPromptRunnable;

public final class BiometricGuard {
    public static final BiometricGuard INSTANCE = new BiometricGuard();
    private static final int authenticators;

    static {
        authenticators = 33023;
    }

    private BiometricGuard() {
    }

    public final void prompt(ClientActivity activity, app.crypto.Action onSuccess, app.crypto.Action onFail) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        Intrinsics.checkNotNullParameter(onFail, "onFail");
        BiometricHelper biometricHelper = new BiometricHelper(new AuthSource(activity, 0));
        int authenticatorMask = authenticators;
        if (biometricHelper.canAuthenticate(authenticatorMask) != 0) {
            onSuccess.invoke();
            return;
        }
        Executor mainExecutor = ContextCompatHelper.getMainExecutor(activity);
        AuthCallback authCallback = new AuthCallback() {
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
            public void onAuthenticationSucceeded(AuthResult result) {
                Intrinsics.checkNotNullParameter(result, "result");
                onSuccess.invoke();
            }

            @Override
            public void onAuthenticationFailed() {
                onFail.invoke();
            }
        };
        Executor mainExecutor2 = mainExecutor;
        if (mainExecutor2 == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        FragmentManagerCompat supportFragmentManager = activity.getSupportFragmentManager();
        PromptViewModel promptViewModel = (PromptViewModel) new BiometricHelper(activity).getViewModel(PromptViewModel.class);
        promptViewModel.executor = mainExecutor2;
        promptViewModel.callback = authCallback;
        if (TextUtils.isEmpty("Authentication Required")) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        if (!AuthCombinations.isSupported(authenticatorMask)) {
            throw new IllegalArgumentException("Authenticator combination is unsupported on API " + Build.VERSION.SDK_INT + ": " + (authenticatorMask != 15 ? authenticatorMask != 255 ? authenticatorMask != 32768 ? authenticatorMask != 32783 ? authenticatorMask != 33023 ? String.valueOf(authenticatorMask) : "BIOMETRIC_WEAK | DEVICE_CREDENTIAL" : "BIOMETRIC_STRONG | DEVICE_CREDENTIAL" : "DEVICE_CREDENTIAL" : "BIOMETRIC_WEAK" : "BIOMETRIC_STRONG"));
        }
        boolean deviceCredentialAllowed = authenticatorMask != 0 ? AuthCombinations.isDeviceCredentialAllowed(authenticatorMask) : false;
        if (TextUtils.isEmpty(null) && !deviceCredentialAllowed) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(null) && deviceCredentialAllowed) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        AuthParams authParams = new AuthParams(authenticatorMask, 1);
        if (supportFragmentManager == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            return;
        }
        if (supportFragmentManager.isStateSaved()) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            return;
        }
        BiometricFragment biometricFragment = (BiometricFragment) supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment");
        if (biometricFragment == null) {
            biometricFragment = new BiometricFragment();
            FragmentTransactionCompat transaction = new FragmentTransactionCompat(supportFragmentManager);
            transaction.add(0, biometricFragment, "androidx.biometric.BiometricFragment", 1);
            transaction.allowReorder(true);
            supportFragmentManager.executePending(true);
            supportFragmentManager.flush();
        }
        ClientActivity hostActivity = biometricFragment.getHostActivity();
        if (hostActivity == null) {
            Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
            return;
        }
        PromptViewModel promptViewModel2 = biometricFragment.viewModel;
        promptViewModel2.promptInfo = authParams;
        int effectiveAuthenticators = authenticatorMask != 0 ? authenticatorMask : 255;
        if (Build.VERSION.SDK_INT < 30 && effectiveAuthenticators == 15) {
            promptViewModel2.deviceCredentialExecutor = ExecutorProvider.get();
        } else {
            promptViewModel2.deviceCredentialExecutor = null;
        }
        if (biometricFragment.canShowPrompt()) {
            // string resource id
            biometricFragment.viewModel.negativeText = biometricFragment.getStringResource(2131886147);
        } else {
            biometricFragment.viewModel.negativeText = null;
        }
        if (biometricFragment.canShowPrompt() && new BiometricHelper(new AuthSource(hostActivity, 0)).canAuthenticate(255) != 0) {
            biometricFragment.viewModel.errorState = true;
            biometricFragment.showError();
        } else if (biometricFragment.viewModel.delayedStart) {
            biometricFragment.handler.postDelayed(new ShowPromptRunnable(biometricFragment), 600L);
        } else {
            biometricFragment.startPrompt();
        }
    }
}
