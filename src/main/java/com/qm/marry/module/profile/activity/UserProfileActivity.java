/*
 * Inflates the user profile layout when created and sets up no views or listeners of its own.
 */
package com.qm.marry.module.profile.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;

public class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
    }
}
