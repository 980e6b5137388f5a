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

    /** Starts the backend stand-in and points the app's API-host setting at it. */
    public static void startBackend() {
        BackendServer.start();
        if (!BackendServer.BASE.equals(AppUtils.baseUrl)) {
            ApiUrls.setBaseUrl(BackendServer.BASE);
        }
    }

    /** Runs the main looper until the condition holds (OkHttp and SDK threads post their results to it). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met within 10 s");
    }

    /**
     * Runs work that ends with the app's own process exit (restarts, leaving the app): the exit is stopped
     * with a SecurityException so the JVM lives on. Returns whether the app asked to exit.
     */
    @SuppressWarnings("removal")
    public static boolean runUntilExit(Runnable work) {
        SecurityManager before = System.getSecurityManager();
        final boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit(" + status + ") stopped by the test");
            }
        });
        try {
            work.run();
        } catch (SecurityException e) {
            if (!exited[0]) {
                throw e;
            }
        } finally {
            System.setSecurityManager(before);
        }
        return exited[0];
    }
}
