package com.galravex.apm.crash.xcrash;

/**
 * Result codes: 0 means success and every failure is negative.
 */
public final class Errno {
    public static final int OK = 0;
    public static final int CONTEXT_IS_NULL = -1;
    public static final int LOAD_LIBRARY_FAILED = -2;
    public static final int INIT_LIBRARY_FAILED = -3;

    private Errno() {
        // Prevent from being instantiated with new operator
    }
}
