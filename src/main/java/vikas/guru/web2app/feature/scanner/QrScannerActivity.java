/*
 * Runs a full-screen camera screen that reads QR codes and other barcodes, keeps the first
 * accepted value, and closes. onCreate reads the scan mode, builds the views in code, and either
 * starts the camera or asks for camera permission, whose answer comes back through
 * onRequestPermissionsResult. startCamera chains a shared CameraX initialization future to a
 * listener on the main executor, and bindCamera attaches a preview plus a frame analyzer that runs
 * on a single-thread executor. analyzeImage turns each frame into a scanner input and starts a
 * scan task, and onBarcodesDetected accepts the first value that matches the mode. That value goes
 * into the static lastResult and resultPending fields, which Companion reads and clears, before
 * onResultScanned reports it and finishes the activity.
 */
package vikas.guru.web2app.feature.scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.mlkit.vision.barcode.internal.zzh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.crypto.AnalysisBuilder;
import app.crypto.AnalysisSettings;
import app.crypto.AsyncLambda;
import app.crypto.BackgroundExecutor;
import app.crypto.BarcodeEngine;
import app.crypto.BarcodeScannerFactory;
import androidx.appcompat.app.AppCompatActivity;
import app.crypto.CameraBackend;
import app.crypto.CameraChooser;
import app.crypto.CameraUseCase;
import app.crypto.CameraXInstance;
import app.crypto.Checks;
import app.crypto.CompletedTask;
import app.crypto.CompleterFuture;
import app.crypto.ComponentContext;
import app.crypto.ConfigSnapshot;
import app.crypto.ConfigValidator;
import androidx.core.app.ActivityCompat;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.crypto.DetectedBarcode;
import app.crypto.ExceptionLambda;
import app.crypto.FrameAnalysis;
import app.crypto.FunctionLambda;
import app.crypto.FutureAdapter;
import app.crypto.FutureUtils;
import app.crypto.ImageFormatType;
import app.crypto.ImageFrame;
import app.crypto.ImageInput;
import app.crypto.ImageLogDetails;
import app.crypto.ImageLogDetailsBuilder;
import app.crypto.ImageSourceType;
import app.crypto.InitLambda;
import app.crypto.InlineExecutor;
import app.crypto.InlineExecutors;
import app.crypto.LambdaAdapter;
import app.crypto.ListenerFuture;
import app.crypto.LogEvent;
import app.crypto.LogEventBuilder;
import app.crypto.LogEventName;
import app.crypto.LogEventTask;
import app.crypto.LoggerOptions;
import app.crypto.MainThreadExecutor;
import app.crypto.MainThreadExecutors;
import app.crypto.MlKitLogger;
import app.crypto.MlKitLoggerRegistry;
import app.crypto.ModuleAvailability;
import app.crypto.OptionKey;
import app.crypto.OptionStore;
import app.crypto.PreviewBuilder;
import app.crypto.PreviewSettings;
import app.crypto.PreviewUseCase;
import app.crypto.PreviewView;
import app.crypto.ProviderLambda;
import app.crypto.RunnableLambda;
import app.crypto.ScanImage;
import app.crypto.ScanLogger;
import app.crypto.ScanLoggerRegistry;
import app.crypto.ScannerOptions;
import app.crypto.SharedCameraProvider;
import kotlin.jvm.functions.Function1;
import app.crypto.TaskHandle;
import app.crypto.ThreadChecks;
import app.crypto.TraceNames;
import app.crypto.TransformedFuture;
import kotlin.Unit;
import app.crypto.ValueFuture;
import app.crypto.VersionRegistry;

import vikas.guru.web2app.R;
import vikas.guru.web2app.feature.bridge.TwaMessageBridge;

/**
 * QR & Barcode scanner using CameraX + ML Kit Barcode Scanning.
 * Intent extra "scan_mode": "qr" | "barcode" | "all" (default)
 *
 * Scanned value is:
 *   - toasted to the user
 *   - stored in QrScannerActivity.lastResult
 *   - delivered to the page's callback named by the intent extra "cb", when there is one
 */
public final class QrScannerActivity extends AppCompatActivity {

    public static final String EXTRA_SCAN_MODE = "scan_mode"; // "qr" | "barcode" | "all"
    /**
     * Key under which onResultScanned puts the scanned value into the activity's own intent before
     * passing that intent to setResult.
     */
    public static final String EXTRA_RESULT    = "qr_result";

    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult ignores answers
     * carrying any other code.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final String TAG = "QrScanner";

