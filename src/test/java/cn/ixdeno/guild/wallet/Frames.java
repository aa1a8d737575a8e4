package cn.ixdeno.guild.wallet;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import cn.ixdeno.guild.R;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Lets time pass on the main looper frame by frame. The record screens start PtrFrameLayout.autoRefresh
 * 50 ms after opening; its header scroll re-posts itself until its time is up, so running "everything
 * due" (idle, idleFor, runToEndOfTasks) never ends while the clock stands still. Here each frame runs a
 * bounded number of due tasks, then moves the clock 16 ms once 16 ms have passed: the library also
 * reads the wall clock (its minimum loading time), so the test clock must not run ahead of it.
 */
final class Frames {
    /**
     * One frame, in milliseconds, for both the real sleep and the test-clock step.
     */
    private static final int FRAME = 16;

    private Frames() {
    }

    /** Frames pass until the screen's pull-to-refresh list (R.id.contentLayout) is at rest and the condition holds. */
    static void until(Activity screen, BooleanSupplier condition) {
        PtrFrameLayout ptr = screen.findViewById(R.id.contentLayout);
        // At rest means no auto or manual refresh is running and the content has scrolled back to
        // top 0.
        until(() -> !ptr.isAutoRefresh() && !ptr.isRefreshing() && ptr.getContentView().getTop() == 0
                && condition.getAsBoolean());
    }

    /** Frames pass until nothing is due (no scroll running) and the condition holds. */
    static void until(BooleanSupplier condition) {
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        // A 20-second limit in real time, so a screen that never settles fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // At most 50 tasks per frame, so a scroll that keeps re-posting itself cannot hold the
            // loop inside one frame.
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (looper.isIdle() && condition.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping first keeps the test clock from ever running ahead of the wall clock
                // the library also reads.
                Thread.sleep(FRAME);
                ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the screen did not settle");
    }
}
