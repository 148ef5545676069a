package com.solrabex.qdmsv2;

import android.app.Activity;
import android.content.Intent;

import com.solrabex.qdmsv2.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in server (port from -Dstandin.port, 8080 by default), then the app in its host
 * as the launcher would (SplashActivity), and prints the screen it goes on to with its visible
 * texts. Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String address = new standin.StandInServer().start(Integer.parseInt(System.getProperty("standin.port", "8080")));
        System.out.println("Stand-in server: " + address);
        Activity splash = AppDriver.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity screen = AppDriver.next(splash);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
