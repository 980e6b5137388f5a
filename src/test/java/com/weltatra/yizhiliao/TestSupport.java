/*
 * Shared helpers for the Robolectric tests. Loading the class installs a process-wide security
 * manager that refuses System.exit calls made from app code. startBackend resets the process-wide
 * state a test inherits and then starts BackendServer, so it belongs at the start of a test.
 * waitUntil and settle pump the main looper until background threads have posted their results,
 * and settle belongs at the end of a test. runUntilExit swaps in its own manager for one piece of
 * work and restores the previous one afterwards, which puts NoExit back for later tests.
 */
package com.weltatra.yizhiliao;

import android.os.Looper;

import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the backend stand-in, and waiting for work that other threads post to the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    static {
        // The app ends its process on restarts and after a crash on any thread (MyApplication's crash handler); in
        // the shared test JVM the app's exits are refused, so one test's stray background crash can't end the run.
        // runUntilExit sees the exits a test expects.
        System.setSecurityManager(new NoExit());
    }

    /**
     * Starts the backend stand-in and points the app's API-host setting at it. Also readies this test's device
     * where process-wide state outlives a test in the shared JVM: ButterKnife's click debounce switch (a test
     * ending right after a click leaves it off), the app's storage folders (fixed when AppUtils loads) and the
     * FileProvider's cached roots (fixed at its first use), which must follow this test's external storage.
     */
    public static void startBackend() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            // sCache is a static map, so clearing it makes the next FileProvider use rebuild its
            // roots from this test's storage paths instead of an earlier test's.
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here instead of being skipped quietly.
            throw new AssertionError(e);
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Overwrites the paths AppUtils fixed when it loaded during an earlier test. Both folders
        // hang under storageRoot, for example <external dir>/toya/avatar and <external
        // dir>/toya/chat.
        AppUtils.storageRoot = android.os.Environment.getExternalStorageDirectory().getPath() + "/toya";
        AppUtils.avatarDir = AppUtils.storageRoot + "/avatar";
        AppUtils.chatDir = AppUtils.storageRoot + "/chat";
        // mkdirs returns false when the folder already exists; the result is ignored, so repeated
        // calls are harmless.
        new java.io.File(AppUtils.avatarDir).mkdirs();
        new java.io.File(AppUtils.chatDir).mkdirs();
        BackendServer.start();
        // The base URL is set only when it differs, so after the first test the setting already
        // points at BackendServer.BASE and is left alone.
        if (!BackendServer.BASE.equals(AppUtils.baseUrl)) {
            ApiUrls.setBaseUrl(BackendServer.BASE);
        }
    }

    /**
     * Lets the app's AsyncTasks still running end within this test: a result posted after the test would run while
     * the next test's application is set up, against this test's context.
     */
    public static void settle() {
        // A task counts as finished only when no worker is active and nothing is still queued; a
        // queued task could otherwise start after the test.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // One more idle delivers the results those tasks posted just before the pool drained.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (OkHttp and SDK threads post their results to it). */
    public static void waitUntil(BooleanSupplier condition) {
        // Uses a 30 s wall-clock limit. idle() runs only tasks that are already due and never
        // moves the looper's clock, so work posted with a delay needs the await helpers in
        // MatchTest and VideoCallTest instead.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause gives the background threads time to post before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met within 30 s");
    }

    /**
     * Runs work that ends with the app's own process exit (restarts, leaving the app): the exit is stopped
     * with a SecurityException so the JVM lives on. Returns whether the app asked to exit.
     */
    @SuppressWarnings("removal")
    public static boolean runUntilExit(Runnable work) {
        // Kept so that the finally block restores NoExit, or whatever manager was installed, even
        // when the work throws.
        SecurityManager before = System.getSecurityManager();
        // A one-element array, because the anonymous manager can only write to an effectively
        // final variable.
        final boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                // Throwing is what stops the exit: the exception unwinds out of System.exit and
                // through work.run().
                throw new SecurityException("exit(" + status + ") stopped by the test");
            }
        });
        try {
            work.run();
        } catch (SecurityException e) {
            // A SecurityException that no exit caused is the work's own failure and is rethrown
            // unchanged.
            if (!exited[0]) {
                throw e;
            }
        } finally {
            System.setSecurityManager(before);
        }
        return exited[0];
    }

    @SuppressWarnings("removal")
    private static class NoExit extends SecurityManager {
        /**
         * An empty check grants every other permission, so reflection and the later
         * System.setSecurityManager calls are never refused.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // An exit is refused as soon as any frame on the stack belongs to the app's package.
            // The TestSupport prefix excludes this class and the nested NoExit, whose own
            // checkExit frame is always on the stack and would otherwise refuse every exit. For
            // example, an exit reached from com.weltatra.yizhiliao.base code is refused, while one
            // whose stack holds no com.weltatra.yizhiliao. frame goes through.
            for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                if (frame.getClassName().startsWith("com.weltatra.yizhiliao.")
                        && !frame.getClassName().startsWith(TestSupport.class.getName())) {
                    throw new SecurityException("exit(" + status + ") refused in tests");
                }
            }
        }
    }
}
