/*
 * A screen built on the location-aware base activity that only shows the destiny cell layout and
 * adds no logic of its own.
 */
package com.qm.marry.module.destiny.activity;

import android.os.Bundle;

import com.qm.marry.R;
import com.qm.marry.module.function.location.BaseLocationActivity;

public class DestinyActivity extends BaseLocationActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_destiny_cell);
    }



}
