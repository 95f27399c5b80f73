// Stand-in for CameraX (androidx.camera.view.PreviewView): a view that is its own surface provider and shows the
// picture the preview use case hands it.
package app.crypto;

import android.content.Context;
import android.widget.ImageView;

public final class PreviewView extends ImageView {
    public PreviewView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public PreviewView getSurfaceProvider() {
        return this;
    }
}
