/*
 * Controls the torch through CameraManager.setTorchMode, building on Camera2Controller's search
 * for a back camera with a flash. init registers a TorchCallback so that outside changes to the
 * torch update available and torchOn. It also creates a TorchFallbackController. After
 * setTorchMode fails once, usingFallback stays true, and every later setTorch and isTorchOn call
 * goes to the fallback.
 */
package com.fendarex.lockscreen12.util.torch;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.M)
public class Api23Controller extends Camera2Controller {

    private TorchFallbackController fallback;

    private boolean usingFallback = false;

    /**
     * Field initializers, including torchCallback, run after super(context) returns and before
     * init(), so the callback exists when init registers it.
     */
    protected Api23Controller(Context context) {
        super(context);
        init();
    }

    /**
     * Initialize the torch controller
     */
    @Override
    public void init() {
        super.init();

        // super.init creates the handler only when it finds a camera id, so callbacks are
        // delivered on that handler's thread.
        if (cameraId != null) {
            cameraManager.registerTorchCallback(torchCallback, handler);
        }

        //Fallback torch, used once setTorchMode has failed
        fallback = new TorchFallbackController(context);
    }

    /**
     * TorchCallback object
     */
    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {

        private void onAvailabilityChanged(boolean state) {
            boolean dispatchChanged;
            synchronized (Api23Controller.this) {
                // Comparing before assigning under the lock means only a real change is logged.
                // For example, two unavailable reports in a row log once.
                dispatchChanged = Api23Controller.this.available != state;
                Api23Controller.this.available = state;
            }
            if (dispatchChanged) {
                Log.d(TAG, "dispatchAvailabilityChanged(" + state + ")");
            }
        }

        private void onModeChanged(boolean state) {
            boolean dispatchModeChanged;
            synchronized (Api23Controller.this) {
                dispatchModeChanged = Api23Controller.this.torchOn != state;
                Api23Controller.this.torchOn = state;
            }
            if (dispatchModeChanged) {
                Log.d(TAG, "dispatchModeChanged(" + state + ")");
                notifyTorchState(state);
            }
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            // Callbacks arrive for every camera on the device, and only those for the chosen id
            // change state. A mode change also shows the torch is usable, so available is set true
            // first.
            if (TextUtils.equals(cameraId, Api23Controller.this.cameraId)) {
                onAvailabilityChanged(true);
                onModeChanged(enabled);
            }
        }

        @Override
        public void onTorchModeUnavailable(String cameraId) {
            if (TextUtils.equals(cameraId, Api23Controller.this.cameraId)) {
                onAvailabilityChanged(false);
            }
        }

    };

    /**
     * Hook for torch state changes; does nothing
     *
     * @param state true if enabled, false if disabled
     */
    private void notifyTorchState(boolean state) {

    }

    /**
     * Set the torch state
     *
     * @param enabled Enable or disable the torch.
     */
    @Override
    public void setTorch(boolean enabled) {
        // When the requested state already matches torchOn, setTorchMode is skipped; for example,
        // asking for on while torchOn is true does nothing. A failure switches to the fallback for
        // good, and the block below then passes this same request to the fallback.
        if (!TextUtils.isEmpty(cameraId) && !usingFallback) {
            synchronized (Api23Controller.this) {
                if (Api23Controller.this.torchOn != enabled) {
                    try {
                        cameraManager.setTorchMode(cameraId, enabled);
                        torchOn = enabled;
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "Couldn't set torch mode", e);
                        torchOn = false;
                        usingFallback = true;
                    } catch (Throwable e) {
                        torchOn = false;
                        usingFallback = true;
                    }
                }
            }
        }

        if (usingFallback) {
            fallback.setTorch(enabled);
        } else {
            notifyTorchState(torchOn);
        }
    }

    /**
     * Once the fallback has taken over, its torch is the one that is on or off.
     */
    @Override
    public synchronized boolean isTorchOn() {
        return usingFallback ? fallback.isTorchOn() : torchOn;
    }

    /**
     * Closes the fallback's camera, if it opened one; the torch-mode API holds nothing.
     */
    @Override
    public void release() {
        fallback.release();
    }
}
