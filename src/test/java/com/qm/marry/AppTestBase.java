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

    /** A new member (createUser), logged in as the app does it (see below). */
    protected Api.User logIn(String phone, String password, int gender) {
        Api.User u = createUser(phone, password, gender);
        logIn(phone, password);
        return u;
    }

    /** Logs a member in as the app does it: system config (Q0) cached, then LoginLogic (Q19) stores uid, password, token. */
    protected static void logIn(String phone, String password) {
        boolean[] done = new boolean[2];
        com.qm.marry.module.application.QMConfig.getSystemConfig(body -> done[0] = true);
        com.qm.marry.module.login.logic.LoginLogic.saveLoginUser(phone, password, (uid, code, msg) -> done[1] = true);
        waitFor("login", () -> done[0] && done[1]);
    }

    /** The text of the alert now showing (Const.showAlert puts it in the content), or null. */
    protected static String shownAlert() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d instanceof cn.pedant.SweetAlert.SweetAlertDialog && d.isShowing()
                ? ((android.widget.TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString() : null;
    }

    /** The next activity this one started of the given class, skipping the others. */
    protected static android.content.Intent nextStarted(android.app.Activity from, Class<?> cls) {
        android.content.Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
