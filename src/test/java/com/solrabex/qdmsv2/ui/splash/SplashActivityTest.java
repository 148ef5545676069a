/*
 * Runs the splash screen under Robolectric and checks where it sends the user. A fresh app leads
 * to the login screen, which shows the text of R.string.sunucu_adresi_uygun_degil. A session
 * marked logged in, with a started server in use, leads to the dashboard.
 */
package com.solrabex.qdmsv2.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrabex.qdmsv2.AppDriver;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dashboard.DashboardActivity;
import com.solrabex.qdmsv2.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartGoesToLoginWhichAsksForAServer() {
        AppDriver.freshApp();
        Activity screen = AppDriver.next(AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen).contains(screen.getString(R.string.sunucu_adresi_uygun_degil)));
    }

    @Test
    public void aLoggedInSessionGoesToTheDashboard() {
        AppDriver.useServer(AppDriver.startServer());
        try {
            Context context = RuntimeEnvironment.getApplication();
            SessionManager.getInstance(context).setLoggedIn(true);
            Activity screen = AppDriver.next(AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
            assertEquals(DashboardActivity.class, screen.getClass());
        } finally {
            // The server is stopped in finally, so a failed assertion still stops it before
            // another test starts one.
            AppDriver.server.stop();
        }
    }
}
