package com.solrabex.qdmsv2.ui.login;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.models.LoginServerItem;

public final class ServerItemSelector implements Selector {

    public static final ServerItemSelector instance;

    static {
        instance = new ServerItemSelector();
    }

    private ServerItemSelector() {}

    @Override
    public final java.lang.Object select(java.lang.Object obj) {
        LoginServerItem loginServerItem = (LoginServerItem) obj;
        return loginServerItem;
    }

}
