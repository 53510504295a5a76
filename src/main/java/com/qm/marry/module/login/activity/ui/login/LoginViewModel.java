/*
 * Holds login screen state as two LiveData streams: loginDataChanged validates the typed username
 * and password and publishes a LoginFormState, while login asks the LoginRepository to
 * authenticate and publishes a LoginResult carrying either a LoggedInUserView or an error string
 * resource. The UI observes both through the read-only getters.
 */
package com.qm.marry.module.login.activity.ui.login;

import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.qm.marry.R;
import com.qm.marry.module.login.activity.data.LoginRepository;
import com.qm.marry.module.login.activity.data.Result;
import com.qm.marry.module.login.activity.data.model.LoggedInUser;

public class LoginViewModel extends ViewModel {

    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private LoginRepository loginRepository;

    LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    /**
     * Runs the repository call on the calling thread and uses setValue, so it must be invoked on
     * the main thread; any Result other than Success, including a null one, maps to login_failed.
     */
    public void login(String username, String password) {
        Result<LoggedInUser> result = loginRepository.login(username, password);

        if (result instanceof Result.Success) {
            LoggedInUser data = ((Result.Success<LoggedInUser>) result).getData();
            loginResult.setValue(new LoginResult(new LoggedInUserView(data.getDisplayName())));
        } else {
            loginResult.setValue(new LoginResult(R.string.login_failed));
        }
    }

    /**
     * Checks the username first, so only one error is reported at a time; e.g. an empty username
     * with a short password yields only invalid_username.
     */
    public void loginDataChanged(String username, String password) {
        if (!isUserNameValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    // A placeholder username validation check
    private boolean isUserNameValid(String username) {
        if (username == null) {
            return false;
        }
        if (username.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(username).matches();
        } else {
            return !username.trim().isEmpty();
        }
    }

    // A placeholder password validation check
    private boolean isPasswordValid(String password) {
        // Length is counted after trimming, so "12345 " fails and "123456" passes.
        return password != null && password.trim().length() > 5;
    }
}
