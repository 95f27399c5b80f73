/*
 * Drives QrScannerActivity under Robolectric with a camera picture taken from a PNG file named by
 * the web2app.camera.picture system property. Each test renders a QR or Code 128 matrix into that
 * file and launches the activity with a scan mode or callback extra and a granted or denied camera
 * permission. It then steps frames so the camera executor analyses pictures and the main looper
 * runs the results. The checks cover the permission flow, the toast and result intent, the
 * companion's pending result, the TwaMessageBridge callback, filtering by mode, closing and
 * executor shutdown. The Before and After hooks clear the companion's result and the property, so
 * one test's scan or picture does not reach the next.
 */
package vikas.guru.web2app.feature.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import app.crypto.ImageFrame;

import vikas.guru.web2app.feature.bridge.TwaMessageBridge;

@RunWith(RobolectricTestRunner.class)
public class QrScannerActivityTest {
    private static final String URL = "https://example.com/page?id=42";
    private static final String CODE128 = "W2A-12345";

    /**
     * Each test's PNG is written to a fresh folder that is deleted after the test.
     */
    @Rule public final TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void noResult() {
        // The scan result lives in the companion object, which outlives each activity, so any
        // leftover result is consumed first.
        QrScannerActivity.Companion.consumeResult();
    }

    @After
    public void noPicture() {
        System.clearProperty("web2app.camera.picture");
    }

    /** Puts the code in front of the camera: a PNG file named by the camera stand-in's setting. */
    private void showCamera(BitMatrix code) throws Exception {
        // Each matrix cell becomes one pixel, black where set and white elsewhere.
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = tmp.newFile();
        ImageIO.write(image, "png", file);
        // Tests call this before launching, so the camera picks up the file once it starts.
        System.setProperty("web2app.camera.picture", file.getPath());
    }

    private static BitMatrix qr() throws Exception {
        // Encodes URL as a 300 by 300 pixel QR code.
        return new QRCodeWriter().encode(URL, BarcodeFormat.QR_CODE, 300, 300);
    }

    private static BitMatrix code128() throws Exception {
        // Encodes CODE128 as a 400 by 120 pixel Code 128 barcode.
        return new Code128Writer().encode(CODE128, BarcodeFormat.CODE_128, 400, 120);
    }

    private static ActivityController<QrScannerActivity> launch(String mode, boolean cameraAllowed) {
        // Tests pass "all", "qr" or "barcode" as the mode.
        return launch(new Intent().putExtra(QrScannerActivity.EXTRA_SCAN_MODE, mode), cameraAllowed);
    }

    private static ActivityController<QrScannerActivity> launch(Intent intent, boolean cameraAllowed) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission state is fixed before setup, because the tests expect the activity either
        // to start the camera or to request CAMERA during launch.
        if (cameraAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        // The class is set on the intent here, so callers can pass bare intents.
        return Robolectric.buildActivity(QrScannerActivity.class, intent.setClass(app, QrScannerActivity.class)).setup();
    }

    private static ExecutorService cameraExecutor(QrScannerActivity activity) throws Exception {
        // The executor field is private, so reflection is used to wait on it and to check its
        // shutdown.
        Field field = QrScannerActivity.class.getDeclaredField("cameraExecutor");
        field.setAccessible(true);
        return (ExecutorService) field.get(activity);
    }

