package com.solrabex.qdmsv2.ui.login;

import android.view.View;
import android.widget.AdapterView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.models.LoginServerItem;

class SpinnerSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {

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

        if (serverItem != null) {
            loginActivity.settings.setServerAddress(serverItem.ServerAddress);
            loginActivity.settings.setSslPinning(serverItem.isSSLPinning);
            loginActivity.settings.setSslPublicKey(serverItem.SSLPublicKey);
            if (!loginActivity.settings.getLanguage().contains(serverItem.Language)) {
                loginActivity.settings.setLanguage(serverItem.Language);
                loginActivity.applyLanguage();
            }
            loginActivity.checkService();
        }
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {
    }
}
