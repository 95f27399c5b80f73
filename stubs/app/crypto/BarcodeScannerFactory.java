// Stand-in for ML Kit barcode scanning (its component: a detector per scanner options, and the executor the scanner
// runs on, here the calling thread).
package app.crypto;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public final class BarcodeScannerFactory {
    public final Detectors detectors = new Detectors();
    public final ExecutorSelector executorSelector = new ExecutorSelector();

    public static final class Detectors {
        private final Map<ScannerOptions, BarcodeEngine> engines = new HashMap<>();

        public synchronized Object getDetector(ScannerOptions options) {
            return engines.computeIfAbsent(options, o -> new BarcodeEngine());
        }
    }

    public static final class ExecutorSelector {
        public final Supplier<Executor> executorProvider = InlineExecutors::instance;
    }
}
