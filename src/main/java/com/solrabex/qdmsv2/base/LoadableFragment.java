/*
 * Hooks that BaseFragment calls: onFragmentCreated from onCreate, onViewReady from
 * onActivityCreated, and loadData once the fragment is both started and visible.
 */
package com.solrabex.qdmsv2.base;

import android.os.Bundle;

public interface LoadableFragment {
    void onFragmentCreated(Bundle savedInstanceState);

    void onViewReady(Bundle savedInstanceState);

    void loadData();
}
