// Stand-in for the desugar runtime's ThrowableExtension: that runtime is not served by any
// repository this build can reach, and the project only uses it to print stack traces.
package com.google.devtools.build.android.desugar.runtime;

/**
 * Prints the stack trace of a caught exception.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
