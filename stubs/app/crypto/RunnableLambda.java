// Stand-in for CameraX (one Runnable for two callbacks, chosen by kind): 8 -> QrScannerActivity.dispatchBindCamera once the provider future is
// done; 7 -> QrScannerActivity.dispatchResult with the scanned value.
package app.crypto;

import vikas.guru.web2app.feature.scanner.QrScannerActivity;

public final class RunnableLambda implements Runnable {
    private final Object first;
    private final int kind;
    private final Object second;

    public RunnableLambda(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 8) {
            QrScannerActivity.dispatchBindCamera((ListenerFuture) first, (QrScannerActivity) second);
        } else {
            QrScannerActivity.dispatchResult((QrScannerActivity) first, (String) second);
        }
    }
}
