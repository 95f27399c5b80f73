// Stand-in for ML Kit barcode scanning (its native barcode detector): decodes with ZXing and reports each barcode in
// ML Kit's format numbering with its raw value; an image without a code gives an empty list.
package app.crypto;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeEngine {
    private static final Map<BarcodeFormat, Integer> ML_KIT_FORMATS = new EnumMap<>(BarcodeFormat.class);
    static {
        ML_KIT_FORMATS.put(BarcodeFormat.CODE_128, 1);
        ML_KIT_FORMATS.put(BarcodeFormat.CODE_39, 2);
        ML_KIT_FORMATS.put(BarcodeFormat.CODE_93, 4);
        ML_KIT_FORMATS.put(BarcodeFormat.CODABAR, 8);
        ML_KIT_FORMATS.put(BarcodeFormat.DATA_MATRIX, 16);
        ML_KIT_FORMATS.put(BarcodeFormat.EAN_13, 32);
        ML_KIT_FORMATS.put(BarcodeFormat.EAN_8, 64);
        ML_KIT_FORMATS.put(BarcodeFormat.ITF, 128);
        ML_KIT_FORMATS.put(BarcodeFormat.QR_CODE, 256);
        ML_KIT_FORMATS.put(BarcodeFormat.UPC_A, 512);
        ML_KIT_FORMATS.put(BarcodeFormat.UPC_E, 1024);
        ML_KIT_FORMATS.put(BarcodeFormat.PDF_417, 2048);
        ML_KIT_FORMATS.put(BarcodeFormat.AZTEC, 4096);
    }

    public List<DetectedBarcode> detect(ScanImage image) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Every mapped format is always tried, unlike ML Kit, whose scanner options can narrow the
        // formats searched.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, ML_KIT_FORMATS.keySet());
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(image.luminance())), hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        List<DetectedBarcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(new DetectedBarcode(ML_KIT_FORMATS.get(result.getBarcodeFormat()), result.getText()));
        }
        return barcodes;
    }
}
