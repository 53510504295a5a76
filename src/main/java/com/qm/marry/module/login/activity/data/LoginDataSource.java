package com.qm.marry.module.login.activity.data;

import android.text.TextUtils;

import com.qm.marry.module.application.Const;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.login.activity.data.model.LoggedInUser;
import com.qm.marry.module.login.logic.LoginLogic;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 * Logs in through the app's own LoginLogic (Q19), waiting for its asynchronous answer. That answer
 * arrives on the main looper, so login must not be called on the main thread. (LoginViewModel.login,
 * its caller, sets LiveData values, which LiveData allows on the main thread only; no screen opens it.)
 */
public class LoginDataSource {

    public Result<LoggedInUser> login(String username, String password) {
        final String[] answer = new String[2];
        final int[] status = new int[1];
        final CountDownLatch latch = new CountDownLatch(1);
        LoginLogic.saveLoginUser(username, password, new LoginLogic.CallBack() {
            @Override
            public void completed(String uid, int code, String msg) {
                status[0] = code;
                answer[0] = uid;
                answer[1] = msg;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            return new Result.Error(new IOException("Error logging in", e));
        }
        // As in LoginActivity only 200 is a login; 1002 (profile incomplete) and the rest fail
        // with the server's message.
        if (status[0] != Const.HTTP_Response_Code_Success) {
            return new Result.Error(new IOException(answer[1]));
        }
        // LoginLogic has cached the user; its nickname is shown when known, else the phone.
        String nickname = UserInfoCache.getUserInfoWithTargetId(answer[0]).getNickname();
        return new Result.Success<>(new LoggedInUser(answer[0], TextUtils.isEmpty(nickname) ? username : nickname));
    }
}
