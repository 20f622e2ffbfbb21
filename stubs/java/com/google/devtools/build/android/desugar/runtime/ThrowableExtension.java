/*
 * Stand-in for the desugar runtime's ThrowableExtension (a build-tool class, not served): prints the stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
