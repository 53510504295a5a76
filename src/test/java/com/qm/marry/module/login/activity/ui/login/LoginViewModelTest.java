package com.qm.marry.module.login.activity.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.server.Api;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;

/**
 * The unused login template: LoginViewModel logs in through the repository and the app's Q19. Its data
 * source waits for the answer, which comes through the main looper, so login runs on a worker thread
 * (LiveData told that thread may set values, as InstantTaskExecutorRule does) while the test idles the looper.
 */
public class LoginViewModelTest extends AppTestBase {

    @After
    public void restoreExecutor() {
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static LoginResult login(LoginViewModel vm, String phone, String password) {
        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            vm.login(phone, password);
            done.set(true);
        }).start();
        waitFor("login result", done::get);
        return vm.getLoginResult().getValue();
    }

    @Test
    public void loginGoesThroughTheAppsLoginRequest() throws Exception {
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
        Api.User me = createUser("13800000001", "secret1", 1);
        LoginViewModel vm = new LoginViewModelFactory().create(LoginViewModel.class);

        LoginResult failed = login(vm, "13800000001", "wrong11");
        assertEquals(R.string.login_failed, field(failed, "error"));
        assertNull(field(failed, "success"));

        LoginResult ok = login(vm, "13800000001", "secret1");
        // the login answer carries no nickname, so the phone is shown
        assertEquals("13800000001", ((LoggedInUserView) field(ok, "success")).getDisplayName());
        assertEquals(me.id, QMShared.currentUserId());

        // the form's checks
        vm.loginDataChanged(" ", "secret1");
        assertEquals(R.string.invalid_username, field(vm.getLoginFormState().getValue(), "usernameError"));
        vm.loginDataChanged("13800000001", "12345");
        assertEquals(R.string.invalid_password, field(vm.getLoginFormState().getValue(), "passwordError"));
        vm.loginDataChanged("13800000001", "123456");
        assertTrue((Boolean) field(vm.getLoginFormState().getValue(), "isDataValid"));
    }
}
