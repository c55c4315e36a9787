package com.fendarex.lockscreen12.util.torch;

import android.content.Context;
import android.os.Build;

public class TorchManager {

    private static TorchManager INSTANCE;

    private TorchController controller;

    private Context context;

    /**
     * Created lazily on the first call; the check is not synchronized.
     */
    public static TorchManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TorchManager();
        }
        return INSTANCE;
    }

    /**
     * The controller is chosen only once, and later calls replace only the context. Below 21 it
     * uses the legacy camera, from 23 the torch-mode API, and for 21 and 22 the fallback.
     */
    public void init(Context context) {
        this.context = context;
        if (controller == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //For versions lower to Lollipop
                controller = new LegacyCameraController(this.context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                controller = new Api23Controller(this.context);
            } else {
                controller = new TorchFallbackController(this.context);
            }
        }
    }

    /**
     * Set the torch state
     *
     * @param enabled Enable or disable the torch.
     */
    public synchronized void setTorch(boolean enabled) {
        // init must have run first, or controller is null here.
        controller.setTorch(enabled);
    }

    /**
     * Get the current state of the torch.
     *
     * @return Returns true if the torch is enabled or false if it doesn't.
     */
    public synchronized boolean isTorchOn() {
        return controller.isTorchOn();
    }

    /**
     * Releases the torch controller
     */
    public synchronized void release() {
        controller.release();

    }

}
