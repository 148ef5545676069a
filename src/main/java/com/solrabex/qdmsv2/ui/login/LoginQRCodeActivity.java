/*
 * Shows a barcode scanner: a CaptureManager built over the layout's scanner view is set up from
 * the launching intent and any saved state, and starts decoding at once. Each lifecycle callback
 * and the saved state are forwarded to the manager.
 */
package com.solrabex.qdmsv2.ui.login;

import android.os.Bundle;
import android.view.KeyEvent;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseActivity;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class LoginQRCodeActivity extends BaseActivity {

    private CompoundBarcodeView barcodeView;
    private CaptureManager captureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transition of 0, 0 turns off the enter and exit animations, both here and in onPause.
        overridePendingTransition(0, 0);

        setContentView(R.layout.login_qrcode_activity);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);

        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);

        captureManager.decode();


    }

    /**
     * Runs the normal back handling and always reports the press as handled.
     */
    public boolean handleBackPressed() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();

        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that the scanner view consumes stop there; the rest go to the default activity
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
