/*
 * Lets ViewModelProvider build a LoginViewModel, whose constructor needs a LoginRepository
 * obtained from LoginRepository.getInstance with a new LoginDataSource.
 */
package com.qm.marry.module.login.activity.ui.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.qm.marry.module.login.activity.data.LoginDataSource;
import com.qm.marry.module.login.activity.data.LoginRepository;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // True for LoginViewModel or any of its supertypes, such as ViewModel; every other class
        // throws.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel(LoginRepository.getInstance(new LoginDataSource()));
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
