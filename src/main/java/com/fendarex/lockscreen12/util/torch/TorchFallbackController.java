/*
 * Lights the flash through a camera2 capture session kept alive by a repeating request.
 * setTorch(true) starts an asynchronous chain: openCamera, then onOpened builds the session, then
 * onConfigured sends the first flash request; afterwards setTorch only swaps that request between
 * FLASH_MODE_TORCH and FLASH_MODE_OFF. The caller's thread and the handler's callbacks share every
 * field under the instance monitor, which setTorch, release and each callback lock. Any failure
 * releases everything and reports the torch as off.
 */
package com.fendarex.lockscreen12.util.torch;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.Collections;

/**
 * Camera2 torch through a capture session, for API 21 and 22 (no setTorchMode there) and as the
 * fallback of Api23Controller. The constructor opens nothing: the camera is opened by the first
 * setTorch(true) and closed only by release().
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TorchFallbackController extends Camera2Controller {

    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private boolean opening;

    TorchFallbackController(Context context) {
        super(context);
    }

    /**
     * Set the torch state. Turning it off keeps the camera open until release.
     *
     * @param enabled Enable or disable the torch.
     */
    @Override
    public synchronized void setTorch(boolean enabled) {
        if (enabled == torchOn) {
            return;
        }
        // A null handler means init has not run yet; if cameraId is still null after it, the call
        // returns without changing torchOn or notifying anyone.
        if (handler == null) {
            init();
        }
        if (cameraId == null) {
            return;
        }
        // torchOn is set before anything asynchronous, so the callbacks read the latest wish:
        // setTorch(true) then setTorch(false) before onOpened leaves torchOn false, and onOpened
        // closes the camera again.
        torchOn = enabled;
        try {
            if (session != null) {
                applyFlashMode();
            } else if (enabled && cameraDevice == null && !opening) {
                opening = true;
                cameraManager.openCamera(cameraId, stateCallback, handler);
            }
        } catch (SecurityException e) {
            // A SecurityException is reported with a code of its own, apart from other throwables;
            // failed already reports the mode as off, hence the early returns.
            failed(19);
            return;
        } catch (Throwable e) {
            Log.e(TAG, "Couldn't set torch mode", e);
            failed(20);
            return;
        }
        // Listeners hear the requested state at once, before the camera has opened and the flash
        // actually lights.
        notifyModeChanged(torchOn);
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (TorchFallbackController.this) {
                opening = false;
                // Turned off (or released) while the camera was opening.
                if (!torchOn) {
                    camera.close();
                    return;
                }
                // startSession reads cameraDevice, so it is stored first; a throw inside
                // startSession, such as getWidth on a null size, ends in failed.
                cameraDevice = camera;
                try {
                    startSession();
                } catch (Throwable e) {
                    failed(20);
                }
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            synchronized (TorchFallbackController.this) {
                release();
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            synchronized (TorchFallbackController.this) {
                opening = false;
                camera.close();
                failed(error);
            }
        }
    };

    /**
     * The session needs one output; a small SurfaceTexture nobody draws serves as that target.
     */
    private void startSession() throws Exception {
        Size size = smallestOutputSize();
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        surface = new Surface(surfaceTexture);
        cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession configured) {
                synchronized (TorchFallbackController.this) {
                    session = configured;
                    try {
                        applyFlashMode();
                    } catch (Throwable e) {
                        failed(20);
                    }
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession configured) {
                synchronized (TorchFallbackController.this) {
                    failed(20);
                }
            }
        }, handler);
    }

    /**
     * Picks the size with the least pixel area, keeping the first on ties: 176x144 (25344) beats
     * 320x240 (76800). With no sizes listed it returns null.
     */
    private Size smallestOutputSize() throws Exception {
        StreamConfigurationMap map = cameraManager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size smallest = null;
        for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
            if (smallest == null || size.getWidth() * size.getHeight() < smallest.getWidth() * smallest.getHeight()) {
                smallest = size;
            }
        }
        return smallest;
    }

    /**
     * Needs cameraDevice, surface and session set, which holds at every call because session is
     * assigned only after both exist. Each call builds a fresh request that replaces the previous
     * repeating one, so the chosen flash mode holds until the next call.
     */
    private void applyFlashMode() throws Exception {
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        builder.addTarget(surface);
        builder.set(CaptureRequest.FLASH_MODE, torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        session.setRepeatingRequest(builder.build(), null, handler);
    }

    /**
     * Releases before notifying, so a listener that calls setTorch again starts from a closed
     * camera; release itself never notifies, so the off state is reported here.
     */
    private void failed(int error) {
        release();
        notifyError(error);
        notifyModeChanged(false);
    }

    /**
     * Turns the torch off and closes the session, the camera and the surface.
     */
    @Override
    public synchronized void release() {
        // Each resource is nulled once closed, so a second call only sets torchOn false again. If
        // the camera is still opening, onOpened later finds torchOn false and closes it.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        torchOn = false;
    }
}
