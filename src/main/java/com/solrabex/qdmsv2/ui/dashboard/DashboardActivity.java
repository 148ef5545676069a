/*
 * Hosts the dashboard and controls the toolbar title, subtitle and options menu. setupScreen
 * records whether the session is delegated and calls invalidateOptionsMenu, so onCreateOptionsMenu
 * adds or drops the return-to-real-user item. That item runs an asynchronous login refresh, saves
 * the returned user into SessionManager and recreates the activity. logout picks the login screen
 * to go to from the session's login type and logout URL.
 */
package com.solrabex.qdmsv2.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseActivity;
import com.solrabex.qdmsv2.common.AuthProvider;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.login.UserLoginResult;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.login.LoginActivity;
import com.solrabex.qdmsv2.ui.login.LoginSTSActivity;
import com.solrabex.qdmsv2.ui.userSettings.UserSettingsActivity;

/**
 * The signed-in home screen: the toolbar and the menu of DashboardFragment. While the session
 * works as a delegated user, the toolbar offers the way back to the real user.
 */
public class DashboardActivity extends BaseActivity {
    /**
     * Written only by setupScreen and read by onCreateOptionsMenu.
     */
    private boolean delegated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);
        // Comes before setupScreen, which reads getSupportActionBar.
        getToolbar();
        setupScreen(false);
        // On recreation the fragment manager restores DashboardFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainFrameLayout, DashboardFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Shows who is signed in; a delegated session also gets the return-to-real-user action.
     */
    public void setupScreen(boolean delegated) {
        this.delegated = delegated;
        String userName = SessionManager.getInstance(this).getUsername();
        getSupportActionBar().setTitle(getString(R.string.app_name));
        // A null or empty user name clears the subtitle instead of showing a blank one.
        getSupportActionBar().setSubtitle(TextUtils.isEmpty(userName) ? null : userName);
        // Makes the system call onCreateOptionsMenu again, so the return item appears or
        // disappears with the new flag.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (delegated) {
            menu.add(Menu.NONE, R.id.itemReturnRealUser, Menu.NONE, R.string.return_real_user)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Returning true shows the menu even when no item was added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemReturnRealUser) {
            returnToRealUser();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnToRealUser() {
        // The progress shown here is hidden only in onFinish.
        ProgressHelper.getInstance(this).showProgress();
        SessionManager session = SessionManager.getInstance(this);
        // runOnUiThread posts the work to the main thread when the callback runs elsewhere, and
        // runs it at once when already there.
        session.refreshLogin(new ErrorNotifier<UserLoginResult>(this) {
            @Override
            public void onFinish() {
                runOnUiThread(() -> ProgressHelper.getInstance(DashboardActivity.this).hideProgress());
            }

            @Override
            public void onSuccess(UserLoginResult result) {
                runOnUiThread(() -> {
                    session.saveRealUsername("");
                    session.saveUsername(result.userName);
                    session.saveUserInfo(result);
                    session.saveToken(result.token);
                    // recreate runs onCreate again, which calls setupScreen(false), so the return
                    // item disappears.
                    recreate();
                });
            }
        });
    }

    public void openUserSettings() {
        startActivity(new Intent(this, UserSettingsActivity.class));
    }

    /**
     * Ends the session and goes back to the login screen, or to the STS logout page for a session
     * that signed in there.
     */
    public void logout() {
        SessionManager session = SessionManager.getInstance(this);
        // The STS logout page opens only when both hold, an STS login type and a non-empty logout
        // URL; otherwise the plain login screen opens.
        boolean sts = session.getLoginType() == AuthProvider.STS.getValue() && !TextUtils.isEmpty(session.getLogoutUrl());
        session.logout();
        Intent intent;
        if (sts) {
            intent = new Intent(this, LoginSTSActivity.class);
            intent.putExtra("stsservicelogouturl", session.getLogoutUrl());
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // With CLEAR_TOP, any activities above an existing instance of the target are closed, and
        // finish then removes the dashboard.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
