/*
 * Fetches a list of action buttons from a service path and shows them as tappable rows in a
 * dialog; a tap, after an optional confirmation, changes a record's state, opens another dynamic
 * screen or hands the button to the host activity. newInstance stores the header and path as
 * arguments, onCreate reads them back, and onActivityCreated builds the views and schedules the
 * first load. Each successful load appends rows through appendButtons and advances the page
 * counter, while the reload listener resets the counter, the measured row heights and the list
 * before loading again. The host activity is cast to DynamicActivity and is used for every
 * context, callback and navigation call.
 */
package com.solrabex.qdmsv2.actionpopup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.common.ButtonActionType;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.results.ChangeStateResult;
import com.solrabex.qdmsv2.restApi.models.results.DetailFormButton;
import com.solrabex.qdmsv2.restApi.models.results.GetDetailFormButtons;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.widgets.loading.ListLoader;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Popup that lists server-defined buttons and runs the action attached to the one tapped.
 */
public class DynamicPopupDialog extends DialogFragment {
    private ResultListener resultListener;
    private UltimateRecyclerView recyclerView;
    private RelativeLayout popupPanel;
    private ButtonsAdapter adapter;
    /**
     * popupHeader is shown until a load succeeds, then replaced by the server's page header;
     * servicePath is the endpoint the buttons are fetched from.
     */
    private String popupHeader, servicePath;
    private TextView headerText;
    /**
     * Set in initViews; everything that needs a context or a UI-thread hop goes through it.
     */
    private DynamicActivity activity;
    /**
     * This same list instance is handed to the adapter, so insertInternal and clearInternal change
     * what both the fragment and the adapter see.
     */
    private final List<DetailFormButton> buttons = new ArrayList<>();
    private ListLoader loader;
    /**
     * Starts at 1, goes up by one after each append and goes back to 1 on reload; appendButtons
     * checks it to tell the first page apart.
     */
    private Integer page = 1;
    /**
     * Measured height of each bound row, keyed by adapter position, summed to size the recycler.
     */
    private final SparseIntArray rowHeights = new SparseIntArray();

