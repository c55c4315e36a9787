package com.fendarex.lockscreen12.util.torch;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base controller: holds the state flags and weakly referenced listeners. setTorch and release do
 * nothing here and are overridden.
 */
public class TorchController {

    protected static final String TAG = "TorchController";

    protected volatile boolean available;
    protected volatile boolean torchOn;
    protected Handler handler;
    protected String cameraId;
    protected Context context;
    protected ArrayList<WeakReference<TorchListener>> listeners;

    protected TorchController(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
    }

    /**
     * Turn on or turn off the torch
     *
     * @param enabled if true, torch should turn on
     *                if false, torch turns off
     */
    public void setTorch(boolean enabled) {
    }

    /**
     * Walks backwards so that removing an index does not shift entries still to be visited.
     * Passing null removes only cleared references.
     */
    private void removeListener(TorchListener listener) {
        WeakReference<TorchListener> ref;
        TorchListener current;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ref = listeners.get(i);
            current = ref.get();
            if (current == null || current == listener) {
                listeners.remove(i);
            }
        }
    }

    /**
     * Releases the resources held by the torch controller
     */
    public void release() {
    }

    /**
     * Notifies for a torch failure
     *
     * @param error error code passed to the listeners
     */
    public void notifyError(int error) {
        dispatch(0, false, error);
    }

    /**
     * Dispatches an event to the listeners: 0 is an error, 3 is a mode change.
     */
    protected void dispatch(int event, boolean state, int error) {

        // Locks the list so that iteration and cleanup cannot interleave with another dispatch.
        synchronized (listeners) {
            TorchListener dispatchListener;
            WeakReference<TorchListener> ref;
            boolean deadlistener = false;
            int size = listeners.size();

            for (int i = 0; i < size; i++) {
                ref = listeners.get(i);
                dispatchListener = ref.get();
                if (dispatchListener != null) {
                    if (event == 0) {
                        dispatchListener.onError(error);
                    } else if (event == 3) {
                        dispatchListener.onModeChanged(state);
                    }
                } else {
                    deadlistener = true;
                }
            }

            // Dead entries are removed after the loop, not during it, so size stays valid while
            // iterating.
            if (deadlistener) {
                removeListener(null);
            }
        }
    }

    /**
     * Notify the mode is changed
     *
     * @param state current mode
     */
    public void notifyModeChanged(final boolean state) {
        dispatch(3, state, -1);
    }

    /**
     * Get the current state of the torch.
     *
     * @return Returns true if the torch is enabled or false if it doesn't.
     */
    synchronized public boolean isTorchOn() {
        return torchOn;
    }

}
