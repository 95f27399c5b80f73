// Stand-in for ML Kit barcode scanning (BarcodeScannerOptions); the only options used are the defaults: all formats.
package app.crypto;

public final class ScannerOptions {}
