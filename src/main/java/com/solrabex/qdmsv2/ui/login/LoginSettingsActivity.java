/*
 * Lets the user add a login server entry or edit an existing one. The save and demo buttons check
 * for duplicates and then run annotation validation on the address and nickname fields. Once those
 * pass, submitServerForm checks the URL and adds a trailing slash. For HTTPS addresses it first
 * asks a licence service whether to use SSL pinning and with which public key. submitServer then
 * has the session fetch server data with those settings, and only on the body "Success" stores the
 * entry at listPosition and shows a dialog that closes the screen. The language spinner changes
 * the default locale and relabels the views, and a QR scan can fill in the address.
 */
package com.solrabex.qdmsv2.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseActivity;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.models.LoginServerItem;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.login.LicanceServerResult;
import com.solrabex.qdmsv2.restApi.parameters.LicanceServerParameters;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.service.SessionManager;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginSettingsActivity extends BaseActivity
        implements Validator.ValidationListener {
    /**
     * Built from the language_array resource. It maps a stored language name back to a spinner
     * position when editing, and is searched by item text on the first selection.
     */
    ArrayAdapter<CharSequence> languageAdapter;
    private FancyButton saveButton;
    private FancyButton qrCodeButton;
    private FancyButton demoSaveButton;
    private Spinner languageSpinner;
    /**
     * The validator checks these annotated fields when validate() is called. An empty field ends
     * in onValidationFailed instead of onValidationSucceeded.
     */
    @NotEmpty(messageResId = R.string.not_empty)
    private EditText serverAddressField;
    @NotEmpty(messageResId = R.string.not_empty)
    private EditText serverNickField;
    private Validator validator;
    /**
     * The entry being edited. It is loaded in onCreate only when listPosition is above -1, and
     * stays null for a new entry.
     */
    private LoginServerItem serverItem;
    /**
     * Index of the edited entry in the stored server list, taken from the "ListPosition" extra. It
     * is -1 when the extra is absent, which also switches on the duplicate check.
     */
    private int listPosition;

    /**
     * Stays true until the first onItemSelected callback. That first call replaces the spinner's
     * selection with the saved login language.
     */
    private Boolean initialSelection = true;

    /**
     * Adds a trailing slash when it is missing, so an address ending in "api" is stored as ending
     * in "api/". Name and language come from the current field and spinner values, and the entry
     * is saved at listPosition.
     */
    private void saveServer(String serverAddress, boolean isSSLPinning, String sslPublicKey) {
        if (!serverAddress.substring(serverAddress.length() - 1).equals("/")) {
            serverAddress += "/";
        }
        LoginServerItem serverItem = new LoginServerItem();
        serverItem.ServerAddress = serverAddress;
        serverItem.ServerName = serverNickField.getText().toString().trim();
        serverItem.Language = languageSpinner.getSelectedItem().toString();
        serverItem.isSSLPinning = isSSLPinning;
        serverItem.SSLPublicKey = sslPublicKey;
        SessionManager.getInstance(this).saveServer(serverItem, listPosition);
    }

    /**
     * Builds the licence request from the address field's text with one trailing slash removed,
     * not from the url argument. oSType is always 1, and mobileType is 2 on a tablet and 1
     * otherwise. The url argument, which keeps its slash, is what gets submitted afterwards.
     */
    private void verifyLicenceServer(String url) {
        LicanceServerParameters param = new LicanceServerParameters();
        String strUrl = serverAddressField.getText().toString();
        if (strUrl.endsWith("/"))
            strUrl = strUrl.substring(0, strUrl.length() - 1);
        param.apiServerAddress = strUrl;
        param.oSType = 1;
        param.mobileType = ProgressHelper.getInstance(this).isTablet() ? 2 : 1;

        // The licence lookup goes to a fixed endpoint. Its result decides whether submitServer
        // pins the certificate.
        SessionManager.getInstance(this).getLicense("https://licence.example/", param, new ErrorNotifier<LicanceServerResult>(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void showError(GenericResultModel serviceMsg, boolean isFatal) {
                super.showError(serviceMsg, isFatal);
                // When the lookup fails, applyStaticKey may still submit the address with a
                // built-in key. For any other address nothing is submitted and only the progress
                // indicator is hidden.
                applyStaticKey(url);
                runOnUiThread(() -> ProgressHelper.getInstance(LoginSettingsActivity.this).hideProgress());
            }

            @Override
            public void onSuccess(LicanceServerResult body) {
                // Status 1 submits with pinning and the returned key, and status 0 submits without
                // pinning. Any other status submits nothing.
                if (body.status == 1) {
                    submitServer(url, true, body.pk);
                } else if (body.status == 0) {
                    submitServer(url, false, "");
                }
            }
        });
    }

    /**
     * Submits with pinning and a built-in key only when the address contains one specific host
     * name. Otherwise it does nothing.
     */
    private void applyStaticKey(String serverAddress) {
        // ToDo Burasi StaticSSLKey atamasi icin kullanılıyor
        if (serverAddress.contains("portal.customer.example")) {
            submitServer(serverAddress, true, "ZYUr7F6mJvnkgaVVP6Gxi8FJPFhJ4ZmKNZfrdtZDFHk=");
        }
    }

    /**
     * Looks up the views and wires the buttons. When editing, it pre-fills the address, nickname
     * and language from serverItem.
     */
    private void bindViews(Bundle savedInstanceState) {
        qrCodeButton = findViewById(R.id.ButtonQRCode);
        saveButton = findViewById(R.id.ButtonSave);
        demoSaveButton = findViewById(R.id.ButtonDemoSave);
        languageSpinner = findViewById(R.id.CmbLanguage);
        setupLanguageSpinner();
        serverAddressField = findViewById(R.id.TxtServerAddress);
        serverNickField = findViewById(R.id.TxtServerNick);
        if (serverItem != null) {
            serverAddressField.setText(serverItem.ServerAddress);
            serverNickField.setText(serverItem.ServerName);
            int position = languageAdapter.getPosition(serverItem.Language);
            languageSpinner.setSelection(position);
        }
        qrCodeButton.setOnClickListener(view -> {
            Intent intent = new Intent(LoginSettingsActivity.this, LoginQRCodeActivity.class);
            // Request code 0 is the value onActivityResult checks for to read the scanned address.
            startActivityForResult(intent, 0);
        });

        // The duplicate check runs before validation, so a duplicate address never reaches
        // submission.
        saveButton.setOnClickListener(view -> {
            if (isNotDuplicate(serverAddressField.getText().toString()))
                validator.validate();
        });

        // Checks the demo address for duplicates, fills both fields with the demo values, and then
        // validates the form as if the user had typed them.
        demoSaveButton.setOnClickListener(view -> {
            if (isNotDuplicate(getString(R.string.demo_server_address))) {
                serverAddressField.setText(getString(R.string.demo_server_address));
                serverNickField.setText(getString(R.string.demo_server_nick));
                validator.validate();
            }
        });
    }

    /**
     * Only applies to new entries (listPosition -1); edits always pass. A trailing slash is added
     * to the candidate before comparing, because stored addresses end in "/" through saveServer,
     * so "x/api" matches a stored "x/api/". On a match it shows a dialog whose button closes the
     * screen, and returns false.
     */
    private boolean isNotDuplicate(String serverAddress) {
        if (listPosition == -1) {
            boolean isDuplicate = false;
            List<LoginServerItem> serverList = SessionManager
                    .getInstance(this)
                    .getServerList();
            for (LoginServerItem item : serverList) {
                if (item.ServerAddress.equals(serverAddress.endsWith("/") ? serverAddress : serverAddress + "/")) {
                    isDuplicate = true;
                    break;
                }
            }
            if (isDuplicate) {
                final CustomAlertDialog alertDialog = RequestFactory.getInstance(this).createRequestWithText(
                        getString(R.string.app_name),
                        getString(R.string.address_already_added),
                        CustomAlertDialog.AlertType.WARNING,
                        false,
                        false,
                        true);
                alertDialog.setPositiveButtonRes(
                        R.string.tamam,
                        dialogInterface -> {
                            dialogInterface.dismiss();
                            finish();
                        });
                alertDialog.show();
            }
            return !isDuplicate;
        }
        return true;
    }

    private void setupLanguageSpinner() {
        languageAdapter = ArrayAdapter.createFromResource(this, R.array.language_array, R.layout._login_settings_spinner);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On the first callback, a saved login language of "en" or "English" selects the
                // English item and any other value selects the Türkçe item. Calling setSelection
                // here can fire this listener again with the new position.
                if (initialSelection) {
                    initialSelection = false;
                    if (SessionManager.getInstance(getApplicationContext()).getLoginLanguage().equals("en") || SessionManager.getInstance(getApplicationContext()).getLoginLanguage().equals("English")) {
                        for (int i = 0; i < languageAdapter.getCount(); i++) {
                            if (languageAdapter.getItem(i).toString().equals("English")) {
                                languageSpinner.setSelection(i);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < languageAdapter.getCount(); i++) {
                            if (languageAdapter.getItem(i).toString().equals("Türkçe")) {
                                languageSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
                Locale myLocale;
                // Holds the item selected now. It is saved as the login language and also picks
                // the locale below.
                String previousLang = languageSpinner.getSelectedItem().toString();
                SessionManager.getInstance(LoginSettingsActivity.this).saveLoginLanguage(languageSpinner.getSelectedItem().toString());
                // "Türkçe" uses locale tr and "English" uses Locale.ENGLISH. Any other item falls
                // back to the system locale, and then its language code is passed to setLocale
                // instead of the item text.
                switch (previousLang) {
                    case "Türkçe":
                        myLocale = new Locale("tr");
                        Locale.setDefault(myLocale);
                        SessionManager.getInstance(LoginSettingsActivity.this).setLocale("Türkçe");
                        break;
                    case "English":
                        myLocale = Locale.ENGLISH;
                        Locale.setDefault(myLocale);
                        SessionManager.getInstance(LoginSettingsActivity.this).setLocale("English");
                        break;
                    default:
                        myLocale = Resources.getSystem().getConfiguration().locale;
                        Locale.setDefault(myLocale);
                        SessionManager.getInstance(LoginSettingsActivity.this).setLocale(myLocale.getLanguage());
                        break;
                }
                // Relabels the screen after every selection so the texts follow the newly chosen
                // locale.
                refreshTexts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Asks the session to fetch data from the server with the given pinning settings. The entry is
     * stored and the success dialog shown only when the body is exactly "Success". Any other body
     * or an error just hides the progress indicator and leaves the screen open. The success
     * handling is posted to the UI thread because it touches views and dialogs.
     */
    private void submitServer(final String serverAddress, boolean isSSLPinning, String sslPublicKey) {
        SessionManager.getInstance(this).fetchServerData(serverAddress, isSSLPinning, sslPublicKey, new ErrorNotifier<String>(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void showError(GenericResultModel serviceMsg, boolean isFatal) {
                super.showError(serviceMsg, isFatal);
                runOnUiThread(() -> ProgressHelper.getInstance(LoginSettingsActivity.this).hideProgress());
            }

            @Override
            public void onSuccess(String body) {
                runOnUiThread(() -> {
                    ProgressHelper.getInstance(LoginSettingsActivity.this).hideProgress();
                    if (body.equals("Success")) {
                        saveServer(serverAddress, isSSLPinning, sslPublicKey);
                        final CustomAlertDialog alertDialog = RequestFactory.getInstance(LoginSettingsActivity.this)
                                .createRequestWithText(getString(R.string.app_name),
                                        getString(R.string.ayarlariniz_basari_ile_kaydedildi),
                                        CustomAlertDialog.AlertType.SUCCESS,
                                        false,
                                        false,
                                        true);
                        alertDialog.setPositiveButtonRes(R.string.tamam
                                , click -> {
                                    click.dismiss();
                                    LoginSettingsActivity.this.finish();
                                });
                        alertDialog.show();
                    }
                });
            }
        });
    }

    private void refreshTexts() {
        qrCodeButton.setText(getString(R.string.qrcode_tarama));
        saveButton.setText(getString(R.string.kaydet));
        serverAddressField.setHint(getString(R.string.server_adres));
        serverNickField.setHint(getString(R.string.server_nick));
        ((TextView) findViewById(R.id.LblServerAdress)).setText(getString(R.string.server_adres));
        ((TextView) findViewById(R.id.LblLanguage)).setText(getString(R.string.dil_seciniz));
        ((TextView) findViewById(R.id.LblServerNick)).setText(getString(R.string.server_nick));
        languageSpinner.setPrompt(getString(R.string.dil_seciniz));

        getSupportActionBar().setTitle(getString(R.string.ayarlar));
    }

    @Override
    public void onValidationSucceeded() {
        // Reached only after both required fields passed their non-empty check.
        submitServerForm();
    }

    /**
     * For example, a valid "http" address without a trailing slash gets one and is submitted
     * without pinning. An HTTPS address goes through the licence check first. Text that is not a
     * valid URL shows a warning, and the screen stays open for correction.
     */
    private void submitServerForm() {
        String serverAddress = serverAddressField.getText().toString();
        if (URLUtil.isValidUrl(serverAddress)) {
            // The progress indicator shown here is hidden by the callbacks of verifyLicenceServer
            // or submitServer.
            ProgressHelper.getInstance(this).showProgress();
            if (!serverAddress.substring(serverAddress.length() - 1).equals("/")) {
                serverAddress += "/";
            }
            if (URLUtil.isHttpsUrl(serverAddress)) {
                verifyLicenceServer(serverAddress);
            } else {
                submitServer(serverAddress, false, "");
            }
        } else {
            final CustomAlertDialog alertDialog = RequestFactory.getInstance(this)
                    .createRequestWithText(getString(R.string.app_name),
                            getString(R.string.sunucu_adresi_uygun_degil),
                            CustomAlertDialog.AlertType.WARNING,
                            false,
                            false,
                            true);
            alertDialog.setPositiveButtonRes(R.string.tamam
                    , Dialog::dismiss);
            alertDialog.show();
        }
    }

    /**
     * The toolbar's up arrow closes the screen without saving.
     */
    private void setupToolbar() {
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.ayarlar));
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the QR scan request (code 0) with RESULT_OK is handled. A cancelled scan changes
        // nothing.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String scanResult = data.getStringExtra("SCAN_RESULT");
                // The scanned text goes into the address field only if it is non-empty and a valid
                // URL. Otherwise the warning shows the scanned text after the message.
                if (scanResult.length() > 0 && URLUtil.isValidUrl(scanResult)) {
                    serverAddressField.setText("");
                    serverAddressField.setText(data.getStringExtra("SCAN_RESULT"));
                } else {
                    final CustomAlertDialog alertDialog = RequestFactory.getInstance(this)
                            .createRequestWithText(getString(R.string.app_name),
                                    getString(R.string.sunucu_adresi_uygun_degil) + scanResult,
                                    CustomAlertDialog.AlertType.WARNING,
                                    false,
                                    false,
                                    true);
                    alertDialog.setPositiveButtonRes(R.string.tamam
                            , Dialog::dismiss);
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_settings_activity);
        // Applies the saved login language before the views are bound, so the first labels use it.
        SessionManager.getInstance(this).setLocale(SessionManager.getInstance(this).getLoginLanguage());
        validator = new Validator(this);
        validator.setValidationListener(this);
        // -1 is used when the extra is absent, meaning a new entry and no serverItem to load.
        listPosition = getIntent().getIntExtra("ListPosition", -1);
        if (listPosition > -1) {
            serverItem = SessionManager.getInstance(this).getServer(listPosition);
        }
        setupToolbar();
        bindViews(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed field shows its message inline when it is an EditText. Any other view gets a
        // long toast instead.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
