package com.qm.marry;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qm.marry.server.Api;
import com.qm.marry.server.Servers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: Retrofit on its Android platform (answers arrive through the main looper, as
 * on a phone) and a fresh server replacement (stubs/server) for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Servers servers;

    @Before
    public void startServers() throws Exception {
        RetrofitAndroidPlatform.install();
        servers = Servers.start();
    }

    @After
    public void stopServers() throws Exception {
        if (servers != null) servers.close();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds (at most 10 s). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(10);
        }
    }

    /** Runs the main looper for about this long (delayed posts and network answers included). */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** A registered member with a completed profile, straight in the server's state. */
    protected Api.User createUser(String phone, String password, int gender) {
        return servers.api.createUser(phone, password, gender);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
