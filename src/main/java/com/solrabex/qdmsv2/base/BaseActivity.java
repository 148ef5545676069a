/*
 * Base activity that gives subclasses connectivity feedback, local broadcasts, transition
 * animations and a block on rooted devices. On resume it registers a connectivity receiver and
 * makes itself the global listener. Each change is debounced by one second before a Snackbar,
 * Toast or alert is shown. A local receiver registered in onCreate and removed in onDestroy passes
 * LOCAL_BROADCAST_QDMS intents to onLocalBroadcast. onCreate also tries to run su and shows a
 * blocking dialog when it starts.
 */
package com.solrabex.qdmsv2.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrabex.qdmsv2.QDMSApplication;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.helpers.ConnectivityReceiver;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.github.nukc.stateview.StateView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {
    protected static final List<DynamicActivity> activities = new ArrayList<>();

    public Boolean defaultConnected = true;

    /**
     * Set by onUserLeaveHint and consumed by the next onPause to pick the leave-app animation.
     */
    protected boolean leavingApp = false;
    protected Toolbar toolbar;
    protected BroadcastReceiver receiver;
    /**
     * Registered in onCreate and removed in onDestroy, so subclasses get local broadcasts through
     * onLocalBroadcast even while paused.
     */
    protected BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.onLocalBroadcast(intent);
        }
    };

    protected StateView stateView;

    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Replaced on every connectivity change, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer connectivityTimer = new Timer();

    /**
     * Compares against the previous global flag. A reconnection after a disconnection shows a
     * green Snackbar when the root content view is a RelativeLayout or LinearLayout, and a Toast
     * otherwise. Every disconnection shows an alert. The flag is written last, so the next call
     * compares against this state.
     */
    private void showConnectionStatus(boolean isConnected) {
        if (isConnected) {
            if (!QDMSApplication.connected) {
                if (((ViewGroup) findViewById(android.R.id.content)).getChildAt(0) instanceof RelativeLayout ||
                        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout
                ) {
                    Snackbar snackbar = Snackbar
                            .make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), getString(R.string.baglanti_description), Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snack_bar_green));
                    TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    snackbar.show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.baglanti_description), Toast.LENGTH_LONG).show();
                }
            }

        } else {
            String message = getString(R.string.baglanti_hatasi_description);
            String title = getString(R.string.baglanti_hatasi_title);

            ProgressHelper.getInstance(this).showAlert(title, message);

        }
        QDMSApplication.connected = isConnected;
    }

    @Override
    public void onConnectivityChanged(final boolean isConnected) {
        // Cancelling the pending task means only a state that lasts one second without another
        // change is shown; off then on within 500 ms schedules only the on state, which shows
        // nothing if the flag still reads connected.
        connectivityTimer.cancel();
        connectivityTimer = new Timer();
        connectivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread must not touch the UI.
                runOnUiThread(() -> showConnectionStatus(isConnected));
            }
        }, 1000);
    }

    protected Toolbar getToolbar() {
        // Looks up MainToolbar lazily and installs it as the action bar once; when the layout
        // lacks it, null is returned and the lookup repeats on the next call.
        if (toolbar == null) {
            toolbar = findViewById(R.id.MainToolbar);
            if (toolbar != null) {
                toolbar.setNavigationContentDescription(getResources().getString(R.string.app_name));
                setSupportActionBar(toolbar);
            }

        }

        return toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(localReceiver, new IntentFilter("LOCAL_BROADCAST_QDMS"));

        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // If "su" can be run the device is rooted: block the app with a non-cancelable alert.
        try {
            // When su cannot be started, exec throws IOException, which the empty catch ignores,
            // so the activity continues normally.
            Process process = Runtime.getRuntime().exec(new String[]{"su"});
            // su reads commands from its input; closing it lets su end so waitFor returns.
            process.getOutputStream().close();
            process.waitFor();
            runOnUiThread(() -> {
                Dialog dialog = new Dialog(BaseActivity.this);
                dialog.setContentView(R.layout._view_root_control_alert);
                TextView tvRootAlertHeader = dialog.findViewById(R.id.tvRootAlertHeader);
                TextView tvRootAlertContent = dialog.findViewById(R.id.tvRootAlertContent);
                tvRootAlertHeader.setText(getString(R.string.error_root_user_header));
                tvRootAlertContent.setText(getString(R.string.error_root_user_content));
                // Non-cancelable, so back presses and outside taps cannot dismiss the block.
                dialog.setCancelable(false);
                dialog.show();
            });

        } catch (IOException | InterruptedException e) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(localReceiver);
    }

    protected void onLocalBroadcast(Intent intent) {
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // connectivityReceiver is registered in onResume, so unregistering it here keeps each
        // resume and pause pair balanced.
        unregisterReceiver(connectivityReceiver);
        super.onPause();
        int enter;
        int exit;

        // leavingApp is true only when onUserLeaveHint ran before this pause, for example after
        // pressing Home, which selects the zoom pair; clearing it makes the next pause use the
        // default pair.
        if (!leavingApp) {
            enter = R.anim.activity_open_scale;
            exit = R.anim.activity_close_translate;
        } else {
            enter = R.anim.zoom_enter;
            exit = R.anim.zoom_exit;
        }

        overridePendingTransition(enter, exit);
        leavingApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The foreground activity becomes the single global listener, replacing whichever activity
        // registered before.
        QDMSApplication.getInstance().setConnectivityListener(this);

        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // Reapplies the login language each time the activity returns to the foreground.
        SessionManager.getInstance(this).setLocale(SessionManager.getInstance(this).getLoginLanguage());
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        leavingApp = true;
    }

    protected void injectStateView(ViewGroup view) {
        stateView = StateView.inject(view);
        stateView.setEmptyResource(R.layout._view_empty);
        stateView.setRetryResource(R.layout._view_error);
        stateView.setLoadingResource(R.layout._view_loading);
    }
}
