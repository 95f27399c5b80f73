// Stand-in for ML Kit barcode scanning (BarcodeScannerImpl, whose class the real library names zzh): runs the detector on
// its executor and answers with a Task of the barcode list.
package com.google.mlkit.vision.barcode.internal;

import java.util.concurrent.Executor;

import app.crypto.BarcodeEngine;
import app.crypto.MlKitLogger;
import app.crypto.ScanImage;
import app.crypto.ScannerOptions;
import app.crypto.TaskHandle;

public final class zzh {
    public static final ScannerOptions k0 = new ScannerOptions();

    private final BarcodeEngine engine;
    private final Executor executor;

    public zzh(BarcodeEngine engine, Executor executor, MlKitLogger logger) {
        this.engine = engine;
        this.executor = executor;
    }

    public TaskHandle g(ScanImage image) {
        return TaskHandle.run(executor, () -> engine.detect(image));
    }
}
