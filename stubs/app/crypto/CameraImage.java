// Stand-in for CameraX (a camera frame as android.media.Image): the picture as YUV_420_888, full-range BT.601,
// Y plane one byte per pixel, U and V planes subsampled 2x2 from the top-left pixel of each block.
package app.crypto;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.SystemClock;

import java.nio.ByteBuffer;

final class CameraImage extends Image {
    private final int width;
    private final int height;
    private final long timestamp = SystemClock.elapsedRealtimeNanos();
    private final Plane[] planes;
    private volatile boolean closed;

    CameraImage(Bitmap picture) {
        width = picture.getWidth();
        height = picture.getHeight();
        int[] argb = new int[width * height];
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        int chromaWidth = (width + 1) / 2;
        byte[] y = new byte[width * height];
        byte[] u = new byte[chromaWidth * ((height + 1) / 2)];
        byte[] v = new byte[u.length];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = argb[row * width + col];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                y[row * width + col] = (byte) ((77 * r + 150 * g + 29 * b + 128) >> 8);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int i = (row / 2) * chromaWidth + col / 2;
                    u[i] = (byte) (((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128);
                    v[i] = (byte) (((128 * r - 107 * g - 21 * b + 128) >> 8) + 128);
                }
            }
        }
        planes = new Plane[] {new BytePlane(y, width), new BytePlane(u, chromaWidth), new BytePlane(v, chromaWidth)};
    }

    @Override public int getFormat() { return ImageFormat.YUV_420_888; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public long getTimestamp() { return timestamp; }
    @Override public int getTransform() { return 0; }
    @Override public int getScalingMode() { return 0; }

    @Override
    public Plane[] getPlanes() {
        if (closed) {
            throw new IllegalStateException("Image is already closed");
        }
        return planes;
    }

    /**
     * Only getPlanes checks closed: the size getters and the plane buffers keep working after
     * close, unlike a platform Image, whose getters throw IllegalStateException once closed.
     */
    @Override
    public void close() {
        closed = true;
    }

    private static final class BytePlane extends Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        BytePlane(byte[] data, int rowStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return 1; }
        @Override public ByteBuffer getBuffer() { return buffer; }
    }
}
