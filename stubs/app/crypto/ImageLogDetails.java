// Stand-in for ML Kit (a logged input image's details).
package app.crypto;

public final class ImageLogDetails {
    private final String text;

    public ImageLogDetails(ImageLogDetailsBuilder b) {
        text = "image " + b.format + " from " + b.source + ", " + b.width + "x" + b.height + ", " + b.byteSize
                + " bytes, rotation " + b.rotation + ", built in " + b.durationMs + " ms";
    }

    @Override
    public String toString() {
        return text;
    }
}
