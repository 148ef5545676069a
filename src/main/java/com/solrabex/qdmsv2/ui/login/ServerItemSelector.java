/*
 * Identity androidlinq selector for LoginServerItem queries: select returns its argument
 * unchanged, and the private constructor leaves INSTANCE as the sole instance.
 */
package com.solrabex.qdmsv2.ui.login;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.models.LoginServerItem;

public final class ServerItemSelector implements Selector<LoginServerItem, LoginServerItem> {

    public static final ServerItemSelector INSTANCE = new ServerItemSelector();

    private ServerItemSelector() {}

    @Override
    public final LoginServerItem select(LoginServerItem item) {
        return item;
    }

}
