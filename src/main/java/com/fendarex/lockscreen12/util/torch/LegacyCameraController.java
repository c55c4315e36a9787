package com.fendarex.lockscreen12.util.torch;

import android.content.Context;
import android.hardware.Camera;

public class LegacyCameraController extends TorchController {

    private Camera camera;
    private Camera.Parameters parameters;

    protected LegacyCameraController(Context context) {
        super(context);
    }

    private Camera openAndStartTorch() {
        // A camera still held from the preview mode is reused; opening it again would throw.
        if (camera == null) {
            camera = Camera.open();
        }
        if (camera == null) {
            return null;
        }
        parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        // Start the preview after setting the flash mode
        camera.startPreview();
        return camera;
    }

    private Camera openForTorch() {
        if (camera == null) {
            camera = Camera.open();
        }
        if (camera == null) {
            return null;
        }
        if (parameters == null) {
            parameters = camera.getParameters();
        }
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        return camera;
    }

    private void turnOffTorch() {
        if (parameters != null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        if (camera != null) {
            camera.setParameters(parameters);
        }
    }

    private void closeCamera() {
        // Needs an open camera with loaded parameters; neither is null-checked.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Turns the torch off and releases the camera
     */
    @Override
    public void release() {
        if (camera != null) {
            try {
                if (camera != null) {
                    closeCamera();
                }
                // Cleared only if closing succeeded; parameters are kept.
                camera = null;
                torchOn = false;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the torch state
     *
     * @param enabled Enable or disable the torch.
     */
    @Override
    public void setTorch(boolean enabled) {
        // With preview true, turning off only changes the flash mode and keeps the camera open
        // until release.
        applyTorch(enabled, true);
    }

    /**
     * With preview false, every on opens a camera (or takes the one still held) and starts the
     * preview, and every off fully closes it.
     */
    public void applyTorch(boolean enabled, boolean preview) {
        // A request for the current state does nothing and notifies no one.
        if (enabled == torchOn) {
            return;
        }
        try {
            if (preview) {
                if (!enabled) {
                    turnOffTorch();
                } else if (openForTorch() == null) {
                    // Camera.open returns null when there is no back camera. This reports 17 and
                    // returns without a mode notification.
                    available = false;
                    torchOn = false;
                    notifyError(17);
                    return;
                }
            } else {
                if (!enabled) {
                    closeCamera();
                } else if (openAndStartTorch() == null) {
                    available = false;
                    torchOn = false;
                    notifyError(17);
                    return;
                }
            }
            // Reached only when the hardware call did not throw.
            torchOn = enabled;
        } catch (SecurityException e) {
            // a failure while turning the torch off leaves the state as it is
            if (enabled) {
                torchOn = false;
                notifyError(19);
            }
        } catch (Throwable e) {
            if (enabled) {
                torchOn = false;
                notifyError(20);
            }
        }
        // Listeners get the resulting state even after a thrown error.
        notifyModeChanged(torchOn);
    }


}