    // Set by this activity; consumed via Companion.consumeResult()
    private static volatile String lastResult = null;
    // Flag: true from the moment a scan result is captured until it is consumed
    private static volatile boolean resultPending = false;

    /**
     * Gives callers outside the activity access to the static result fields; the null marker
     * constructor simply delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Read by bindCamera for its surface provider, so buildUI must run before the camera is bound.
     */
    private PreviewView cameraPreview;
    private View overlay;
    private TextView statusText;
    private ImageButton closeButton;
    /**
     * Single thread on which the frame analyzer is installed; created in onCreate before any
     * binding and shut down in onDestroy.
     */
    private ExecutorService cameraExecutor;
    /**
     * Only "qr" and "barcode" restrict formats in onBarcodesDetected; any other string accepts
     * every detection.
     */
    private String scanMode = "all";
    /**
     * Set once a value is accepted; after that analyzeImage closes frames unscanned and
     * onBarcodesDetected stops looping.
     */
    private boolean processed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch without the extra yields null, which the next line replaces with "all".
        scanMode = getIntent().getStringExtra(EXTRA_SCAN_MODE);
        if (scanMode == null) scanMode = "all";

        buildUI();
        // Created before startCamera can run because bindCamera reads this field when installing
        // the analyzer.
        cameraExecutor = Executors.newSingleThreadExecutor();

        // With permission already granted the camera starts at once; otherwise startCamera waits
        // for the permission callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private void buildUI() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Camera preview (full screen)
        cameraPreview = new PreviewView(this);
        cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(cameraPreview);

