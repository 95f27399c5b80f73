// Stand-in for gms Tasks (an OnFailureListener, kind 10): QrScannerActivity.dispatchScanFailure.
package app.crypto;

import vikas.guru.web2app.feature.scanner.QrScannerActivity;

public final class ExceptionLambda {
    public ExceptionLambda(int kind) {}

    public void onFailure(Exception e) {
        QrScannerActivity.dispatchScanFailure(e);
    }
}
