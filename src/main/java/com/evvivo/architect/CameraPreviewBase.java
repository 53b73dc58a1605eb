/*
 * Base view that joins an Android camera to a preview surface and to the platformCamera object;
 * subclasses supply the ideal preview size, the rendering mode and how the preview starts. h()
 * opens a camera once the surface exists and none is held. It takes a camera handed in through
 * a(Camera) first, otherwise one from architectView. e() swaps the device and pushes preview size,
 * rendering and landscape settings again, while a(Object) pushes the same plus mirroring and
 * sensor data. Each preview frame goes to platformCamera and to registered plugins, then its
 * buffer goes back to the camera. Flash, zoom and focus calls act only while a camera is open.
 */
package com.evvivo.architect;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvivo.architect.plugin.Frame;
import com.evvivo.architect.plugin.FrameSize;
import com.evvivo.architect.plugin.Plugin;
import com.evvivo.tools.services.PlatformService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class CameraPreviewBase extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback, com.evvivo.tools.services.a {

    protected static final String TAG = CameraPreviewBase.class.getSimpleName();
    /**
     * Open device; null until h() or e() succeeds, and set back to null when opening fails.
     */
    protected Camera camera = null;
    protected PlatformCamera platformCamera;

    protected Camera.Size previewSize;
    protected SurfaceHolder surfaceHolder;

    protected List<Camera.Size> supportedPreviewSizes;
    /**
     * Set on each surfaceChanged callback and cleared again by f().
     */
    protected boolean surfaceChanged;
    protected boolean previewRunning;
    /**
     * Raised by e() so the next preview frame applies front-camera mirroring once, then lowered
     * there.
     */
    private boolean mirroringPending;
    protected final ArchitectView architectView;
    /**
     * Camera handed in through a(Camera); getCamera prefers it, and it is cleared once it becomes
     * the open camera.
     */
    protected Camera pendingCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed, and also set by f(); h() opens a camera
     * only while it is true.
     */
    protected boolean surfaceAvailable;

    protected SurfaceView surfaceView;
    /**
     * Starts as STOPPED; g() reports started only for STARTED.
     */
    protected PlatformService.State serviceState = PlatformService.State.STOPPED;

    /**
     * When true, the SurfaceView is kept out of the layout and h() does not attach it as the
     * preview display.
     */
    protected abstract boolean isCoreRendering();

    protected abstract void startPreview() throws IOException;

    protected abstract int getIdealWidth();

    protected abstract int getIdealHeight();

    public CameraPreviewBase(final ArchitectView architectView, final Context context) {
        super(context);
        this.architectView = architectView;
    }

    /**
     * Creates the SurfaceView and surfaceHolder used by h(); the view joins the layout only
     * without core rendering, while holder callbacks are registered either way.
     */
    protected void initSurfaceView(final Context context) {
        surfaceView = new SurfaceView(context);
        if (!isCoreRendering()) {
            addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Scans every camera: the back flag is true if any back camera reports a sensor orientation of
     * 270 degrees, the front flag if any front camera reports 90; both stay false with no camera.
     */
    private void updateSensorPositioning() {
        boolean validSensorsBack = false;
        boolean validSensorsFront = false;
        final int cameraCount = Camera.getNumberOfCameras();
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) && (cameraInfo.orientation == 270)) {
                validSensorsBack = true;
            }
            if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) && (cameraInfo.orientation == 90)) {
                validSensorsFront = true;
            }
        }
        platformCamera.setSensorPositioning(validSensorsBack, validSensorsFront);
    }

    @Override
    public void setCameraParams(final Camera.Parameters params) {
        if (params != null) {
            // store preview size
            final int previewWidth = getIdealWidth();
            final int previewHeight = getIdealHeight();
            supportedPreviewSizes = params.getSupportedPreviewSizes();
            this.previewSize = findClosestSize(supportedPreviewSizes, previewWidth, previewHeight);
        }
    }

    @Override
    public void setPlatformCamera(PlatformCamera platformCamera) {
        this.platformCamera = platformCamera;
    }

    @Override
    public void setFlashEnabled(final boolean flashEnabled) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if ((params.getFlashMode() != null) && (params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH))) {
                params.setFlashMode(flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            }
        }
    }

    @Override
    public void setZoomLevel(final float zoomLevel) {
        if (camera != null) {
            final Camera.Parameters cameraParameters = camera.getParameters();
            if (cameraParameters.isZoomSupported()) {
                float requestedZoom = zoomLevel;
                // The running best starts at the requested level, so a ratio is taken only when
                // its factor is below it; since factors are at least 1, a request of 1.0 or less
                // keeps index 0.
                float nearestValue = zoomLevel;
                int zoomHint = 0;

                final List<Integer> ratios = cameraParameters.getZoomRatios();
                for (int i = 0; i < ratios.size(); i++) {
                    // Ratio over request or request over ratio, whichever is at least 1; ratio 150
                    // against 200 gives max(0.75, 1.33) = 1.33.
                    final float difference = Math.max(((float) ratios.get(i)) / requestedZoom / 100, requestedZoom * 100 / ratios.get(i));
                    if (difference < nearestValue) {
                        zoomHint = i;
                        nearestValue = difference;
                    }
                }

                cameraParameters.setZoom(zoomHint);
                camera.setParameters(cameraParameters);
            }
        }
    }

    @Override
    public void e() {
        if (camera != null) {
            // Detach the buffered frame callback before stopping, so no frame arrives for a camera
            // about to be released.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            previewRunning = false;
            camera.release();
            try {
                camera = getCamera();
                // The pending camera is consumed here so a later getCamera does not hand it out
                // again.
                pendingCamera = null;
                startPreview();
            } catch (final Exception exception) {
                if (camera != null) {
                    camera.release();
                }
                camera = null;
                Log.e(TAG, "Exception on setting up Camera", exception);
            }
        }
        if ((previewSize != null) && (platformCamera != null)) {
            platformCamera.UpdatePreviewSize(previewSize.width, previewSize.height);
            platformCamera.SetCoreRendering(this.isCoreRendering());
            platformCamera.SetCameraLandscape(a.e(getContext()));
            mirroringPending = true;
        }
    }

    @Override
    public Camera.Parameters getCameraParameter() {
        // Requires an open camera, as camera is used without a null check.
        return camera.getParameters();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void f() {
        if (g()) {
            c();
        }
        /* reset flags */
        previewRunning = false;
        surfaceChanged = false;
        surfaceAvailable = true;
    }

    @Override
    public boolean g() {
        return serviceState == PlatformService.State.STARTED;
    }

    @Override
    public String getName() {
        return "camera";
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addViewToLayout(View view) {
        addView(view);
    }

    @Override
    public void a(Camera c) {
        this.pendingCamera = c;
    }

    @Override
    public boolean a(Object hint) {
        boolean result = false;
        if ((previewSize != null) && (platformCamera != null)) {
            result = true;
            platformCamera.UpdatePreviewSize(previewSize.width, previewSize.height);
            platformCamera.SetCoreRendering(isCoreRendering());
            platformCamera.SetCameraLandscape(a.e(getContext()));
            platformCamera.SetCameraMirrored(architectView.getCurrentCamera() == StartupConfiguration.CameraPosition.FRONT);
            updateSensorPositioning();
        }
        return result;
    }

    @Override
    public void setFocusMode(final ArchitectView.CameraFocusMode focusMode) {
        if (camera != null) {
            final Camera.Parameters parameters = camera.getParameters();

            String cameraFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;

            if (focusMode == ArchitectView.CameraFocusMode.ONCE) {
                cameraFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            } else if (focusMode == ArchitectView.CameraFocusMode.CONTINUOUS) {
                cameraFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            }

            if (parameters.getSupportedFocusModes().contains(cameraFocusMode)) {
                try {
                    parameters.setFocusMode(cameraFocusMode);
                    // ONCE clears focus areas when the device supports any and runs a single
                    // autofocus whose callback only logs; CONTINUOUS cancels any running
                    // autofocus.
                    if (focusMode == ArchitectView.CameraFocusMode.ONCE) {

                        if (parameters.getMaxNumFocusAreas() > 0) {
                            parameters.setFocusAreas(null);
                        }
                        camera.setParameters(parameters);
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                Log.i(TAG, "Autofocus Ok");
                            }
                        });
                    } else {
                        camera.setParameters(parameters);
                        camera.cancelAutoFocus();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Could not set focus mode", e);
                }
            }
        }
    }

    /**
     * Returns an exact width and height match at once; otherwise the size with the smallest sum of
     * width and height differences, keeping the earlier one on ties. For ideal 1280x720, sizes
     * 1920x1080, 1280x960 and 640x480 score 1000, 240 and 880, so 1280x960 wins. Null or empty
     * input gives null.
     */
    protected static Camera.Size findClosestSize(final List<Camera.Size> sizes, final int idealWidth, final int idealHeight) {
        Camera.Size closestSize = null;
        if (sizes != null) {
            for (final Camera.Size size : sizes) {
                if ((size.width == idealWidth) && (size.height == idealHeight)) {
                    return size;
                }
                if ((closestSize == null) || ((closestSize != null) && ((Math.abs((size.width - idealWidth)) + Math.abs(
                        (size.height - idealHeight))) < (Math.abs(
                        (closestSize.width - idealWidth)) + Math.abs(
                        (closestSize.height - idealHeight)))))) {
                    closestSize = size;
                }
            }
        }
        return closestSize;
    }

    @Override
    public ArchitectView.CameraFocusMode getFocusMode() {
        ArchitectView.CameraFocusMode focusState = ArchitectView.CameraFocusMode.ONCE;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            focusState = "auto".equals(parameters.getFocusMode()) ? ArchitectView.CameraFocusMode.ONCE : ArchitectView.CameraFocusMode.CONTINUOUS;
        }
        return focusState;
    }

    @Override
    public float getZoomLevel() {
        float currentZoom = 1.0f;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            final List<Integer> zoomRatios = parameters.getZoomRatios();
            final int zoomIndex = parameters.getZoom();
            // Without zoom support there are no ratios, and the zoom stays 1x.
            if (parameters.isZoomSupported()) {
                int realValue = zoomRatios.get(zoomIndex);
                currentZoom = realValue / 100.0f;
            }
        }
        return currentZoom;
    }

    @Override
    public float getMaxZoomLevel() {
        float maxZoom = 1.0f;

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Integer> supportedZoomRatios = parameters.getZoomRatios();
            if (parameters.isZoomSupported()) {
                for (Integer i : supportedZoomRatios) {
                    float currentVal = (float) i / 100.0f;
                    maxZoom = (currentVal > maxZoom) ? (float) i / 100.0f : maxZoom;
                }
            }
        }

        return maxZoom;
    }

    @Override
    public String[] getAvailableCameraFocusModes() {
        List<String> availableFocusModes = new ArrayList<String>(2);
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                availableFocusModes.add(ArchitectView.CameraFocusMode.ONCE.name());
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                availableFocusModes.add(ArchitectView.CameraFocusMode.CONTINUOUS.name());
            }
        }

        return availableFocusModes.toArray(new String[availableFocusModes.size()]);
    }

    @Override
    public String[] getAvailableCameraPositions() {
        List<String> availableCameraPositions = new ArrayList<String>(2);
        final int cameraCount = Camera.getNumberOfCameras();
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                availableCameraPositions.add(StartupConfiguration.CameraPosition.BACK.name());
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                availableCameraPositions.add(StartupConfiguration.CameraPosition.FRONT.name());
            }
        }
        return availableCameraPositions.toArray(new String[availableCameraPositions.size()]);
    }


    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        this.surfaceHolder = holder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            Log.e(TAG, "can't start preview display", e);
            e.printStackTrace();
        }
        surfaceAvailable = true;
        h();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        this.surfaceAvailable = false;
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        surfaceChanged = true;
    }

    /**
     * A camera from a(Camera) wins; otherwise architectView.a() supplies one.
     */
    protected Camera getCamera() {
        return pendingCamera != null ? pendingCamera : architectView.a();
    }

    @Override
    public void h() {
        if (surfaceAvailable && (camera == null)) {
            try {
                final Camera camera = getCamera();
                this.camera = camera;
                pendingCamera = null;
                if (!isCoreRendering()) {
                    camera.setPreviewDisplay(surfaceHolder);
                }
                startPreview();
            } catch (final Exception exception) {
                // Here camera is the field, since the local declared in the try block is out of
                // scope.
                if (camera != null) {
                    camera.release();
                }
                camera = null;
                Log.e(TAG, "Exception on setting up Camera", exception);
            }
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (platformCamera != null) {
            if (mirroringPending) {
                platformCamera.SetCameraMirrored(architectView.getCurrentCamera() == StartupConfiguration.CameraPosition.FRONT);
                architectView.setCameraMirroring(architectView.getCurrentCamera() == StartupConfiguration.CameraPosition.FRONT);
                mirroringPending = false;
            }
            platformCamera.Update(data, data.length);

            for (Plugin plugin : architectView.getRegisteredPlugins()) {
                // Each plugin gets its own Frame, but all share the same data array, which goes
                // back to the camera right after.
                plugin.cameraFrameAvailable(new Frame(data, new FrameSize(this.previewSize.width, this.previewSize.height)));
            }
        }
        // The buffer goes back to the open camera even without platformCamera, so buffered
        // callbacks keep receiving frames.
        this.camera.addCallbackBuffer(data);
    }
}
