/*
 * Polls a condition every 10 ms for up to 10 s, running pending main-looper tasks before each
 * check, and fails with an AssertionError on timeout.
 */
package com.galravex.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work that finishes on a background thread and calls back on the paused main looper. */
public final class TestUtil {

    private TestUtil() {
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first lets callbacks already posted from the background thread run, so their
            // effect is seen on this same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
