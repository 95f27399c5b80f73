// Stands in for androidbrowserhelper's DelegationService as of 2.1+ (extra command handlers); only 2.0.0 is served, which lacks them.
package com.google.androidbrowserhelper.trusted;

import android.os.Bundle;

import androidx.browser.trusted.TokenStore;
import androidx.browser.trusted.TrustedWebActivityCallbackRemote;
import androidx.browser.trusted.TrustedWebActivityService;

import java.util.ArrayList;
import java.util.List;

public class DelegationService extends TrustedWebActivityService {
    private final List<ExtraCommandHandler> mExtraCommandHandlers = new ArrayList<>();

    @Override
    public TokenStore getTokenStore() {
        return new SharedPreferencesTokenStore(this);
    }

    public void registerExtraCommandHandler(ExtraCommandHandler handler) {
        mExtraCommandHandlers.add(handler);
    }

    /** The browser's extra commands go to the first handler that reports success. */
    @Override
    public Bundle onExtraCommand(String commandName, Bundle args, TrustedWebActivityCallbackRemote callbackRemote) {
        for (ExtraCommandHandler handler : mExtraCommandHandlers) {
            Bundle result = handler.handleExtraCommand(this, commandName, args, callbackRemote);
            if (result.getBoolean(ExtraCommandHandler.EXTRA_COMMAND_SUCCESS)) return result;
        }
        return Bundle.EMPTY;
    }
}
