package vikas.guru.web2app.feature;

import android.app.Activity;

import java.util.List;

import app.crypto.BillingClient;
import app.crypto.BillingClientBuilder;
import app.crypto.BillingClientImpl;
import app.crypto.BillingClientImplV2;
import app.crypto.BillingClientStateListener;
import app.crypto.BillingResult;
import app.crypto.Intrinsics;
import app.crypto.PendingPurchasesConfig;
import app.crypto.PurchasesListener;

import vikas.guru.web2app.config.AppConfig;

public final class BillingManager {
    private final BillingClient client;

    private static final void purchasesUpdated(BillingResult billingResult, List list) {
        Intrinsics.checkNotNullParameter(billingResult, "<unused var>");
    }

    public BillingManager(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        BillingClientBuilder builder = new BillingClientBuilder(activity);
        builder.purchasesListener = new PurchasesListener(1);
        builder.pendingPurchases = new PendingPurchasesConfig(10);
        if (builder.purchasesListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (builder.pendingPurchases == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        PendingPurchasesConfig pendingPurchasesConfig = builder.pendingPurchases;
        pendingPurchasesConfig.getClass();
        this.client = builder.hasV2Support() ? builder.purchasesListener != null ? new BillingClientImplV2(activity, (PurchasesListener) builder.purchasesListener) : new BillingClientImplV2(activity, 0) : builder.purchasesListener != null ? new BillingClientImpl(activity, (PurchasesListener) builder.purchasesListener) : new BillingClientImpl(activity, 0);
    }

    public final void start() {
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
        try {
            this.client.endConnection();
        } catch (Exception unused) {
        }
    }
}
