/*
 * A callback for torch controllers that reports error codes and mode changes.
 */
package com.fendarex.lockscreen12.util.torch;

public interface TorchListener {

    void onError(int error);

    void onModeChanged(boolean state);
}
