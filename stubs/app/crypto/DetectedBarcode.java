// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode.common.Barcode and its source).
package app.crypto;

public final class DetectedBarcode {
    public final Source source;

    DetectedBarcode(int format, String rawValue) {
        this.source = new Source(format, rawValue);
    }

    public static final class Source {
        private final int format;
        private final String rawValue;

        Source(int format, String rawValue) {
            this.format = format;
            this.rawValue = rawValue;
        }

        public int getFormat() {
            return format;
        }

        public String getRawValue() {
            return rawValue;
        }
    }
}
