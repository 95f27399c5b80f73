// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.common.InputImage): a bitmap, or a live YUV_420_888
// media image, given to the scanner as ZXing luminance.
package app.crypto;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;

import java.nio.ByteBuffer;

public final class ScanImage {
    private final Bitmap bitmap;
    private final Image image;
    private final int width;
    private final int height;

    public ScanImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.image = null;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public ScanImage(Image image, int width, int height, int rotation) {
        checkRotation(rotation);
        this.bitmap = null;
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public static void checkRotation(int rotation) {
        Checks.checkArgument("Invalid rotation. Only 0, 90, 180, 270 are supported currently.",
                rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270);
    }

    /** Read when the scan runs, so a YUV image must still be open then. */
    LuminanceSource luminance() {
        if (bitmap != null) {
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            return new RGBLuminanceSource(width, height, argb);
        }
        Image.Plane luma = image.getPlanes()[0];
        ByteBuffer buffer = luma.getBuffer().duplicate();
        buffer.rewind();
        byte[] data = new byte[luma.getRowStride() * height];
        buffer.get(data, 0, Math.min(buffer.remaining(), data.length));
        return new PlanarYUVLuminanceSource(data, luma.getRowStride(), height, 0, 0, width, height, false);
    }
}
