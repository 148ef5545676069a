/*
 * Switches a popup list between loading, empty and error states. The constructor adds a centred
 * message view next to the RecyclerView. showLoading hides that message and shows the popup's
 * loading image, while showEmpty and showErrorView hide the image and show a message. Only the
 * error message carries the reload listener.
 */
package com.solrabex.qdmsv2.widgets.loading;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.qdmsv2.R;

/**
 * The loading, empty and error states of a popup's list. The loading view is the popup's
 * imageViewLoading; the empty and error messages are shown over the list, and a tap on the error
 * message reloads.
 */
public class ListLoader {
    private final UltimateRecyclerView recyclerView;
    private final TextView messageView;
    /**
     * Null until setReloadListener is called; an error shown before then does nothing when tapped.
     */
    private View.OnClickListener reloadListener;

    /**
     * The RecyclerView must already have a ViewGroup parent. addView appends the message as that
     * parent's last child.
     */
    public ListLoader(Context context, UltimateRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        // Padding values are in pixels, not dp.
        messageView.setPadding(24, 24, 24, 24);
        messageView.setVisibility(View.GONE);
        ((ViewGroup) recyclerView.getParent()).addView(messageView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setReloadListener(View.OnClickListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    /**
     * The popup's loading image.
     */
    public View getLoadingView() {
        // Looked up from the window's root on every call, so the list must sit in a hierarchy that
        // contains imageViewLoading.
        return recyclerView.getRootView().findViewById(R.id.imageViewLoading);
    }

    public void showLoading() {
        messageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        getLoadingView().setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // clearAnimation stops any animation running on the image, such as one made by
        // createLoadingAnimation.
        getLoadingView().clearAnimation();
        getLoadingView().setVisibility(View.GONE);
    }

    public void showEmpty() {
        showMessage(R.string.no_records, null);
    }

    public void showErrorView() {
        showMessage(R.string.error_message, reloadListener);
    }

    private void showMessage(int text, View.OnClickListener onClick) {
        hideLoading();
        messageView.setText(text);
        // Passing null removes a reload listener left from an earlier error, so a tap on the empty
        // message does nothing.
        messageView.setOnClickListener(onClick);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * An endless turn for the loading image.
     */
    public static Animation createLoadingAnimation() {
        // Pivots at half the view's own width and height, its centre, turning 0 to 360 degrees
        // once a second. The linear interpolator keeps the speed even across turn boundaries.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }
}
