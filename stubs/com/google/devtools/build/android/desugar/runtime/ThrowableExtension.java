// Stand-in for the desugar runtime's ThrowableExtension, which Android's D8 injects into an APK
// and which no registry serves: only the member the app calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
