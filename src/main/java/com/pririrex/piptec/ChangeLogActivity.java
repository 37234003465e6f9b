package com.pririrex.piptec;

import android.os.Bundle;

/**
 * Shows the change log.
 */
public class ChangeLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Super first, so BaseActivity applies the theme before the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_log);
    }
}
