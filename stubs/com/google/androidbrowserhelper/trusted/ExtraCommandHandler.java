// Stands in for androidbrowserhelper's ExtraCommandHandler (2.1+); only 2.0.0 is served, which lacks it.
package com.google.androidbrowserhelper.trusted;

import android.content.Context;
import android.os.Bundle;

import androidx.browser.trusted.TrustedWebActivityCallbackRemote;

public interface ExtraCommandHandler {
    String EXTRA_COMMAND_SUCCESS = "success";

    Bundle handleExtraCommand(Context context, String commandName, Bundle args, TrustedWebActivityCallbackRemote callback);
}
