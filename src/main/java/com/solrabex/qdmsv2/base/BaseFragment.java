/*
 * Abstract fragment base that maps lifecycle callbacks onto the LoadableFragment hooks. onCreate
 * calls onFragmentCreated and onActivityCreated calls onViewReady. loadData runs once the fragment
 * has started and been marked visible, whichever of the two happens last. onDestroyView
 * unregisters the local receiver that passes intents to onLocalBroadcast.
 */
package com.solrabex.qdmsv2.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.service.SessionManager;
import com.github.nukc.stateview.StateView;

@SuppressWarnings("EmptyMethod")
public abstract class BaseFragment extends Fragment implements LoadableFragment {
    protected BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseFragment.this.onLocalBroadcast(intent);
        }
    };

    protected StateView stateView;

    /**
     * Both flags must be true for loadData to run; they are set by separate callbacks that may
     * arrive in either order.
     */
    private Boolean visibleToUser = false;
    /**
     * Never cleared here, so after the first onStart every visible hint of true triggers another
     * loadData.
     */
    private Boolean started = false;

    protected void onLocalBroadcast(Intent intent) {

    }

    protected void injectStateView(ViewGroup view) {
        stateView = StateView.inject(view);
        stateView.setEmptyResource(R.layout._view_empty);
        stateView.setRetryResource(R.layout._view_error);
        stateView.setLoadingResource(R.layout._view_loading);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewReady runs only after the host activity's onCreate has finished.
        onViewReady(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onFragmentCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(localReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Reapplies the login language whenever the fragment resumes.
        SessionManager.getInstance(getContext()).setLocale(SessionManager.getInstance(getContext()).getLoginLanguage());
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Loads here when the fragment was marked visible before it started; started is already
        // true, so only visibility decides.
        if (visibleToUser && started) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Loads here when the fragment becomes visible after starting; a hint of false stores the
        // flag without loading.
        if (started && visibleToUser) {
            loadData();
        }
    }
}
