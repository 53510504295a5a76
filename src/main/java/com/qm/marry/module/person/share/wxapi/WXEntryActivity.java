/*
 * Shows the activity_w_x_entry layout and nothing else. It reads no intent data and keeps no
 * state.
 */
package com.qm.marry.module.person.share.wxapi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;

public class WXEntryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_x_entry);
    }
}
