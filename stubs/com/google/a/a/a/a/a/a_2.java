// Stand-in for the desugar runtime's ThrowableExtension (injected by the Android build tools, not
// served by any registry): not that runtime. The callers use it under this shortened name.
package com.google.a.a.a.a.a;

public final class a_2 {

    private a_2() {
    }

    /** printStackTrace(Throwable): prints the throwable with its causes to standard error. */
    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
