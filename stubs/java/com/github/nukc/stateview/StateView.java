/*
 * Stand-in for the StateView library (com.github.nukc.stateview), which no registry here serves:
 * only the members this app calls, written from its callers.
 */
package com.github.nukc.stateview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layer laid over a container that shows its empty, retry or loading layout in place of the
 * content, or hides itself to show the content again. A tap on the retry layout calls the retry
 * listener.
 */
public class StateView extends FrameLayout {
    private int emptyResource;
    private int retryResource;
    private int loadingResource;
    private int shownResource;
    private OnRetryClickListener onRetryClickListener;

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public StateView(Context context) {
        super(context);
        setVisibility(GONE);
        setClickable(true);
    }

    /**
     * Adds a state view over the whole of the given container.
     */
    public static StateView inject(ViewGroup parent) {
        StateView stateView = new StateView(parent.getContext());
        parent.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return stateView;
    }

    public void setEmptyResource(int emptyResource) {
        this.emptyResource = emptyResource;
    }

    public void setRetryResource(int retryResource) {
        this.retryResource = retryResource;
    }

    public void setLoadingResource(int loadingResource) {
        this.loadingResource = loadingResource;
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.onRetryClickListener = listener;
    }

    public View showEmpty() {
        return show(emptyResource);
    }

    public View showRetry() {
        View view = show(retryResource);
        view.setOnClickListener(v -> {
            if (onRetryClickListener != null) {
                showLoading();
                onRetryClickListener.onRetryClick();
            }
        });
        return view;
    }

    public View showLoading() {
        return show(loadingResource);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    private View show(int layoutResource) {
        if (shownResource != layoutResource || getChildCount() == 0) {
            removeAllViews();
            LayoutInflater.from(getContext()).inflate(layoutResource, this, true);
            shownResource = layoutResource;
        }
        setVisibility(VISIBLE);
        bringToFront();
        return getChildAt(0);
    }
}
