// Stand-in for ML Kit (the builder of a logged input image's details).
package app.crypto;

public final class ImageLogDetailsBuilder {
    public ImageFormatType format;
    public ImageSourceType source;
    public int byteSize;
    public int height;
    public int width;
    public long durationMs;
    public int rotation;
}
