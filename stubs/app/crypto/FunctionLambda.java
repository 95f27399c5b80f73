// Stand-in for ML Kit barcode scanning (a Function1, kind 3): the barcode list ->
// QrScannerActivity.dispatchBarcodes.
package app.crypto;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import vikas.guru.web2app.feature.scanner.QrScannerActivity;

public final class FunctionLambda implements Function1<Object, Unit> {
    private final QrScannerActivity activity;

    public FunctionLambda(int kind, QrScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object barcodes) {
        return QrScannerActivity.dispatchBarcodes(activity, (List) barcodes);
    }
}
