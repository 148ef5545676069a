/*
 * Settings screen that sets up a toolbar titled with the stored username, or the app name when
 * none is stored. The back arrow calls ProgressHelper's onNavigateUp and closes the screen.
 * initDefaults runs after the toolbar is set up and has an empty body.
 */
package com.solrabex.qdmsv2.ui.userSettings;

import android.os.Bundle;
import android.text.TextUtils;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.base.BaseActivity;

import java.util.Locale;

public class UserSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings_activity);
        setupToolbar();
        initDefaults();
    }

    private void setupToolbar() {
        toolbar = getToolbar();
        String pageTitle = SessionManager.getInstance(this).getUsername();
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = getResources().getString(R.string.app_name);
        }

        // The title is upper-cased with the login language's locale, so case rules follow that
        // language; with "tr", for example, 'i' becomes 'İ'.
        getSupportActionBar().setTitle(pageTitle.toUpperCase(new Locale(SessionManager.getInstance(this).getLoginLanguage())));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> {
            ProgressHelper.getInstance(UserSettingsActivity.this).onNavigateUp();
            finish();
        });
        toolbar.bringToFront();
    }

    private void initDefaults() {

    }
}
