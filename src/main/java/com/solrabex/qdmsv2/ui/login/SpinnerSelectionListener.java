/*
 * Handles a server chosen in the login spinner. It finds the first saved server whose name equals
 * the chosen entry, stores its address and SSL settings, applies the server's language when it
 * differs from the stored one, and then has the activity check the service.
 */
package com.solrabex.qdmsv2.ui.login;

import android.view.View;
import android.widget.AdapterView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.models.LoginServerItem;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final LoginActivity loginActivity;

    SpinnerSelectionListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

        LoginServerItem serverItem = Linq.stream(loginActivity.settings.getServerList())
                .where(predicate -> predicate.ServerName.equals(loginActivity.serverAdapter.getItem(position)))
                .select(p -> p)
                .firstOrNull();

        // When no saved server has that name, nothing is stored and no service check runs.
        if (serverItem != null) {
            loginActivity.settings.saveServerAddress(serverItem.ServerAddress);
            loginActivity.settings.saveSslPinging(serverItem.isSSLPinning);
            loginActivity.settings.saveSslPublicKey(serverItem.SSLPublicKey);
            // The check uses contains, so a stored "en-US" counts as already matching a server
            // language of "en", and the language is not applied again.
            if (serverItem.Language != null && !loginActivity.settings.getLoginLanguage().contains(serverItem.Language)) {
                loginActivity.settings.saveLoginLanguage(serverItem.Language);
                loginActivity.applyLanguage();
            }
            loginActivity.checkService();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