    /**
     * The argument keys used here must match the ones onCreate reads.
     */
    public static DynamicPopupDialog newInstance(String popupHeader,String servicePath) {
        DynamicPopupDialog fragment = new DynamicPopupDialog();
        Bundle args = new Bundle();
        args.putString("PopupHeader", popupHeader);
        args.putString("ServicePath", servicePath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on activity already being set, since the layout manager is built from it.
     */
    private void setupRecycler(View view) {
        recyclerView = view.findViewById(R.id.PopupRecycler);
        recyclerView.setHasFixedSize(false);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        adapter = new ButtonsAdapter(buttons);
        recyclerView.setAdapter(adapter);
        recyclerView.hideEmptyView();

        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View clickedView, int position) {
                // getButtonAt maps the touched position past any header row before indexing the
                // list.
                final DetailFormButton button = adapter.getButtonAt(position);
                // A non-empty alertMessage means the action runs only after the user confirms;
                // cancelling just closes the confirmation.
                if (!TextUtils.isEmpty(button.alertMessage)) {
                    new MaterialDialog.Builder(Objects.requireNonNull(activity))
                            .title(R.string.app_name)
                            .content(button.alertMessage)
                            .positiveText(R.string.tamam)
                            .negativeText(R.string.iptal)
                            .positiveColor(ContextCompat.getColor(activity, R.color.colorSecondaryDark))
                            .negativeColor(ContextCompat.getColor(activity, R.color.colorSecondaryDark))
                            .onPositive((dialog, which) -> {
                                performButtonAction(button);
                                dialog.dismiss();
                            })
                            .onNegative((dialog, which) -> dialog.dismiss())
                            .show();
                } else
                    performButtonAction(button);
            }

            @Override
            public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

            }
        }));

        // The loader's reload control calls refreshClickListener, which clears the list and
        // fetches the first page again.
        loader = new ListLoader(getContext(), recyclerView);
        loader.setReloadListener(refreshClickListener);
    }

    /**
     * Lets the panel shrink to its content instead of keeping the height set in the layout.
     */
    private void wrapPanelHeight() {
        ViewGroup.LayoutParams params = popupPanel.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupPanel.setLayoutParams(params);
    }

    /**
     * ButtonActionType.fromValue maps the button's actionType; any value not handled by one of
     * these cases does nothing.
     */
    private void performButtonAction(DetailFormButton button) {
        switch (ButtonActionType.fromValue(button.actionType)) {
            case RecordChangeState:
                changeRecordState(button.serviceUrl);
                break;
            case OpenDynamic:
                Intent intent = new Intent(activity, DynamicActivity.class);
                intent.putExtra("ServicePath", button.serviceUrl);
                // The popup is closed before the new DynamicActivity starts, with the button's
                // serviceUrl passed under the "ServicePath" extra.
                dismiss();
                startActivity(intent);
                break;
            case NULL:
                // Here the popup closes first and the host activity decides what the button does.
                dismiss();
                activity.onDetailButtonClick(button);
                break;
        }
    }

    /**
     * Binds each button to a row showing its label, an optional icon and an alternating
     * background.
     */
    public class ButtonsAdapter extends UltimateViewAdapter<ButtonsAdapter.ButtonViewHolder> {
        private final List<DetailFormButton> buttons;

        ButtonsAdapter(List<DetailFormButton> newButtons) {
            super();
            buttons = newButtons;
        }

        /**
         * With a header view, position 1 maps to index 0; with three buttons and a header,
         * position 3 gives index 2 and position 4 gives null.
         */
        public DetailFormButton getButtonAt(int position) {
            if (customHeaderView != null)
                position--;
            if (position < buttons.size())
                return buttons.get(position);
            return null;
        }

        @Override
        public ButtonViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public ButtonViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public ButtonsAdapter.ButtonViewHolder onCreateViewHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_long_press_popup_item, parent, false);
            return new ButtonViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ButtonViewHolder holder, final int position) {
            // Positions outside the item count or past the button list are ignored, so no row is
            // bound for them.
            if (position >= getItemCount())
                return;

            if (customHeaderView != null) {
                if (position > buttons.size())
                    return;
            } else if (position >= buttons.size())
                return;

            // Position 0 belongs to the header when one is set, and no button is bound there.
            if (customHeaderView != null && position == 0)
                return;

            final DetailFormButton button = buttons.get(position);

            // Even positions get form_row_bg_0 and odd ones form_row_bg_1, so rows alternate
            // colours.
            holder.itemRoot.setBackgroundColor((position % 2 == 0) ? (ContextCompat.getColor(Objects.requireNonNull(activity), R.color.form_row_bg_0)) : (ContextCompat.getColor(Objects.requireNonNull(activity), R.color.form_row_bg_1)));

            holder.labelView.setText(button.text);
            // The icon is fetched only when the button names one; ic_error is the drawable passed
            // for a failed load.
            if (!TextUtils.isEmpty(button.icon)) {
                ProgressHelper
                        .getInstance(activity)
                        .loadImage(button.icon, holder.iconView, ContextCompat.getDrawable(Objects.requireNonNull(activity), R.drawable.ic_error), R.dimen.tab_icon_width, R.dimen.tab_icon_height);
            }

            // size the list to its rows once each is laid out
            holder.itemView.post(() -> {
                // The height is read inside a post so the row has been laid out first. Each row's
                // height is kept by position and the list height is their sum, so a row bound
                // again is not counted twice; three 48 px rows give 144 px.
                rowHeights.put(position, holder.itemView.getHeight());
                int contentHeight = 0;
                for (int i = 0; i < rowHeights.size(); i++)
                    contentHeight += rowHeights.valueAt(i);

                // The recycler's own layout height is set, not the surrounding panel's.
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                params.height = contentHeight;
                recyclerView.setLayoutParams(params);
            });
        }

        @Override
        public long generateHeaderId(int position) {
            // Returning -1 for every position means no sticky header ids are produced.
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getAdapterItemCount() {
            // Counts the buttons alone; header rows are handled separately in getButtonAt and
            // onBindViewHolder.
            return buttons.size();
        }

        public class ButtonViewHolder extends RecyclerView.ViewHolder {
            final View itemRoot;
            final ImageView iconView;
            final TextView labelView;

            public ButtonViewHolder(View itemView) {
                super(itemView);
                itemRoot = itemView;
                iconView = itemView.findViewById(R.id.ImgIcon);
                labelView = itemView.findViewById(R.id.TxtHeader);
            }
        }
    }

    /**
     * Must run once the fragment's view exists, which onActivityCreated guarantees; it resolves
     * the panel, the activity and the recycler before anything else uses them.
     */
    private void initViews() {
        popupPanel = Objects.requireNonNull(getView()).findViewById(R.id.PnlPopupRecycler);
        activity = (DynamicActivity) getActivity();
        setupRecycler(getView());
        // The first load runs 100 ms later through a Handler on the current thread's looper
        // instead of immediately.
        new Handler().postDelayed(this::loadButtons, 100);
        headerText = getView().findViewById(R.id.TxtPopupHeader);
        headerText.setText(popupHeader);
        Button closeBtn = getView().findViewById(R.id.BtnIptal);
        closeBtn.setOnClickListener(view -> dismiss());
    }

    /**
     * Load-more is turned off both before and after the insert, so scrolling never asks for
     * another page.
     */
    private void appendButtons(List<DetailFormButton> list) {
        if (page == 1)
            recyclerView.disableLoadmore();
        adapter.insertInternal(list, buttons);
        recyclerView.disableLoadmore();
        // No rows shows the empty view; one to four rows shrink the panel to fit, while five or
        // more keep the layout's panel height.
        if (adapter.getItemCount() == 0) {
            loader.showEmpty();
        } else if (adapter.getItemCount() <= 4)
            wrapPanelHeight();
        page++;
    }

    /**
     * Shared reload action for the loader's retry control.
     */
    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            page = 1;
            // Old heights are dropped so a shorter reloaded list is not sized by rows that no
            // longer exist.
            rowHeights.clear();
            adapter.clearInternal(buttons);
            loadButtons();
        }
    };

    /**
     * Shows the loading view, then requests the buttons for servicePath.
     */
    private void loadButtons() {
        loader.showLoading();
        ((ImageView) Objects.requireNonNull(getView()).findViewById(R.id.imageViewLoading)).startAnimation(ListLoader.createLoadingAnimation());

        QDMSController controller = new QDMSController();
        controller.token = SessionManager.getInstance(activity).getToken();
        controller.page = page;
        // The callbacks can arrive off the main thread, so every UI change inside them goes
        // through runOnUiThread.
        ApiService.getInstance(activity).getDetailFormButtons(servicePath, new ErrorNotifier<GetDetailFormButtons>(activity) {
            @Override
            public void showError(GenericResultModel error, boolean isAuthError) {
                super.showError(error, isAuthError);
                // The shared error handling runs first, then the loader switches to its error
                // view.
                Objects.requireNonNull(activity).runOnUiThread(() -> loader.showErrorView());
            }

            @Override
            public void onSuccess(GetDetailFormButtons result) {
                Objects.requireNonNull(activity).runOnUiThread(() -> {
                    // The server's page header replaces the one passed in newInstance.
                    headerText.setText(result.pageHeader);
                    appendButtons(result.detailFormButtons);
                    ProgressHelper
                            .getInstance(activity)
                            .hideProgress();
                });
            }

            @Override
            public void onFinish() {
                // The loading view is hidden 500 ms after the request finishes, whether it
                // succeeded or failed.
                Objects.requireNonNull(activity).runOnUiThread(() -> new Handler().postDelayed(() -> loader.getLoadingView().setVisibility(View.GONE), 500));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dynamic_long_press_popup, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested here because requestFeature has to be called before
        // the window gets its content.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(STYLE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, popupHeader and servicePath both stay null.
        if (bundle != null) {
            popupHeader = bundle.getString("PopupHeader");
            servicePath = bundle.getString("ServicePath");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Shows a progress indicator, calls the state-change url and reports the outcome.
     */
    private void changeRecordState(String url) {
        ProgressHelper.getInstance(activity).showProgress(false);
        ApiService.getInstance(activity).changeState(url, new ErrorNotifier<ChangeStateResult>(activity) {
            @Override
            public void onSuccess(final ChangeStateResult result) {
                ProgressHelper.getInstance(activity).hideProgress();
                // A true status opens a success alert whose OK button tells resultListener true
                // and closes both the alert and the popup; a false status shows the message and
                // leaves the popup open.
                if (result.status) {
                    activity.runOnUiThread(() -> {
                        CustomAlertDialog dialog = RequestFactory.getInstance(activity).
                                createRequestWithText(getString(R.string.app_name),
                                        result.message,
                                        CustomAlertDialog.AlertType.SUCCESS,
                                        false,
                                        false,
                                        true);

                        dialog.setPositiveButtonRes(R.string.tamam, alertDialog -> {
                            resultListener.onResult(true);
                            alertDialog.dismiss();
                            dismiss();
                        });
                        dialog.show();
                    });
                } else
                    ProgressHelper.getInstance(activity).showAlert(getString(R.string.app_name), result.message);
            }

            @Override
            public void onFinish() {
                // The progress indicator is hidden 500 ms after the call ends, whatever the
                // result.
                Objects.requireNonNull(activity).runOnUiThread(() -> new Handler().postDelayed(() -> ProgressHelper.getInstance(activity).hideProgress(), 500));
            }
        });
    }

    /**
     * Receives true once a record state change succeeds and the user closes the success alert.
     */
    public interface ResultListener {
        void onResult(Boolean result);
    }

    /**
     * Stores the listener that changeRecordState calls and returns false in every case.
     */
    public boolean setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        return false;
    }
}
