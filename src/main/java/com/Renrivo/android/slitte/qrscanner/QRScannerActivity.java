/*
 * Shows a bottom-sheet style dialog over a live camera preview, passes camera frames to a barcode
 * detector limited to QR codes, and returns the first decoded value to the caller as an activity
 * result. onCreate builds the dialog, the animations and the detector, and hooks up the
 * TextureView. Once the view's surface exists and the camera permission is held, the camera is
 * opened. Its onOpened callback then sets up the preview surface, a YUV ImageReader and a
 * repeating capture that targets both. Each reader frame is copied into an NV21 buffer on a
 * background handler thread and given to the detector, whose processor vibrates, stores the text
 * and finishes. Closing the dialog, a finish broadcast, a camera error or the optional timer
 * return an empty string instead, and the camera, reader, session and thread are closed on each
 * pause and rebuilt on resume.
 */
package com.Renrivo.android.slitte.qrscanner;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.FontManager;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QRScannerActivity extends AppCompatActivity {
    private static final String TAG = QRScannerActivity.class.getSimpleName();
    /**
     * Action of the broadcast that closes the scanner with an empty result; the receiver for it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private static final String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_CAMERA_ACTIVITY";
    /**
     * Intent extra keys read by this activity: the auto-close delay in milliseconds, the optional
     * title and subtitle, and a flag whose mere presence selects the front camera.
     */
    public static final String INTENT_EXTRA_AUTO_CLOSE = "INTENT_EXTRA_AUTO_CLOSE";
    public static final String INTENT_EXTRA_DIALOG_TITLE = "INTENT_EXTRA_DIALOG_TITLE";
    public static final String INTENT_EXTRA_DIALOG_SUBTITLE = "INTENT_EXTRA_DIALOG_SUBTITLE";
    public static final String INTENT_EXTRA_FRONT_CAMERA = "INTENT_EXTRA_FRONT_CAMERA";
    /**
     * Key of the string extra in the returned intent; it holds the scanned text, or an empty
     * string when the scan ended without a code.
     */
    public static String INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT";
    /**
     * Passed to setResult as the result code on every path here that sets a result.
     */
    public static int REQUEST_IMAGE_CAPTURE = 44812;
    /**
     * The handler and its thread are created in onResume and dropped in onPause; ImageReader
     * frames and the repeating request run on this thread.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private BarcodeDetector mBarcodeDetector;
    private ImageReader mImageReader;
    private TextureView mTvCameraPreview;
    /**
     * Size of the TextureView surface once it became available; the frame listener acquires no
     * image while it is still null.
     */
    private Size mPreviewViewSize = null;
    private CameraDevice mCameraDevice;
    private CameraManager mCameraManager;
    private Surface mPreviewSurface = null;
    protected CaptureRequest.Builder captureRequestBuilder;
    protected CameraCaptureSession mCameraCaptureSession;
    private RelativeLayout mainLayoutQR;
    /**
     * Loaded once in setAnimations; the end of mainViewOutAnimation is what closes the activity
     * after hide().
     */
    private Animation mainViewInAnimation, mainViewOutAnimation, fillerLayoutInAnimation, fillerLayoutOutAnimation;
    private View fillerLayout;
    /**
     * Set in configureDialogStyle when a title is shown, and read afterwards by setTvCameraPreview
     * to give the preview container a top margin.
     */
    private boolean withDialogTitle;
    private int orgPreviewWidth, orgPreviewHeight;
    /**
     * Created only when a positive auto-close delay is passed; cancelled in onDestroy.
     */
    private Timer mAutoCloseTimer;


    /**
     * CAMERA STUFF
     * ************
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // On first show the camera is opened from here, because configurePreviewSurface needs
            // the SurfaceTexture, which only exists from this point on.
            mPreviewViewSize = new Size(width, height);
            Log.d(TAG, "PreviewViewSize -> w: " + mPreviewViewSize.getWidth() + " h: " + mPreviewViewSize.getHeight());
            getCameraDevice(shouldUseFrontCamera());
            updateTextureMatrix(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureSizeChanged");
            updateTextureMatrix(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "onSurfaceTextureDestroyed");

            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Opening the camera is asynchronous, so the rest of the pipeline is built in onOpened; an
     * error closes the device and ends the activity with an empty result.
     */
    private CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            Log.d(TAG, "CameraDevice -> onOpened");
            setCameraDevice(cameraDevice);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            Log.d(TAG, "CameraDevice -> onDisconnected");
            cameraDevice.close();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            Log.d(TAG, "CameraDevice -> onError -> " + error);
            cameraDevice.close();
            setScanResult(null);
            finish();
        }
    };

    private Detector.Processor<Barcode> mBarcodeDetectorProcessor = new Detector.Processor<Barcode>() {
        @Override
        public void release() {
            Log.d(TAG, "mBarcodeDetectorProcessor -> release");
        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            if (detections == null) {
                return;
            }

            SparseArray<Barcode> detectedItems = detections.getDetectedItems();
            if (detectedItems.size() < 1) {
                return;
            }

            // valueAt(0) is the first entry of the sparse array in key order, so with several
            // codes in view any one of them may be returned.
            Barcode barcode = detectedItems.valueAt(0);
            handleResultPlay(barcode.rawValue);
            mBarcodeDetector.setProcessor(null);
        }
    };

    /**
     * The reader is created with room for one image, so each image must be closed after detection
     * before the next one can be acquired.
     */
    private ImageReader.OnImageAvailableListener mImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (mPreviewViewSize == null) {
                return;
            }

            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }

            sendImageToDetector(image);
            image.close();
        }
    };
    /**
     * Lets other code close the scanner by broadcasting BROADCAST_FINISH_ACTIVITY; it returns an
     * empty result and finishes through setScanResult.
     */
    private BroadcastReceiver finishActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if (!intent.getAction().equals(BROADCAST_FINISH_ACTIVITY)) {
                return;
            }

            setScanResult(null);
            overridePendingTransition(R.anim.fade_out, R.anim.fade_out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered at the start of onCreate so the close broadcast works for the activity's
        // whole life; onDestroy unregisters it.
        registerReceiver(finishActivityReceiver, new IntentFilter(BROADCAST_FINISH_ACTIVITY));
        setContentView(R.layout.qrscanner_activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        fillerLayout = findViewById(R.id.backgroundOverlay);

        // The order matters: configureDialogStyle needs fillerLayout from the line above and sets
        // mainLayoutQR and withDialogTitle, which show() and setTvCameraPreview read later.
        configureDialogStyle();
        configureBtnClose();
        setAnimations();
        configureBarcodeDetector();
        setTvCameraPreview(findViewById(R.id.tvCameraPreview));
        setAutoCloseTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh camera thread is created on each resume. The ImageReader and capture request
        // post to mBackgroundHandler, so a camera closed by onPause is opened again here.
        startBackgroundThread();
        // When the TextureView already has its surface, as after a pause, the camera is reopened
        // here; on first start the surface listener opens it instead.
        if (mTvCameraPreview != null && mTvCameraPreview.isAvailable()) {
            getCameraDevice(shouldUseFrontCamera());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The session, reader and camera are closed on every pause, so other apps can open the
        // camera. onResume opens it again.
        if (mCameraCaptureSession != null) {
            mCameraCaptureSession.close();
        }
        if (mImageReader != null) {
            mImageReader.close();
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            // Setting the field to null makes a late onConfigured callback from the closed camera
            // skip starting a repeating request.
            mCameraDevice = null;
        }

        // The thread is stopped last, after everything that posts to its handler has been closed.
        stopBackgroundThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishActivityReceiver);
        if (mAutoCloseTimer != null) {
            mAutoCloseTimer.cancel();
        }
    }

    /**
     * ANIMATION STUFF
     * ***************
     */
    public void show() {
        // Called from onStart, so the dialog slides in again each time the activity becomes
        // visible.
        mainLayoutQR.setVisibility(View.VISIBLE);
        mainLayoutQR.startAnimation(mainViewInAnimation);
        fillerLayout.startAnimation(fillerLayoutInAnimation);
    }

    /**
     * Only starts the exit animations; the listener on mainViewOutAnimation hides the views and
     * ends the activity with an empty result when they finish.
     */
    public void hide() {
        mainLayoutQR.startAnimation(mainViewOutAnimation);
        fillerLayout.startAnimation(fillerLayoutOutAnimation);
    }


    /**
     * DIALOG STUFF
     * ***************
     */
    private void configureDialogStyle() {
        // Missing extras leave title and subtitle null, and the empty checks below treat that as
        // having no header.
        String dialogTitle = null, dialogSubTitle = null;
        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra(INTENT_EXTRA_DIALOG_TITLE)) {
                dialogTitle = intent.getStringExtra(INTENT_EXTRA_DIALOG_TITLE);
            }

            if (intent.hasExtra(INTENT_EXTRA_DIALOG_SUBTITLE)) {
                dialogSubTitle = intent.getStringExtra(INTENT_EXTRA_DIALOG_SUBTITLE);
            }
        }

        Typeface type = Typeface.createFromAsset(getAssets(), FontManager.getFontName());
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(type);

        // The title colour follows the shared ColorManager theme, except in one app variant, which
        // keeps the layout's colour.
        if (!SlitteApp.isMyChaynsApp()) {
            tvTitle.setTextColor(ColorManager.getINSTANCE().getTitle());
        }

        // Tapping the dimmed background cancels the scan in the same way as the close button.
        fillerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        mainLayoutQR = findViewById(R.id.mainLayoutQR);
        // Gives the dialog body its own click handler, so a tap on it only logs and does not
        // trigger hide().
        mainLayoutQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "CP clicked...");
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayoutQR.getLayoutParams();

        // Without a title the header block is removed and the dialog gets the fixed content height
        // from resources; with a title the header is shown and the subtitle is hidden when it is
        // empty.
        if (TextUtils.isEmpty(dialogTitle)) {
            findViewById(R.id.llHeaders).setVisibility(View.GONE);

            layoutParams.height = (int) (getResources().getDimension
                    (R.dimen.bottom_dialog_content_height));
        } else {
            tvTitle.setText(dialogTitle);
            withDialogTitle = true;

            TextView subTitle = findViewById(R.id.tvSubtitle);
            subTitle.setTypeface(type);

            if (TextUtils.isEmpty(dialogSubTitle)) {
                subTitle.setVisibility(View.GONE);
            } else {
                subTitle.setText(dialogSubTitle);
            }
        }
    }

    private void setAnimations() {
        mainViewInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        fillerLayoutInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mainViewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        fillerLayoutOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // All four animations start at once and run for 200 ms; the ones that enter decelerate and
        // the ones that leave accelerate, as set below.
        mainViewInAnimation.setStartOffset(0);
        mainViewInAnimation.setDuration(200);
        fillerLayoutInAnimation.setStartOffset(0);
        fillerLayoutInAnimation.setDuration(200);
        mainViewOutAnimation.setStartOffset(0);
        mainViewOutAnimation.setDuration(200);
        fillerLayoutOutAnimation.setStartOffset(0);
        fillerLayoutOutAnimation.setDuration(200);

        mainViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainLayoutQR.setAnimation(null);
                mainLayoutQR.setVisibility(View.GONE);
                fillerLayout.setAnimation(null);
                fillerLayout.setVisibility(View.GONE);

                // Hiding always ends the scan with an empty result; the no-op transition stops a
                // second animation from playing after the slide-out.
                setScanResult(null);
                overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fillerLayoutOutAnimation.setInterpolator(new AccelerateInterpolator());
        fillerLayoutInAnimation.setInterpolator(new DecelerateInterpolator());
        mainViewOutAnimation.setInterpolator(new AccelerateInterpolator());
        mainViewInAnimation.setInterpolator(new DecelerateInterpolator());

    }

    private void configureBtnClose() {
        Button btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        // The button colour is the theme's active button colour by default. When the site view is
        // visible it is a colour derived in light mode from that view's colour string, and in one
        // app variant it is a fixed resource colour.
        int dialogButtonBackground = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();

        if (SlitteActivity.getInstance().isChaynsSiteViewVisible()) {
            int tintColor = Color.parseColor(SlitteActivity.getInstance().getChaynsSiteViewColor());

            ColorManager colorManager = new ColorManager(tintColor, ColorManager.MODE.LIGHT);
            dialogButtonBackground = colorManager.getDialogButtonBackgroundActive();
        } else if (SlitteApp.isMyChaynsApp()) {
            dialogButtonBackground = getResources().getColor(R.color.chayn_app_main_color);
        }

        // The background is reset to the rounded_corner drawable so it can be recoloured; that
        // resource must inflate to a GradientDrawable or the cast below throws.
        btnClose.setBackgroundResource(R.drawable.rounded_corner);
        GradientDrawable shape = (GradientDrawable) btnClose.getBackground();
        shape.setColor(dialogButtonBackground);
    }


    private void sendImageToDetector(Image image) {
        if (mBarcodeDetector == null) {
            return;
        }

        // Frames still queued after a result are not decoded once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        try {
            // Copies plane 0 and then plane 2 back to back and labels the result NV21, the layout
            // of all Y bytes followed by interleaved V and U bytes. For the 1024 by 768 reader,
            // the Y part is 786,432 bytes when rows carry no padding.
            ByteBuffer bufferY = image.getPlanes()[0].getBuffer();
            ByteBuffer bufferVU = image.getPlanes()[2].getBuffer();

            int lengthY = bufferY.remaining();
            int lengthVU = bufferVU.remaining();

            final byte[] data = new byte[lengthY + lengthVU];

            bufferY.get(data, 0, lengthY);
            bufferVU.get(data, lengthY, lengthVU);

            Frame frame = new Frame.Builder().setImageData(ByteBuffer.wrap(data), image.getWidth(), image.getHeight(), ImageFormat.NV21).build();
            mBarcodeDetector.receiveFrame(frame);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send Image to detector", e);
        }
    }

    private void setAutoCloseTimer() {
        Intent i = getIntent();

        if (i == null) {
            return;
        }

        // The extra is a delay in milliseconds. When it is missing the value is -1, and zero or
        // less disables the timer; for example, 5000 ends the scan with an empty result after five
        // seconds.
        int autoCloseValue = i.getIntExtra(INTENT_EXTRA_AUTO_CLOSE, -1);

        if (autoCloseValue <= 0) {
            return;
        }

        // The task runs on a Timer thread, not the UI thread. It returns an empty result the same
        // way a cancel does. onDestroy cancels the timer.
        mAutoCloseTimer = new Timer();
        mAutoCloseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putString(INTENT_QR_CODE_RESULT, "");
                Intent returnIntent = new Intent();
                returnIntent.putExtras(b);
                setResult(REQUEST_IMAGE_CAPTURE, returnIntent);
                finish();
            }
        }, autoCloseValue);
    }

    /**
     * Needs mImageReader and mPreviewSurface to be set first; setCameraDevice calls it after
     * configuring both. One request feeds the detector through the reader and the screen through
     * the preview surface.
     */
    private void startCaptureSession() {
        try {
            captureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(mImageReader.getSurface());
            captureRequestBuilder.addTarget(mPreviewSurface);

            List surfaces = Arrays.asList(mImageReader.getSurface(), mPreviewSurface);

            // With a null handler the session callbacks run on the looper of the calling thread,
            // here the thread that received onOpened.
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    if (mCameraDevice == null) {
                        return;
                    }

                    mCameraCaptureSession = cameraCaptureSession;
                    // Auto control mode is set once the session exists, and the request then
                    // repeats until the session is closed in onPause.
                    captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

                    try {
                        mCameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Log.d(TAG, "CameraCaptureSession -> onConfigureFailed");
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private CameraManager getCameraManager() {
        if (mCameraManager != null) {
            return mCameraManager;
        }

        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        return mCameraManager;
    }

    /**
     * Only the presence of the extra counts, so any value, even false, selects the front camera.
     */
    private boolean shouldUseFrontCamera() {
        Intent i = getIntent();

        if (i == null) {
            return false;
        } else {
            return i.hasExtra(INTENT_EXTRA_FRONT_CAMERA);
        }
    }

    private void getCameraDevice(boolean useFrontCamera) {
        // Without the camera permission nothing is opened and no frames arrive; this activity does
        // not request the permission itself.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        CameraManager cm = getCameraManager();
        try {
            String cameraId = getCameraId(useFrontCamera);
            if (cameraId == null) {
                return;
            }

            // With a null handler, mCameraDeviceStateCallback is delivered on the looper of the
            // calling thread.
            cm.openCamera(cameraId, mCameraDeviceStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first id, in the order the system lists them, whose lens faces the requested
     * way. Cameras with no facing value are skipped, and null means no match, which leaves the
     * camera closed.
     */
    private String getCameraId(boolean getFacingFront) throws CameraAccessException {
        CameraManager cameraManager = getCameraManager();
        for (String cameraId : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing == null) {
                continue;
            }

            if (getFacingFront && facing == CameraMetadata.LENS_FACING_FRONT) {
                return cameraId;
            }

            if (!getFacingFront && facing == CameraMetadata.LENS_FACING_BACK) {
                return cameraId;
            }
        }
        return null;
    }

    /**
     * A null device stops here. Otherwise the preview buffer size is chosen, then the reader is
     * created, and then the session is started, because the session needs both surfaces.
     */
    private void setCameraDevice(CameraDevice cameraDevice) {
        this.mCameraDevice = cameraDevice;
        if (this.mCameraDevice == null) {
            return;
        }

        Size previewSize = getBestPreviewSize(this.mCameraDevice.getId());
        configurePreviewSurface(previewSize);

        // The size passed on is the TextureView's current pixel size.
        Size imageReaderSize = new Size(mTvCameraPreview.getWidth(), mTvCameraPreview.getHeight());
        configureImageReader(imageReaderSize);

        startCaptureSession();
    }

    /**
     * Moves the surface listener from any previous view to the new one. The view is made as tall
     * as the screen in pixels, and when a title is shown its container gets a top margin from
     * resources.
     */
    private void setTvCameraPreview(TextureView tvCameraPreview) {
        if (mTvCameraPreview != null) {
            mTvCameraPreview.setSurfaceTextureListener(null);
        }

        this.mTvCameraPreview = tvCameraPreview;
        if (mTvCameraPreview == null) {
            return;
        }

        mTvCameraPreview.setVisibility(View.VISIBLE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        FrameLayout.LayoutParams textureViewParams = (FrameLayout.LayoutParams) mTvCameraPreview.getLayoutParams();
        textureViewParams.height = screenHeight;

        if (withDialogTitle) {
            FrameLayout cameraPreviewContainer = findViewById(R.id.flCameraPreview);
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) cameraPreviewContainer.getLayoutParams();
            containerParams.topMargin = (int) getResources().getDimension(R.dimen.qrscanner_camera_textureview_topMargin);
        }

        mTvCameraPreview.requestLayout();
        mTvCameraPreview.setSurfaceTextureListener(surfaceTextureListener);
    }

    protected void startBackgroundThread() {
        // A new thread is made on each resume, because stopBackgroundThread quits the previous one
        // and drops it.
        mBackgroundThread = new HandlerThread("Camera Background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    protected void stopBackgroundThread() {
        // quitSafely lets messages already queued run, and join waits for the thread to end before
        // the fields are cleared; if the wait is interrupted, the fields keep the old thread.
        mBackgroundThread.quitSafely();

        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void configureBarcodeDetector() {
        // Limited to QR codes; the processor is attached only when the detector is operational, so
        // otherwise receiveDetections never runs.
        mBarcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        if (!mBarcodeDetector.isOperational()) {
            Log.w(TAG, "BarcodeDetector not operational");
            return;
        }

        Log.d(TAG, "BarcodeDetector operational");
        mBarcodeDetector.setProcessor(mBarcodeDetectorProcessor);
    }

    private void configurePreviewSurface(Size previewSize) {
        // Sets the size of the buffers the camera writes into the texture, from the size chosen by
        // getBestPreviewSize, before a Surface is made from it for the session.
        SurfaceTexture surfaceTexture = mTvCameraPreview.getSurfaceTexture();
        surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Log.d(TAG, "Configure SurfaceTexture -> w: " + previewSize.getWidth() + " h: " + previewSize.getHeight());

        this.mPreviewSurface = new Surface(surfaceTexture);
    }

    /**
     * Squashes the preview vertically by the screen's width-to-height ratio plus 0.1 and recentres
     * it. On a 1080 by 1920 screen the factor is 0.5625 + 0.1 = 0.6625; for a view 1920 pixels
     * high the Y shift is (1920 - 1272) / 2 = 324 pixels, and the X shift works out to zero
     * because the X scale is 1.
     */
    private void updateTextureMatrix(int width, int height) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int curScreenWidth = dm.widthPixels;
        int curScreenHeight = dm.heightPixels;
        float margin = getResources().getDimension(R.dimen.bottom_dialog_content_margin);
        float heightRatio = (float) curScreenWidth / (float) curScreenHeight + 0.1f;

        Matrix matrix = new Matrix();
        matrix.setScale(1, heightRatio);
        mTvCameraPreview.setTransform(matrix);

        mTvCameraPreview.setTranslationX((width - 1f * width) / 2);
        mTvCameraPreview.setTranslationY((height - heightRatio * height) / 2);
    }

    private void configureImageReader(Size previewSize) {
        if (mCameraDevice == null) {
            return;
        }

        // A fixed 1024 by 768 YUV_420_888 reader that holds at most one image; its listener runs
        // on the background handler, so onResume must have started the thread first.
        mImageReader = ImageReader.newInstance(1024, 768, ImageFormat.YUV_420_888, 1);
        Log.d(TAG, "Configure ImageReader -> w: " + mImageReader.getWidth() + " h: " + mImageReader.getHeight());
        mImageReader.setOnImageAvailableListener(mImageAvailableListener, mBackgroundHandler);
    }

    /**
     * ACTIVITY RESULT STUFF
     * *********************
     */
    public void handleResultPlay(String actResult) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(200);
        }

        setScanResult(actResult);
        finish();
    }

    /**
     * Null becomes an empty string, so the caller always finds a string under
     * INTENT_QR_CODE_RESULT; the method also finishes the activity.
     */
    private void setScanResult(String actResult) {
        if (actResult == null) {
            actResult = "";
        }
        Log.d(TAG, "Set ActivityResult: '" + actResult + "'");
        Bundle b = new Bundle();
        b.putString(INTENT_QR_CODE_RESULT, actResult);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(b);
        setResult(REQUEST_IMAGE_CAPTURE, returnIntent);
        finish();
    }


    /**
     * Returns null when the id, the characteristics, the stream map or the YUV_420_888 size list
     * is missing. Otherwise it picks a size against the TextureView's current size, with no
     * maximum and no aspect filter.
     */
    private Size getBestPreviewSize(String cameraId) {
        if (cameraId == null) {
            return null;
        }

        CameraManager cm = getCameraManager();
        CameraCharacteristics characteristics = null;

        try {
            characteristics = cm.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        if (characteristics == null) {
            return null;
        }

        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return null;
        }

        Size[] imageFormatSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        if (imageFormatSizes == null) {
            return null;
        }

        return chooseOptimalSize(imageFormatSizes, new Size(mTvCameraPreview.getWidth(), mTvCameraPreview.getHeight()), null, null);
    }

    /**
     * Without filters every option lands in one of the two lists. For example, with a 1080 by 1600
     * view and the choices 1920x1080, 1280x720 and 640x480, none reaches a height of 1600, so the
     * largest of the rest, 1920x1080, is returned.
     */
    private static Size chooseOptimalSize(Size[] choices, Size textureViewSize, Size maxSize, Size aspectRatio) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<Size>();
        // Collect the supported resolutions that are smaller than the preview Surface
        List<Size> notBigEnough = new ArrayList<Size>();
        int w = aspectRatio != null ? aspectRatio.getWidth() : -1;
        int h = aspectRatio != null ? aspectRatio.getHeight() : -1;

        int maxWidth = maxSize != null ? maxSize.getWidth() : -1;
        int maxHeight = maxSize != null ? maxSize.getHeight() : -1;

        for (Size option : choices) {
            int width = option.getWidth();
            int height = option.getHeight();
            // When a maxSize is given, options wider or taller than it are dropped before any
            // other test.
            if (maxSize != null && (width > maxWidth || height > maxHeight)) {
                continue;
            }
            // Keep only sizes matching the requested aspect ratio, if one is given
            if (aspectRatio == null || height == width * h / w) {
                if (width >= textureViewSize.getWidth() && height >= textureViewSize.getHeight()) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Pick the smallest of those, assuming we found any
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            // Reached when the filters reject every option; the first listed size is then used.
            return choices[0];
        }
    }

    /**
     * Orders sizes by pixel count, so the min and max above pick the smallest and largest areas;
     * 1920x1080 (2,073,600) sorts above 1280x720 (921,600).
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}