    /** Lets the camera take frames (one per 100 ms) and waits until each is analyzed and its callbacks have run. */
    private static void frames(QrScannerActivity activity, int count) throws Exception {
        ExecutorService camera = cameraExecutor(activity);
        for (int i = 0; i < count; i++) {
            // Advancing the main clock by 100 ms lets the next frame be taken. Waiting on an empty
            // task then gives the analysis queued before it time to finish, within 10 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            camera.submit(() -> {}).get(10, TimeUnit.SECONDS);
            // Runs main-thread work posted by the analysis, such as the toast, the result and
            // finish.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ViewGroup root(Activity activity) {
        // The content view's first child is the activity's root layout. Tests pick its children by
        // position: 0 is the preview and 3 is the close button.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void cameraPermissionDeniedFinishesAndGrantedStartsTheCamera() throws Exception {
        showCamera(qr());
        // With CAMERA denied at launch, the activity requests the permission instead of starting
        // the camera.
        QrScannerActivity denied = launch("all", false).get();
        PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // Answering the request with a denial must show a toast and finish.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission required for QR scanning", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        // This launch is also denied, so a request is pending. Answering it with a grant must
        // start the camera.
        QrScannerActivity granted = launch("all", false).get();
        ImageView preview = (ImageView) root(granted).getChildAt(0);
        assertNull(preview.getDrawable());
        request = shadowOf(granted).getLastRequestedPermission();
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(preview.getDrawable()); // the camera's picture is on the preview
        assertFalse(granted.isFinishing());
    }

    @Test
    public void scannedQrCodeIsToastedReturnedAndStoredOnce() throws Exception {
        showCamera(qr());
        String[] page = new String[1];
        // The callback is registered under "q1", which the cb extra names, so the scan result is
        // delivered to this lambda.
        TwaMessageBridge.INSTANCE.register("q1", value -> page[0] = value);
        QrScannerActivity activity = launch(new Intent().putExtra("cb", "q1"), true).get();
        // Three frames are stepped, and the first decoded frame ends the scan.
        frames(activity, 3);

        assertEquals(URL, page[0]); // the page's callback from web2app://scanqr?cb=q1
        assertEquals("Scanned: " + URL, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(URL, shadowOf(activity).getResultIntent().getStringExtra(QrScannerActivity.EXTRA_RESULT));
        // The result stays pending in the companion until consumeResult returns it once. Later
        // calls return null.
        assertTrue(QrScannerActivity.Companion.getResultPending());
        assertEquals(URL, QrScannerActivity.Companion.getLastResult());
        assertEquals(URL, QrScannerActivity.Companion.consumeResult());
        assertNull(QrScannerActivity.Companion.consumeResult());
        assertFalse(QrScannerActivity.Companion.getResultPending());

        // Later frames are closed without being read or scanned again.
        frames(activity, 3);
        // Three more frames leave the toast count at one, so the code is not reported twice.
        assertEquals(1, ShadowToast.shownToastCount());
        boolean[] readAndClosed = new boolean[2];
        // This ImageFrame records which methods are called. The dispatch must close it without
        // reading the image once a result exists.
        QrScannerActivity.dispatchAnalyze(activity, new ImageFrame(null, 0, null) {
            @Override public Image getImage() { readAndClosed[0] = true; return null; }
            @Override public void close() { readAndClosed[1] = true; }
        });
        assertArrayEquals(new boolean[] {false, true}, readAndClosed);
    }

    @Test
    public void qrModeIgnoresBarcodesAndBarcodeModeIgnoresQrCodes() throws Exception {
        showCamera(code128());
        QrScannerActivity qrMode = launch("qr", true).get();
        // In "qr" mode the Code 128 barcode gives no result and the activity stays open.
        frames(qrMode, 3);
        assertFalse(qrMode.isFinishing());
        assertNull(QrScannerActivity.Companion.getLastResult());

        QrScannerActivity barcodeMode = launch("barcode", true).get();
        frames(barcodeMode, 3);
        // In "barcode" mode the same picture decodes to CODE128.
        assertEquals(CODE128, QrScannerActivity.Companion.consumeResult());

        // With a QR code in view, barcode mode must give no result.
        showCamera(qr());
        QrScannerActivity barcodeModeOnQr = launch("barcode", true).get();
        frames(barcodeModeOnQr, 3);
        assertFalse(barcodeModeOnQr.isFinishing());
        assertNull(QrScannerActivity.Companion.getLastResult());
    }

    @Test
    public void closeButtonFinishesAndDestroyShutsTheCameraExecutorDown() throws Exception {
        ActivityController<QrScannerActivity> controller = launch("all", true);
        QrScannerActivity activity = controller.get();
        ((ImageButton) root(activity).getChildAt(3)).performClick();
        assertTrue(activity.isFinishing());

        ExecutorService camera = cameraExecutor(activity);
        assertFalse(camera.isShutdown());
        // Pausing, stopping and destroying must shut the camera executor down with the activity.
        controller.pause().stop().destroy();
        assertTrue(camera.isShutdown());
    }
}
