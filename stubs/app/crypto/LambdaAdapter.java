// Stand-in for CameraX / ML Kit / gms Tasks (one class for several callbacks, chosen by kind): 21 Function -> the wrapped function; 24 analyzer ->
// QrScannerActivity.dispatchAnalyze; 16 analyzer -> the wrapped analyzer; 22 OnSuccessListener ->
// QrScannerActivity.dispatchSuccess; 23 OnCompleteListener -> QrScannerActivity.dispatchScanComplete (closes the frame).
package app.crypto;

import java.util.function.Function;

import vikas.guru.web2app.feature.scanner.QrScannerActivity;

public final class LambdaAdapter implements Function<Object, Object> {
    private final int kind;
    private final Object captured;

    public LambdaAdapter(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(Object input) {
        switch (kind) {
            case 16:
                return ((LambdaAdapter) captured).apply(input);
            case 21:
                return ((Function<Object, Object>) captured).apply(input);
            case 22:
                QrScannerActivity.dispatchSuccess((FunctionLambda) captured, input);
                return null;
            case 23:
                QrScannerActivity.dispatchScanComplete((ImageFrame) captured, (CompletedTask) input);
                return null;
            default:
                QrScannerActivity.dispatchAnalyze((QrScannerActivity) captured, (ImageInput) input);
                return null;
        }
    }
}
