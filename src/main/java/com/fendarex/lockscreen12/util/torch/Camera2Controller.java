package com.fendarex.lockscreen12.util.torch;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class Camera2Controller extends TorchController {

    protected CameraManager cameraManager;

    protected Camera2Controller(Context context) {
        super(context);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Initialize the torch controller
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void init() {
        // An access error only logs. A permission rejection reports 17 and anything else 32. On
        // every failure cameraId keeps its old value and no handler is started.
        try {
            cameraId = findFlashCameraId();
        } catch (CameraAccessException e) {
            Log.e(TAG, "Couldn't initialize.", e);
            return;
        } catch (SecurityException e) {
            Log.e(TAG, "The phone reject the camera permission", e);
            notifyError(17);
            return;
        } catch (Throwable e) {
            notifyError(32);
            return;
        }

        // Without a flash camera no thread is started and handler stays null.
        if (cameraId != null) {
            initHandler();
        }
    }

    /**
     * Initialise the handler to deal with the camera states changes.
     */
    public synchronized void initHandler() {
        if (handler == null) {
            // Created only once. The thread is started before its looper is read, because
            // getLooper returns null for a thread that has not started.
            final HandlerThread thread = new HandlerThread(TAG, 8);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * Does nothing here; subclasses set the torch state.
     *
     * @param enabled Enable or disable the torch.
     */
    @Override
    public void setTorch(boolean enabled) {
    }

    /**
     * Get the first back-facing camera with a flash
     *
     * @return the id of the camera or null if there is none
     * @throws CameraAccessException if the camera service can't be reached
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String findFlashCameraId() throws CameraAccessException {
        Boolean flashAvailable;
        Integer facing;
        String[] cameras = cameraManager.getCameraIdList();

        for (String id : cameras) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // Both values are boxed and may be null, so they are checked before unboxing. The
            // first match wins.
            if (flashAvailable != null && flashAvailable && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }

        return null;
    }
}
