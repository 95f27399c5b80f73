// Stand-in for CameraX (androidx.camera.core.ImageProxy): one camera frame; closing it closes its image and frees the
// analysis for the next frame.
package app.crypto;

import android.media.Image;

public class ImageFrame implements ImageInput {
    private final Image image;
    private final int rotationDegrees;
    private final Runnable onClose;

    public ImageFrame(Image image, int rotationDegrees, Runnable onClose) {
        this.image = image;
        this.rotationDegrees = rotationDegrees;
        this.onClose = onClose;
    }

    public Image getImage() {
        return image;
    }

    public ImageFrame getFrameInfo() {
        return this;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    @Override
    public void close() {
        image.close();
        onClose.run();
    }
}
