/*
 * Shows a dialog fragment that fetches a list of action buttons for a service path from the API
 * and lets the user run one of them. Once the host activity exists, initViews sets up the list,
 * adapter and loader and schedules loadButtons. The server response sets the header and cancel
 * text and goes to appendButtons, which adds rows and may shrink the panel. A row tap, after an
 * optional confirmation dialog, goes to handleButton, which acts on the button's action type. The
 * host must be a DynamicActivity, because initViews casts the fragment's activity to that type.
 */
package com.solrabex.qdmsv2.actionpopup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.widgets.loading.ListLoader;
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
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class DynamicActionPopup extends DialogFragment
{
    /**
     * Bundle keys under which newInstance stores its arguments, so they are kept when the fragment
     * is re-created.
     */
    private static final String ARG_HEADER         = "PopupHeader";
    private static final String ARG_SERVICE_PATH   = "ServicePath";
    /**
     * Set through setResultCallback; changeState invokes it with true when the user confirms the
     * success alert of a state change.
     */
    private       ResultCallback                    resultCallback;
    private       TextView                          headerText;
    private       RelativeLayout                    panel;
    private       UltimateRecyclerView              recyclerView;
    private       ListLoader                        loader;
    private       Button                            cancelButton;
    /**
     * Backing list shared with the adapter: ActionAdapter keeps this same reference, and
     * insertInternal and clearInternal change it, so the fragment and the adapter read the same
     * rows.
     */
    private final List<DetailFormButton>            buttons = new ArrayList<>();
    private       ActionAdapter                     adapter;
    private       String                            servicePath;
    private       DynamicActivity                   activity;
    /**
     * Next page number sent to the server; starts at 1, is reset by reloadListener and is
     * incremented after each appended response.
     */
    private       Integer                           page       = 1;
    /**
     * Running sum in pixels of the laid-out row heights, applied as the recycler's explicit height
     * in onBindViewHolder.
     */
    private       Integer                           listHeight = 0;
    /**
     * Attached to the loader's reload control: starts again from page 1 by clearing the shared
     * list through the adapter and fetching again.
     */
    private final View.OnClickListener              reloadListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            DynamicActionPopup.this.page = 1;
            DynamicActionPopup.this.adapter.clearInternal(DynamicActionPopup.this.buttons);
            DynamicActionPopup.this.loadButtons();
        }
    };

    /**
     * Packs the header and service path into the fragment arguments so onCreate can read the path
     * back after creation or re-creation.
     */
    public static DynamicActionPopup newInstance(String header, String servicePath)
    {
        final DynamicActionPopup fragment = new DynamicActionPopup();
        final Bundle             args     = new Bundle();
        args.putString(ARG_HEADER, header);
        args.putString(ARG_SERVICE_PATH, servicePath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends a state-change request to the given URL while the progress indicator is
     * non-cancelable. A true status shows a success alert whose button reports true to
     * resultCallback and closes both the alert and this popup; a false status shows the server
     * message as an error.
     */
    private void changeState(String url)
    {
        ProgressHelper.getInstance(this.activity).setCancelable(false);
        ApiService.getInstance(this.activity).changeState(url, new ErrorNotifier<ChangeStateResult>(this.activity)
        {
            @Override
            public void onFinish()
            {
                // The Handler is created inside the runOnUiThread runnable, so it binds to the
                // main looper and the delayed hide runs on the UI thread 500 ms after the request
                // finishes.
                Objects.requireNonNull(DynamicActionPopup.this.activity).runOnUiThread(() -> new Handler()
                                                                                                             .postDelayed(() -> ProgressHelper.getInstance(DynamicActionPopup.this.activity)
                                                                                                                                              .hide(), 500L));
            }

            @Override
            public void onSuccess(ChangeStateResult result)
            {
                ProgressHelper.getInstance(DynamicActionPopup.this.activity).hide();

                if (result.status)
                {
                    DynamicActionPopup.this.activity
                            .runOnUiThread(() ->
                            {
                                final CustomAlertDialog dialog = RequestFactory
                                          .getInstance(DynamicActionPopup.this.activity)
                                          .createRequestWithText(DynamicActionPopup.this.getString(R.string.app_name),
                                                                 result.message,
                                                                 CustomAlertDialog.AlertType.SUCCESS,
                                                                 false,
                                                                 false,
                                                                 true);
                                // resultCallback is notified before this popup is dismissed, so
                                // the receiver gets the result while the popup still exists.
                                dialog.setPositiveButtonRes(R.string.tamam, (bottomSheetDialog) ->
                                {
                                    DynamicActionPopup.this.resultCallback.onResult(true);
                                    bottomSheetDialog.dismiss();
                                    DynamicActionPopup.this.dismiss();
                                });
                                dialog.show();
                            });
                }
                else
                {
                    // Failure status: the server message is shown as an error, and this popup
                    // stays open because nothing here dismisses it.
                    ProgressHelper.getInstance(DynamicActionPopup.this.activity)
                                  .showError(DynamicActionPopup.this.getString(R.string.app_name), result.message);
                }
            }
        });
    }

    /**
     * Builds the list: a linear layout, an adapter over the shared buttons list, an item-tap
     * listener and the ListLoader that shows the loading, empty and reload states. It has to run
     * before loadButtons, which uses loader and adapter.
     */
    private void setupRecycler(@NonNull View view)
    {
        this.recyclerView = view.findViewById(R.id.PopupRecycler);
        // Fixed size is off because rows arrive over time and onBindViewHolder later sets an
        // explicit height.
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));

        this.adapter = new ActionAdapter(this.buttons);
        this.recyclerView.setAdapter(this.adapter);

        // Keeps the library's empty view hidden before the first page loads; an empty result is
        // shown through loader.showEmpty instead.
        this.recyclerView.hideEmptyView();
        // Taps are caught by a touch listener on the wrapped mRecyclerView rather than by click
        // listeners on the row views.
        this.recyclerView.mRecyclerView
                .addOnItemTouchListener(new ItemTouchListenerAdapter(this.recyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener()
                {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, View view, final int position)
                    {
                        final DetailFormButton button = DynamicActionPopup.this.adapter.getItem(position);

                        // A non-empty alertMessage means the action needs confirmation:
                        // handleButton runs only from the positive button, and the negative button
                        // just closes the dialog.
                        if (!TextUtils.isEmpty(button.alertMessage))
                        {
                            new MaterialDialog.Builder(Objects.requireNonNull(DynamicActionPopup.this.activity))
                                    .title(R.string.app_name)
                                    .content(button.alertMessage)
                                    .positiveText(R.string.tamam)
                                    .negativeText(R.string.iptal)
                                    .positiveColor(ContextCompat.getColor(DynamicActionPopup.this.activity, R.color.colorSecondaryDark))
                                    .negativeColor(ContextCompat.getColor(DynamicActionPopup.this.activity, R.color.colorSecondaryDark))
                                    .onPositive((dialog, which) ->
                                                {
                                                    DynamicActionPopup.this.handleButton(button);
                                                    dialog.dismiss();
                                                })
                                    .onNegative((dialog, which) -> dialog.dismiss())
                                    .show();
                        }
                        else
                        {
                            DynamicActionPopup.this.handleButton(button);
                        }
                    }

                    @Override
                    public void onItemLongClick(RecyclerView recyclerView, View view, int position)
                    {
                    }
                }));

        // The loader is bound to the recycler, and its reload control restarts the list through
        // reloadListener.
        this.loader = new ListLoader(this.getContext(), this.recyclerView);
        this.loader.setReloadListener(this.reloadListener);
    }

    /**
     * Adds a page of buttons to the shared list through the adapter, then updates the load-more
     * state, the empty state and the panel size.
     */
    private void appendButtons(List<DetailFormButton> buttons)
    {
        if (this.page == 1)
        {
            this.recyclerView.disableLoadmore();
        }
        this.adapter.insertInternal(buttons, this.buttons);

        if (this.buttons.size() >= 0)
        {
            this.recyclerView.disableLoadmore();
        }
        else
        {
            this.recyclerView.reenableLoadmore();
        }

        // An empty list shows the loader's empty state. With at most 4 rows the panel switches to
        // wrap-content, so 3 rows leave no blank area below them, while 5 or more keep the panel's
        // layout height.
        if (this.adapter.getItemCount() == 0)
        {
            this.loader.showEmpty();
        }
        else
        {
            if (this.adapter.getItemCount() <= 4)
            {
                this.resizePanel();
            }
        }

        // Advanced after every append, including an empty one, so the next request asks for the
        // following page.
        this.page++;
    }

    /**
     * Switches the outer panel to WRAP_CONTENT height; appendButtons calls it only when the list
     * has 4 rows or fewer.
     */
    private void resizePanel()
    {
        final ViewGroup.LayoutParams lp = this.panel.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.panel.setLayoutParams(lp);
    }

    /**
     * Acts on a tapped button by its actionType. NULL closes the popup and hands the button to the
     * host activity; OpenDynamic starts a new DynamicActivity for the button's serviceUrl;
     * RecordChangeState runs changeState; CallBack has the activity call the service and shows the
     * outcome in a result dialog. Any other value does nothing.
     */
    private void handleButton(final DetailFormButton button)
    {
        switch (ButtonActionType.fromValue(button.actionType))
        {
            case NULL:
                this.dismiss();
                this.activity.onDetailButtonClick(button);
                break;
            case OpenDynamic:
                {
                    final Intent intent = new Intent(this.activity, DynamicActivity.class);
                    // The extra key is the same string as ARG_SERVICE_PATH and carries the
                    // button's serviceUrl.
                    intent.putExtra("ServicePath", button.serviceUrl);
                    this.dismiss();
                    this.startActivity(intent);
                }
                break;
            case RecordChangeState:
                this.changeState(button.serviceUrl);
                break;
            case CallBack:
                // The callback gets a boolean, and either way a result dialog is shown; closing
                // that dialog also dismisses this popup.
                this.activity.callService(button.serviceUrl, button.isValidation, success ->
                {
                    if (success)
                    {
                        this.showResultDialog(CustomAlertDialog.AlertType.SUCCESS, this.getString(R.string.success_callback_message));
                    }
                    else
                    {
                        this.showResultDialog(CustomAlertDialog.AlertType.ERROR, this.getString(R.string.error_message));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds a bottom-sheet alert with the message in the first text position, where changeState
     * passes the app name, and an empty second text. Its positive button dismisses this popup
     * first and then the alert.
     */
    private void showResultDialog(CustomAlertDialog.AlertType type, String message)
    {
        final CustomAlertDialog dialog = RequestFactory.getInstance(this.activity)
                                                       .createRequestWithText(message, "", type, false, false, true);
        dialog.setPositiveButton(this.getString(R.string.tamam), (bottomSheetDialog) ->
        {
            this.dismiss();
            bottomSheetDialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Fetches one page of buttons for servicePath and shows the loader with its spinning image
     * while the request runs. On success it updates the header and cancel text from the response
     * before appending the rows. getView must not be null here; the first call comes 100 ms after
     * initViews.
     */
    private void loadButtons()
    {
        this.loader.showLoading();
        final ImageView imageView = Objects.requireNonNull(this.getView()).findViewById(R.id.imageViewLoading);
        imageView.startAnimation(ListLoader.createLoadingAnimation());

        final QDMSController controller = new QDMSController();
        controller.token = SessionManager.getInstance(this.getActivity()).getToken();
        controller.page = this.page;

        ApiService.getInstance(this.getActivity())
                  .getDetailFormButtons(this.servicePath, new ErrorNotifier<GetDetailFormButtons>(this.getActivity())
                  {
                      @Override
                      public void onFinish()
                      {
                          // Hides the loading view 500 ms after the request finishes; the Handler
                          // is created on the UI thread so the delayed hide runs there.
                          Objects.requireNonNull(DynamicActionPopup.this.getActivity())
                                 .runOnUiThread(() -> new Handler()
                                                                .postDelayed(() -> DynamicActionPopup.this.loader.getLoadingView().setVisibility(View.GONE), 500L));
                      }

                      @Override
                      public void showError(GenericResultModel model, boolean showAlert)
                      {
                          // Keeps the base error handling and also clears the loading state, so
                          // the list does not keep spinning after a failed request.
                          super.showError(model, showAlert);
                          Objects.requireNonNull(DynamicActionPopup.this.getActivity())
                                 .runOnUiThread(() -> DynamicActionPopup.this.loader.hideLoading());
                      }

                      @Override
                      public void onSuccess(GetDetailFormButtons result)
                      {
                          Objects.requireNonNull(DynamicActionPopup.this.getActivity()).runOnUiThread(() ->
                                                                                          {
                                                                                              // The header and cancel text keep the defaults set
                                                                                              // in initViews when the response leaves these fields
                                                                                              // empty.
                                                                                              if (!TextUtils
                                                                                                              .isEmpty(result.pageHeader))
                                                                                              {
                                                                                                  DynamicActionPopup.this.headerText
                                                                                                          .setText(result.pageHeader);
                                                                                              }

                                                                                              if (!TextUtils
                                                                                                              .isEmpty(result.cancelButtonText))
                                                                                              {
                                                                                                  DynamicActionPopup.this.cancelButton
                                                                                                          .setText(result.cancelButtonText);
                                                                                              }

                                                                                              DynamicActionPopup.this
                                                                                                      .appendButtons(result.detailFormButtons);
                                                                                              ProgressHelper
                                                                                                      .getInstance(DynamicActionPopup.this
                                                                                                                                     .getActivity())
                                                                                                      .hide();
                                                                                          });
                      }
                  });
    }

    /**
     * Binds the panel, caches the host as DynamicActivity, sets up the list, then schedules the
     * first load and sets the default texts.
     */
    private void initViews()
    {
        this.panel = Objects.requireNonNull(this.getView()).findViewById(R.id.PnlPopupRecycler);
        this.activity = (DynamicActivity) this.getActivity();
        this.setupRecycler(this.getView());

        final DynamicActionPopup popup = this;
        // The load is posted 100 ms later instead of being called directly, so headerText and
        // cancelButton are assigned below before any response handler can use them.
        new Handler().postDelayed(popup::loadButtons, 100);

        this.headerText = this.getView().findViewById(R.id.TxtPopupHeader);
        // Default texts that the server response may replace.
        this.headerText.setText(this.getString(R.string.kaydet));
        this.cancelButton = this.getView().findViewById(R.id.BtnIptal);
        this.cancelButton.setText(this.getString(R.string.iptal));

        this.cancelButton.setOnClickListener(view -> this.dismiss());
    }

    /**
     * Stores the callback that changeState uses after a successful state change; the returned
     * value is always false.
     */
    public boolean setResultCallback(ResultCallback resultCallback)
    {
        this.resultCallback = resultCallback;
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        this.initViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments come from newInstance; if there are none, servicePath stays null.
        final Bundle arguments = this.getArguments();

        if (arguments != null)
        {
            this.servicePath = arguments.getString(DynamicActionPopup.ARG_SERVICE_PATH);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The title bar is removed because the layout has its own header. requestFeature has to be
        // called before any content is added to the window, which is why it is done as soon as the
        // dialog is created.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dynamic_add_or_update_action_popup, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Receives the outcome of a state change; changeState calls it with true from its success
     * alert.
     */
    public interface ResultCallback
    {
        void onResult(final Boolean result);
    }

    /**
     * Adapter over the fragment's shared buttons list; it creates no header or footer holders, and
     * its item count is the size of that list.
     */
    public class ActionAdapter extends UltimateViewAdapter<ActionAdapter.ActionViewHolder>
    {
        private final List<DetailFormButton> buttons;

        ActionAdapter(List<DetailFormButton> buttons) { this.buttons = buttons; }


        @Override
        public long generateHeaderId(int i)
        {
            // Every position gets the same id, -1.
            return -1;
        }

        /**
         * Maps an adapter position to a button, stepping back one when a custom header view is
         * set; with a header, position 3 returns buttons[2]. A position past the end of the list
         * returns null.
         */
        public DetailFormButton getItem(int position)
        {
            if (customHeaderView != null)
            {
                position--;
            }

            if (position < this.buttons.size())
            {
                return this.buttons.get(position);
            }

            return null;
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent)
        {
            final View view = LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.dynamic_add_or_update_action_popup_item, parent, false);
            return new ActionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ActionViewHolder holder, final int position)
        {
            // Rows with no backing button are skipped: with no custom header, a position at or
            // beyond the list size returns early.
            if (position < this.getItemCount())
            {
                if (customHeaderView != null)
                {
                    if (position > this.buttons.size())
                    {
                        return;
                    }
                }
                else if (position >= this.buttons.size())
                {
                    return;
                }

                if (customHeaderView != null)
                {
                    if (position <= 0)
                    {
                        return;
                    }
                }

                final DetailFormButton button = this.buttons.get(position);

                // Rows alternate colors by position: even positions use form_row_bg_0 and odd ones
                // form_row_bg_1, so rows 0 and 2 share a color.
                if (position % 2 == 0)
                {
                    holder.rowView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(DynamicActionPopup.this.getActivity()), R.color.form_row_bg_0));
                }
                else
                {
                    holder.rowView.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(DynamicActionPopup.this.getActivity()), R.color.form_row_bg_1));
                }

                holder.text.setText(button.text);

                // The icon is loaded only when the button has an icon value; ic_error and the tab
                // icon width and height resources are passed along to loadImage.
                if (!TextUtils.isEmpty(button.icon) )
                {
                    ProgressHelper.getInstance(DynamicActionPopup.this.getActivity())
                                  .loadImage(button.icon,
                                             holder.icon,
                                             ContextCompat.getDrawable(Objects
                                                                                                           .requireNonNull(DynamicActionPopup.this
                                                                                                                                                  .getActivity()),
                                                                                                   R.drawable.ic_error
                                                                                                  ),
                                             R.dimen.tab_icon_width,
                                             R.dimen.tab_icon_height
                                            );
                }

                // Grow the list by each laid-out row so the popup fits its content
                holder.itemView.post(() -> {
                    // post waits until the row has been laid out, so getHeight returns its real
                    // height. Three 48 px rows bring listHeight to 144 and set the recycler to 144
                    // px tall.
                    DynamicActionPopup.this.listHeight += holder.itemView.getHeight();
                    final ViewGroup.LayoutParams lp = DynamicActionPopup.this.recyclerView.getLayoutParams();
                    lp.height = DynamicActionPopup.this.listHeight;
                    DynamicActionPopup.this.recyclerView.setLayoutParams(lp);
                });
            }
        }

        /**
         * No header or footer holders are built: the creation methods return null and the header
         * bind does nothing.
         */
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
        {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
        {
        }

        @Override
        public ActionViewHolder newFooterHolder(View view)
        {
            return null;
        }

        @Override
        public ActionViewHolder newHeaderHolder(View view)
        {
            return null;
        }

        @Override
        public int getAdapterItemCount()
        {
            return this.buttons.size();
        }

        /**
         * Holds the row root, which gets the alternating background, plus the icon and label views
         * from the item layout.
         */
        public class ActionViewHolder extends RecyclerView.ViewHolder
        {
            final View      rowView;
            final ImageView icon;
            final TextView  text;

            public ActionViewHolder(View v)
            {
                super(v);
                this.rowView = v;
                this.icon = v.findViewById(R.id.ImgIcon);
                this.text = v.findViewById(R.id.TxtHeader);
            }
        }
    }
}