        // Scan frame overlay
        overlay = new View(this);
        overlay.setBackground(getDrawable(R.drawable.qr_overlay));
        // Converts 250 dp to pixels for a square scan frame, for example 750 px at density 3.0.
        int size = (int) (250 * overlay.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams overlayLp = new FrameLayout.LayoutParams(size, size);
        overlayLp.gravity = android.view.Gravity.CENTER;
        // The 48 dp top margin pushes the centered frame slightly down from the true center.
        overlayLp.setMargins(0, (int) (48 * overlay.getResources().getDisplayMetrics().density), 0, 0);
        overlay.setLayoutParams(overlayLp);
        root.addView(overlay);

        // Status text at bottom
        statusText = new TextView(this);
        statusText.setText("Point camera at QR code");
        statusText.setTextColor(Color.WHITE);
        statusText.setTextSize(15);
        statusText.setGravity(android.view.Gravity.CENTER);
        FrameLayout.LayoutParams statusLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusLp.gravity = android.view.Gravity.BOTTOM;
        // Keeps the hint 100 dp above the bottom edge so it stays clear of the scan frame.
        statusLp.bottomMargin = (int) (100 * statusText.getResources().getDisplayMetrics().density);
        statusText.setLayoutParams(statusLp);
        root.addView(statusText);

        // Close button, top-left
        ImageButton closeBtn = new ImageButton(this);
        closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setColorFilter(Color.WHITE);
        // Close button is a 48 dp square, inset 16 dp from the start edge and 48 dp from the top.
        int closeSz = (int) (48 * closeBtn.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(closeSz, closeSz);
        closeLp.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
        closeLp.setMargins(
                (int)(16 * closeBtn.getResources().getDisplayMetrics().density),
                (int)(48 * closeBtn.getResources().getDisplayMetrics().density),
                0, 0);
        closeBtn.setLayoutParams(closeLp);
        // Finishing here never calls setResult, so the caller gets the activity's default canceled
        // result and lastResult stays unchanged.
        closeBtn.setOnClickListener(v -> finish());
        closeButton = closeBtn;
        root.addView(closeBtn);

        setContentView(root);
    }

    /**
     * Has the same effect as the inline listener set in buildUI: the activity finishes with no
     * result.
     */
    private static final void onCloseClick(QrScannerActivity activity, View view) {
        activity.finish();
    }

    /**
     * These public static methods only forward to the private handlers below, so code outside the
     * class can reach them.
     */
    public static Unit dispatchBarcodes(QrScannerActivity activity, List list) {
        return onBarcodesDetected(activity, list);
    }

    public static void dispatchScanComplete(ImageFrame image, CompletedTask task) {
        onScanComplete(image, task);
    }

    public static void dispatchCloseClick(QrScannerActivity activity, View view) {
        onCloseClick(activity, view);
    }

    public static void dispatchResult(QrScannerActivity activity, String value) {
        onResultScanned(activity, value);
    }

    public static void dispatchScanFailure(Exception e) {
        onScanFailed(e);
    }

    public static void dispatchAnalyze(QrScannerActivity activity, ImageInput image) {
        // The cast fails with ClassCastException if the input is not an ImageFrame.
        analyzeImage(activity, (ImageFrame) image);
    }

    public static void dispatchSuccess(FunctionLambda callback, Object result) {
        forwardSuccess(callback, result);
    }

    public static void dispatchBindCamera(ListenerFuture future, QrScannerActivity activity) {
        bindCamera(future, activity);
    }

    /**
     * Several activities may start cameras, so the init future is created at most once under the
     * provider lock and reused afterwards.
     */
    private void startCamera() {
        // Obtain the shared camera provider once CameraX has been initialized
        SharedCameraProvider sharedProvider = SharedCameraProvider.instance;
        CompleterFuture initFuture;
        synchronized (sharedProvider.lock) {
            initFuture = sharedProvider.initFuture;
            if (initFuture == null) {
                CameraXInstance cameraX = new CameraXInstance(this);
                initFuture = FutureAdapter.getFuture(new InitLambda(sharedProvider, 17, cameraX));
                sharedProvider.initFuture = initFuture;
            }
        }
        // The provider step is chained with an inline executor, and the final listener is posted
        // to the main executor; bindCamera calls checkMainThread before unbinding.
        ProviderLambda providerLambda = new ProviderLambda(1, this);
        LambdaAdapter transform = new LambdaAdapter(21, providerLambda);
        InlineExecutor inlineExecutor = InlineExecutors.instance();
        TransformedFuture providerFuture = FutureUtils.transformAsync(initFuture, new AsyncLambda(9, transform), inlineExecutor);
        providerFuture.addListener(new RunnableLambda(providerFuture, 8, this), ActivityCompat.getMainExecutor(this));
    }

    /**
     * Failures while binding, including one carried by the future, are caught below and rethrown
     * unchecked.
     */
    private static final void bindCamera(ValueFuture providerFuture, QrScannerActivity activity) {
        try {
            SharedCameraProvider cameraProvider = (SharedCameraProvider) providerFuture.get();
            PreviewBuilder previewBuilder = new PreviewBuilder(1);
            // The preview settings are snapshotted from the builder and validated before the use
            // case is built from them.
            PreviewSettings previewSettings = new PreviewSettings(ConfigSnapshot.from(previewBuilder.config));
            ConfigValidator.validate(previewSettings);
            PreviewUseCase preview = new PreviewUseCase(previewSettings);
            preview.surfaceExecutor = PreviewUseCase.DEFAULT_SURFACE_EXECUTOR;
            PreviewView cameraPreview = activity.cameraPreview;
            preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());
            AnalysisBuilder analysisBuilder = new AnalysisBuilder(1);
            OptionStore analysisConfig = analysisBuilder.config;
            OptionKey backpressureStrategy = AnalysisSettings.BACKPRESSURE_STRATEGY;
            // Local mode starts at 0 and changes only when the provider holds a CameraX instance
            // whose backend reports another value.
            int operatingMode = 0;
            analysisConfig.putOption(backpressureStrategy, 0);
            AnalysisSettings analysisSettings = new AnalysisSettings(ConfigSnapshot.from(analysisBuilder.config));
            ConfigValidator.validate(analysisSettings);
            FrameAnalysis analysis = new FrameAnalysis(analysisSettings);
            ExecutorService cameraExecutor = activity.cameraExecutor;
            LambdaAdapter analyzer = new LambdaAdapter(24, activity);
            // The analyzer is installed on the camera executor under analyzerLock; notifyActive is
            // called only when no analyzer was set before, so rebinding does not repeat it.
            synchronized (analysis.analyzerLock) {
                analysis.analyzerHolder.setAnalyzer(cameraExecutor, new LambdaAdapter(16, analyzer));
                if (analysis.analyzer == null) {
                    analysis.notifyActive();
                }
                analysis.analyzer = analyzer;
            }
            // Any earlier bindings are released first; each trace section is closed in a finally
            // block so begin and end stay paired even when a step throws.
            Trace.beginSection(TraceNames.truncate("CX:unbindAll"));
            try {
                ThreadChecks.checkMainThread();
                SharedCameraProvider.setOperatingMode(cameraProvider, 0);
                cameraProvider.cameraRepository.unbindAll();
            } finally {
                Trace.endSection();
            }
            CameraChooser backCamera = CameraChooser.DEFAULT_BACK_CAMERA;
            CameraUseCase[] useCases = {preview, analysis};
            Trace.beginSection(TraceNames.truncate("CX:bindToLifecycle"));
            try {
                CameraXInstance cameraX = cameraProvider.cameraX;
                if (cameraX != null) {
                    CameraBackend backend = cameraX.backend;
                    if (backend == null) {
                        throw new IllegalStateException("CameraX not initialized yet.");
                    }
                    operatingMode = backend.coordinator.operatingMode;
                }
                // Mode 2 is rejected with an exception rather than bound; otherwise the mode is
                // set to 1 and both use cases go to the back camera under this activity's
                // lifecycle.
                if (operatingMode == 2) {
                    throw new UnsupportedOperationException("bindToLifecycle for single camera is not supported in concurrent camera mode, call unbindAll() first");
                }
                SharedCameraProvider.setOperatingMode(cameraProvider, 1);
                cameraProvider.bindUseCases(activity, backCamera, useCases);
            } finally {
                Trace.endSection();
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws by itself, so this throw only satisfies Java's flow analysis
            // while letting checked exceptions pass unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each frame is closed exactly once: here when already processed or when there is no image, or
     * later by the task's completion listener once a scan has started.
     */
    private static final void analyzeImage(QrScannerActivity activity, ImageFrame imageProxy) {
        try {
            if (activity.processed) {
                imageProxy.close();
                return;
            }
            Image image = imageProxy.getImage();
            if (image != null) {
                int rotation = imageProxy.getFrameInfo().getRotationDegrees();
                long startTime = SystemClock.elapsedRealtime();
                // Build the input image for the scanner (JPEG or YUV_420_888)
                ScanImage.checkRotation(rotation);
                // Only JPEG and YUV_420_888 frames are accepted; other formats are rejected before
                // any buffer is read.
                Checks.checkArgument("Only JPEG and YUV_420_888 are supported now",
                        image.getFormat() == ImageFormat.JPEG || image.getFormat() == ImageFormat.YUV_420_888);
                Image.Plane[] planes = image.getPlanes();
                ScanImage scanImage;
                int byteSize;
                // JPEG path: the single plane is copied into a byte array, decoded to a Bitmap and
                // rotated, so the scanner gets an upright bitmap.
                if (image.getFormat() == ImageFormat.JPEG) {
                    byteSize = image.getPlanes()[0].getBuffer().limit();
                    Checks.checkArgument("Only JPEG is supported now", image.getFormat() == ImageFormat.JPEG);
                    Image.Plane[] jpegPlanes = image.getPlanes();
                    if (jpegPlanes == null || jpegPlanes.length != 1) {
                        throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
                    }
                    ByteBuffer buffer = jpegPlanes[0].getBuffer();
                    ((Buffer) buffer).rewind();
                    int remaining = buffer.remaining();
                    byte[] bytes = new byte[remaining];
                    buffer.get(bytes);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, remaining);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Bitmap rotated;
                    // At 0 degrees the bitmap is copied as is; otherwise, for example, 90 degrees
                    // turns a 640x480 bitmap into 480x640, with filtering on.
                    if (rotation == 0) {
                        rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    } else {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    }
                    scanImage = new ScanImage(rotated);
                } else {
                    // YUV path: every plane is rewound so the scanner reads each one from the
                    // start, and the Image itself is wrapped with the frame's rotation.
                    for (Image.Plane plane : planes) {
                        if (plane.getBuffer() != null) {
                            ((Buffer) plane.getBuffer()).rewind();
                        }
                    }
                    int width = image.getWidth();
                    int height = image.getHeight();
                    scanImage = new ScanImage(image, width, height, rotation);
                    // Size estimate is the first plane's limit times 3/2; a limit of 307200 gives
                    // 460800 bytes.
                    byteSize = image.getPlanes()[0].getBuffer().limit() * 3 / 2;
                }
                int format = image.getFormat();
                int height = image.getHeight();
                int width = image.getWidth();
                ScanLogger logger;
                // The scan logger is fetched under the registry class lock; both option bits are
                // set, so the value is 3 and the required-properties check passes.
                synchronized (ScanLoggerRegistry.class) {
                    byte flags = (byte) ((byte) 1 | 2);
                    if (flags != 3) {
                        StringBuilder builder = new StringBuilder();
                        if ((flags & 1) == 0) {
                            builder.append(" enableFirelog");
                        }
                        if ((flags & 2) == 0) {
                            builder.append(" firelogEventType");
                        }
                        String message = "Missing required properties:".concat(builder.toString());
                        throw new IllegalStateException(message);
                    }
                    logger = ScanLoggerRegistry.getLogger(new LoggerOptions());
                }
                // Measures only the time spent building the scanner input, starting from
                // startTime.
                long duration = SystemClock.elapsedRealtime() - startTime;
                LogEventName eventName = LogEventName.INPUT_IMAGE_CONSTRUCTION;
                TaskHandle versionTask = logger.versionTask;
                long now = SystemClock.elapsedRealtime();
                HashMap lastLogTimes = logger.lastLogTimes;
                // Image construction is logged at most once every 30 seconds
                if (lastLogTimes.get(eventName) == null || now - (Long) lastLogTimes.get(eventName) > TimeUnit.SECONDS.toMillis(30L)) {
                    lastLogTimes.put(eventName, now);
                    ImageLogDetailsBuilder detailsBuilder = new ImageLogDetailsBuilder();
                    // Maps the Android format to a log enum; JPEG (256) is none of the listed
                    // values and is logged as UNKNOWN_FORMAT.
                    detailsBuilder.format = format != -1
                            ? format != ImageFormat.YUV_420_888
                            ? format != ImageFormat.YV12
                            ? format != ImageFormat.NV16 ? format != ImageFormat.NV21 ? ImageFormatType.UNKNOWN_FORMAT : ImageFormatType.NV21 : ImageFormatType.NV16 : ImageFormatType.YV12
                            : ImageFormatType.YUV_420_888 : ImageFormatType.BITMAP;
                    detailsBuilder.source = ImageSourceType.ANDROID_MEDIA_IMAGE;
                    // Masking with 0x7fffffff clears the sign bit so logged values are never
                    // negative; -1 would become 2147483647.
                    detailsBuilder.byteSize = byteSize & 0x7fffffff;
                    detailsBuilder.height = height & 0x7fffffff;
                    detailsBuilder.width = width & 0x7fffffff;
                    detailsBuilder.durationMs = 0x7fffffffffffffffL & duration;
                    detailsBuilder.rotation = rotation & 0x7fffffff;
                    ImageLogDetails details = new ImageLogDetails(detailsBuilder);
                    LogEventBuilder eventBuilder = new LogEventBuilder();
                    eventBuilder.imageDetails = details;
                    LogEvent event = new LogEvent(eventBuilder);
                    // Uses the version task's result if it succeeded, otherwise looks the version
                    // up by the logger's library name.
                    String version = versionTask.isSuccessful() ? (String) versionTask.getResult() : VersionRegistry.shared.getVersion(logger.libraryName);
                    // The log event goes to the background executor, so the analyzer thread only
                    // queues it.
                    BackgroundExecutor.INSTANCE.execute(new LogEventTask(logger, event, version));
                }
                BarcodeScannerFactory factory = (BarcodeScannerFactory) ComponentContext.getInstance().get(BarcodeScannerFactory.class);
                ScannerOptions options = zzh.k0;
                BarcodeEngine engine = (BarcodeEngine) factory.detectors.getDetector(options);
                Executor executor = (Executor) factory.executorSelector.executorProvider.get();
                // The logger's library name depends on whether the scanning module is bundled or
                // provided separately.
                MlKitLogger mlKitLogger = MlKitLoggerRegistry.forLibrary(!ModuleAvailability.isBundled() ? "play-services-mlkit-barcode-scanning" : "barcode-scanning");
                TaskHandle task = new zzh(engine, executor, mlKitLogger).g(scanImage);
                FunctionLambda onBarcodes = new FunctionLambda(3, activity);
                LambdaAdapter successListener = new LambdaAdapter(22, onBarcodes);
                MainThreadExecutor mainThread = MainThreadExecutors.MAIN_THREAD;
                // Success and failure listeners run on the main thread; the completion listener
                // receives the frame, so the frame is closed only after the task finishes and the
                // YUV image wrapped by the scanner input stays valid until then.
                task.addSuccessListener(mainThread, successListener);
                task.addFailureListener(mainThread, new ExceptionLambda(10));
                task.addCompleteListener(new LambdaAdapter(23, imageProxy));
                // Returning here skips the immediate close below, which applies only to frames
                // without an Image.
                return;
            }
            imageProxy.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Walks the detections in order and accepts at most one value, stopping early if processed is
     * already set.
     */
    private static final Unit onBarcodesDetected(QrScannerActivity activity, List list) {
        for (DetectedBarcode barcode : (List<DetectedBarcode>) list) {
            if (activity.processed) {
                break;
            }
            // Filter by scan mode; format 256 is a QR code
            boolean qrOnly = activity.scanMode.equals("qr");
            int barcodeFormat = -1;
            // In "qr" mode, a format above 4096 or equal to 0 becomes -1, and anything but 256 is
            // skipped, so a detection with format 1 is ignored.
            if (qrOnly) {
                int format = barcode.source.getFormat();
                if (format > 4096 || format == 0) {
                    format = -1;
                }
                if (format != 256) {
                    continue;
                }
            }
            // In "barcode" mode only format 256 is skipped; formats outside the valid range stay
            // -1 and are accepted.
            if (activity.scanMode.equals("barcode")) {
                int format = barcode.source.getFormat();
                if (format <= 4096 && format != 0) {
                    barcodeFormat = format;
                }
                if (barcodeFormat == 256) {
                    continue;
                }
            }
            String value = barcode.source.getRawValue();
            // A detection without a raw value is skipped, and the loop tries the next one.
            if (value == null) {
                continue;
            }
            // Flags are set before posting to the UI thread so frames arriving in the meantime are
            // discarded, and the break keeps only this first value.
            activity.processed = true;
            lastResult = value;
            resultPending = true;
            activity.runOnUiThread(new RunnableLambda(activity, 7, value));
            break;
        }
        return Unit.INSTANCE;
    }

    /**
     * Shows the value, returns it in the launching intent with RESULT_OK, forwards it to the page
     * callback named by "cb" when that extra exists, then finishes.
     */
    private static final void onResultScanned(QrScannerActivity activity, String value) {
        Toast.makeText(activity, "Scanned: " + value, Toast.LENGTH_SHORT).show();
        activity.setResult(RESULT_OK, activity.getIntent().putExtra(EXTRA_RESULT, value));
        String cb = activity.getIntent().getStringExtra("cb");
        if (cb != null) {
            TwaMessageBridge.INSTANCE.deliverCallback(cb, value);
        }
        activity.finish();
    }

    private static final void forwardSuccess(Function1 callback, Object result) {
        callback.invoke(result);
    }

    /**
     * A failed scan is only logged; processed stays false, so later frames are still analyzed.
     */
    private static final void onScanFailed(Exception e) {
        Log.e(TAG, "Barcode scan failed", e);
    }

    /**
     * Releases the frame once its scan task has completed; any exception from close is rethrown
     * unchecked.
     */
    private static final void onScanComplete(ImageFrame image, CompletedTask task) {
        try {
            image.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onDestroy() {
        // shutdown stops the executor from taking new analyzer work but lets an already queued
        // task finish.
        if (cameraExecutor != null) cameraExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array, as happens when the prompt is cancelled, counts as denial:
            // the user is told and the activity closes.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Camera permission required for QR scanning", Toast.LENGTH_LONG).show();
                finish();
            } else {
                startCamera();
            }
        }
    }

    /**
     * Uses an unchecked generic cast so any Throwable, checked ones included, is thrown without
     * being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Clears the pending flag, returns the stored value and nulls it; after a scan of "ABC"
         * the first call returns "ABC" and a second returns null.
         */
        public final String consumeResult() {
            QrScannerActivity.resultPending = false;
            String r = getLastResult();
            QrScannerActivity.lastResult = null;
            return r;
        }

        /**
         * Reads the stored value without clearing it or the pending flag.
         */
        public final String getLastResult() {
            return QrScannerActivity.lastResult;
        }

        /**
         * True from acceptance in onBarcodesDetected until consumeResult runs.
         */
        public final boolean getResultPending() {
            return QrScannerActivity.resultPending;
        }

        private Companion() {}
    }
}
