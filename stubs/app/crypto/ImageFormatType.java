// Stand-in for ML Kit (the logged image formats).
package app.crypto;

public enum ImageFormatType {
    UNKNOWN_FORMAT, NV21, NV16, YV12, YUV_420_888, BITMAP
}
