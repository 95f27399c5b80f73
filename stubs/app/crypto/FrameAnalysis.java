// Stand-in for CameraX (androidx.camera.core.ImageAnalysis with STRATEGY_KEEP_ONLY_LATEST): once active with an
// analyzer, each camera frame becomes a YUV_420_888 ImageFrame handed to the analyzer on its executor; frames that come
// while the analyzer still holds an open one are dropped.
package app.crypto;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameAnalysis extends CameraUseCase {
    public final Object analyzerLock = new Object();
    public final AnalyzerHolder analyzerHolder = new AnalyzerHolder();
    public LambdaAdapter analyzer;
    private volatile boolean active;
    private final AtomicBoolean frameOpen = new AtomicBoolean();

    public FrameAnalysis(AnalysisSettings settings) {}

    public void notifyActive() {
        active = true;
    }

    @Override
    void onFrame(Bitmap picture) {
        AnalyzerHolder holder = analyzerHolder;
        if (!active || holder.analyzer == null || !frameOpen.compareAndSet(false, true)) {
            return;
        }
        ImageFrame frame = new ImageFrame(new CameraImage(picture), 0, () -> frameOpen.set(false));
        LambdaAdapter target = holder.analyzer;
        holder.executor.execute(() -> target.apply(frame));
    }

    public static final class AnalyzerHolder {
        volatile Executor executor;
        volatile LambdaAdapter analyzer;

        public void setAnalyzer(Executor executor, LambdaAdapter analyzer) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
    }
}
