package com.pririrex.piptec;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pririrex.libs.commons.utils.CommonSettings;

/**
 * Base of the screens: applies the app theme that {@link CommonSettings} holds (0 light, else dark).
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which builds the window with it; any value
        // but 0 gives dark.
        setTheme(CommonSettings.getAppTheme(this) == 0 ? R.style.Theme_Piptec_Light : R.style.Theme_Piptec_Dark);
        super.onCreate(savedInstanceState);
    }
}
