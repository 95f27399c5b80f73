/*
 * Wraps a Play Billing client made from an activity. The constructor builds it with a
 * purchase-update listener and pending one-time purchases enabled. start opens the service
 * connection only when billing is switched on in AppConfig, and end closes it.
 */
package vikas.guru.web2app.feature;

import android.app.Activity;

import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;

import kotlin.jvm.internal.Intrinsics;

import vikas.guru.web2app.config.AppConfig;

public final class BillingManager {
    private final BillingClient client;

    private static final void purchasesUpdated(BillingResult billingResult, List list) {
        Intrinsics.checkNotNullParameter(billingResult, "<unused var>");
    }

    public BillingManager(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The client is built once per manager and shared by start and end, so the same connection
        // is opened and closed.
        this.client = BillingClient.newBuilder(activity).setListener(BillingManager::purchasesUpdated).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    }

    public final void start() {
        // With billing off, no connection is attempted and the client stays disconnected.
        if (!AppConfig.INSTANCE.getBilling()) {
            return;
        }
        this.client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Intrinsics.checkNotNullParameter(result, "result");
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public final void end() {
        // Any exception thrown while closing is swallowed, so end never passes a failure to its
        // caller.
        try {
            this.client.endConnection();
        } catch (Exception unused) {
        }
    }
}
