/*
 * Robolectric tests that drive QRScannerActivity through a simulated camera setup. setUp grants
 * the camera permission, registers a back and a front camera, and creates a SlitteActivity for the
 * colour tests. The two shadows give the capture session a main-looper handler and hand out frames
 * built here as YUV planes holding a QR code. Each test starts the scanner, feeds it a frame or a
 * close event, idles the loopers and checks the result code and result text. The checks use the
 * private fields mCameraDevice, mImageReader, mBackgroundHandler and mCameraDeviceStateCallback,
 * read by reflection.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.qrscanner.QRScannerActivity.INTENT_QR_CODE_RESULT;
import static com.Renrivo.android.slitte.qrscanner.QRScannerActivity.REQUEST_IMAGE_CAPTURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scanner with a test-side camera: two cameras in the CameraManager, a SurfaceTexture for the
 * preview, a capture session on the main looper and frames of the test's own QR codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {QRScannerActivityTest.SessionCamera.class, QRScannerActivityTest.FrameImageReader.class})
public class QRScannerActivityTest {
    // Written on the test thread and read when the reader acquires an image; volatile makes the
    // handoff visible across threads.
    static volatile Image nextFrame;
    // Created in setUp so a test can show a location on it before starting the scanner.
    SlitteActivity slitte;

    /** Robolectric's camera posts the configured session to the handler, which may be null. */
    @Implements(CameraDeviceImpl.class)
    public static class SessionCamera extends ShadowCameraDeviceImpl {
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) throws android.hardware.camera2.CameraAccessException {
            // Substitutes a main-looper handler when none is passed, so the session callback runs
            // when the test idles the main looper.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
        }
    }

    /** Robolectric's images have no planes: the reader hands out the test's frame. */
    @Implements(ImageReader.class)
    public static class FrameImageReader extends ShadowImageReader {
        @Implementation
        protected Image acquireNextImage() {
            Image frame = nextFrame;
            // Each frame is handed out only once; until the next deliver, the reader returns null.
            nextFrame = null;
            return frame;
        }
    }

    /** The app variant in which isMyChaynsApp() is true. */
    public static class MyChaynsApp extends SlitteApp {
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Wraps the real resources so that only getBoolean is changed.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    // The variant flag reads true, and every other id keeps its real value.
                    return id == R.bool.is_my_chayns_app || super.getBoolean(id);
                }
            };
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted in advance so the scanner opens the camera without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Camera "0" faces back and "1" faces front; the tests expect "0" by default and "1" when
        // the front camera is requested.
        addCamera("0", CameraMetadata.LENS_FACING_BACK);
        addCamera("1", CameraMetadata.LENS_FACING_FRONT);
        slitte = Robolectric.buildActivity(SlitteActivity.class).create().get();
    }

    private static void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        // Offers two YUV_420_888 sizes for the scanner to choose from.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080)).build());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }

    /** Starts the scanner and gives its preview a surface, which opens the camera. */
    private static QRScannerActivity start(Intent intent) {
        return start(Robolectric.buildActivity(QRScannerActivity.class, intent));
    }

    private static QRScannerActivity start(ActivityController<QRScannerActivity> controller) {
        // setup drives the activity through create, start and resume until it is visible.
        QRScannerActivity activity = controller.setup().get();
        TextureView preview = activity.findViewById(R.id.tvCameraPreview);
        // Gives the TextureView a surface and fires its listener with a 1080x1920 size, then idles
        // the main looper so the posted camera open and session callbacks finish.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A camera frame (NV21 planes) showing the text as a QR code, or nothing when it is null. */
    private static Image frame(String text, int width, int height) throws Exception {
        byte[] y = new byte[width * height];
        // The whole luma plane starts white, so a null text gives a frame with no code.
        Arrays.fill(y, (byte) 255);
        if (text != null) {
            // The code is drawn as a height-by-height square in the top-left corner; for a
            // 1024x768 frame it fills columns 0 to 767 of every row.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < height; column++) {
                    // Dark modules become 0, and light modules keep the white background.
                    y[row * width + column] = code.get(column, row) ? 0 : y[row * width + column];
                }
            }
        }
        // The chroma buffer is half the luma size, filled with the neutral value 128; at 1024x768
        // that is 393216 bytes.
        byte[] chroma = new byte[width * height / 2];
        Arrays.fill(chroma, (byte) 128);
        // Both chroma planes share one buffer with a pixel stride of 2, which is the interleaved
        // layout of NV21.
        Image.Plane[] planes = {plane(y, width, 1), plane(chroma, width, 2), plane(chroma, width, 2)};
        return new Image() {
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public long getTimestamp() {
                return 0;
            }

            public int getTransform() {
                return 0;
            }

            public int getScalingMode() {
                return 0;
            }

            public Image.Plane[] getPlanes() {
                return planes;
            }

            // close does nothing, so the same frame object stays readable after the scanner closes
            // it.
            public void close() {
            }
        };
    }

    private static Image.Plane plane(byte[] data, int rowStride, int pixelStride) {
        return new Image.Plane() {
            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                return pixelStride;
            }

            public ByteBuffer getBuffer() {
                // Each call wraps the array again, so every reader starts at position 0.
                return ByteBuffer.wrap(data);
            }
        };
    }

    /** Hands a frame to the camera's image reader and waits until the scanner has handled it. */
    private static void deliver(QRScannerActivity activity, Image frame) {
        // The frame is set before the signal, because the reader shadow takes it when the image is
        // acquired.
        nextFrame = frame;
        ImageReader reader = ReflectionHelpers.getField(activity, "mImageReader");
        Surface surface = reader.getSurface();
        // Locking the reader's surface and posting the canvas signals a new image to the reader.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        Handler background = ReflectionHelpers.getField(activity, "mBackgroundHandler");
        // Idling the background looper runs the scan before this method returns.
        shadowOf(background.getLooper()).idle();
    }

    private static void assertResult(QRScannerActivity activity, String text) {
        // Idles the main looper so the scanner's posted result and finish run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The scanner reports every outcome with REQUEST_IMAGE_CAPTURE as the result code; the
        // close paths carry an empty string.
        assertEquals(REQUEST_IMAGE_CAPTURE, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra(INTENT_QR_CODE_RESULT));
    }

    @Test
    public void aFrameWithACodeReturnsItsText() throws Exception {
        QRScannerActivity activity = start(new Intent());
        CameraDevice camera = ReflectionHelpers.getField(activity, "mCameraDevice");
        assertEquals("0", camera.getId());

        // A blank frame holds no code, so the scanner keeps running.
        deliver(activity, frame(null, 1024, 768));
        assertFalse(activity.isFinishing());

        deliver(activity, frame("https://example.com/scanned", 1024, 768));
        assertResult(activity, "https://example.com/scanned");
    }

    @Test
    public void pauseReleasesTheCameraAndResumeScansAgain() throws Exception {
        ActivityController<QRScannerActivity> controller = Robolectric.buildActivity(QRScannerActivity.class, new Intent());
        QRScannerActivity activity = start(controller);
        CameraDevice camera = ReflectionHelpers.getField(activity, "mCameraDevice");
        // Pausing and stopping must close the camera, which the shadow records in its closed
        // field.
        controller.pause().stop();
        assertTrue((Boolean) ReflectionHelpers.getField(Shadow.extract(camera), "closed"));

        // Restart and resume reopen the camera; deliver reads the activity's current fields, so it
        // reaches the new reader.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        deliver(activity, frame("https://example.com/again", 1024, 768));
        assertResult(activity, "https://example.com/again");
    }

    @Test
    public void closeButtonAndBackgroundSlideOutWithAnEmptyResult() {
        // The close button and the background overlay must both end the same way.
        for (int id : new int[]{R.id.btnClose, R.id.backgroundOverlay}) {
            QRScannerActivity activity = start(new Intent());
            activity.findViewById(id).performClick();
            View dialog = activity.findViewById(R.id.mainLayoutQR);
            // The first call starts the animation at time 0; the second, 10 s later, is past its
            // end, so the end handling runs and the scanner finishes.
            dialog.getAnimation().getTransformation(0, new Transformation());
            dialog.getAnimation().getTransformation(10_000, new Transformation());
            assertResult(activity, "");
        }
    }

    @Test
    public void autoCloseReturnsAnEmptyResultOnlyWhenSet() throws Exception {
        // 0 means no auto close; the scanner with 50 must finish on its own.
        QRScannerActivity none = start(new Intent().putExtra(QRScannerActivity.INTENT_EXTRA_AUTO_CLOSE, 0));
        QRScannerActivity timed = start(new Intent().putExtra(QRScannerActivity.INTENT_EXTRA_AUTO_CLOSE, 50));
        // Polls for up to about 2 s of real time, 100 times 20 ms.
        for (int i = 0; i < 100 && !timed.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertResult(timed, "");
        assertFalse(none.isFinishing());
    }

    @Test
    public void finishBroadcastReturnsAnEmptyResult() {
        QRScannerActivity activity = start(new Intent());
        // A broadcast with any other action leaves the scanner open.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ANOTHER_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BROADCAST_FINISH_CAMERA_ACTIVITY"));
        assertResult(activity, "");
    }

    @Test
    public void cameraErrorReturnsAnEmptyResult() {
        QRScannerActivity activity = start(new Intent());
        CameraDevice.StateCallback callback = ReflectionHelpers.getField(activity, "mCameraDeviceStateCallback");
        // Calls the device state callback directly with a device error, as a failing camera would.
        callback.onError(ReflectionHelpers.getField(activity, "mCameraDevice"), CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        assertResult(activity, "");
    }

    @Test
    public void dialogShowsTitleAndSubtitleAndUsesTheFrontCameraWhenAsked() {
        QRScannerActivity titled = start(new Intent().putExtra(QRScannerActivity.INTENT_EXTRA_DIALOG_TITLE, "Scan the code")
                .putExtra(QRScannerActivity.INTENT_EXTRA_DIALOG_SUBTITLE, "at the door")
                .putExtra(QRScannerActivity.INTENT_EXTRA_FRONT_CAMERA, true));
        assertEquals("Scan the code", ((TextView) titled.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("at the door", ((TextView) titled.findViewById(R.id.tvSubtitle)).getText().toString());
        assertEquals("1", ((CameraDevice) ReflectionHelpers.getField(titled, "mCameraDevice")).getId());

        // A title without a subtitle hides only the subtitle; the header row stays visible.
        QRScannerActivity noSubtitle = start(new Intent().putExtra(QRScannerActivity.INTENT_EXTRA_DIALOG_TITLE, "Scan"));
        assertEquals(View.GONE, noSubtitle.findViewById(R.id.tvSubtitle).getVisibility());
        assertEquals(View.VISIBLE, noSubtitle.findViewById(R.id.llHeaders).getVisibility());

        QRScannerActivity untitled = start(new Intent());
        // Without a title, the whole header row is hidden.
        assertEquals(View.GONE, untitled.findViewById(R.id.llHeaders).getVisibility());
    }

    private static int closeColour(QRScannerActivity activity) {
        // The close button's background is a GradientDrawable, and its colour state list's default
        // is compared.
        return ((GradientDrawable) activity.findViewById(R.id.btnClose).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void closeButtonTakesTheSiteColourWhenALocationIsShown() {
        // While no location is shown, the close button uses the app's main colour resource.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.app_main_color), closeColour(start(new Intent())));

        Map<String, Object> location = new HashMap<>();
        location.put("name", "Harbour");
        location.put("color", "#c62828");
        location.put("url", "https://example.com/h");
        // Showing a location makes the web view visible with the colour "#c62828", and the next
        // scanner is expected to use that colour.
        slitte.showLocation(location);
        assertEquals(Color.parseColor("#c62828"), closeColour(start(new Intent())));
    }

    @Test
    @Config(application = MyChaynsApp.class)
    public void closeButtonTakesTheAppColourInTheMyChaynsVariant() {
        // Under the variant application the flag reads true, and the close button takes the
        // variant's own colour resource.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.chayn_app_main_color), closeColour(start(new Intent())));
    }
}
