/*
 * Shows one tab of the hosting DynamicActivity as a paged list of records, where each record is a
 * list of Field values. The first page comes from the areas the activity already holds; later
 * pages come from ApiService.getTabs with the service path and page number, and each reply is
 * written back into the activity's tab. showItems appends a batch, switches load-more on or off
 * against totalCount and advances page, while swipe-refresh and loadData reset page to 1 and clear
 * the list first. The fragment and DelegationAdapter share one items list, and a row tap, through
 * ItemClickListener, ends in connectService, which logs in and closes the activity.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.login.UserLoginResult;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.github.clans.fab.FloatingActionButton;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DelegationListFragment extends BaseFragment {

    /**
     * Left protected so ItemClickListener in the same package can read a tapped row through
     * getItem.
     */
    protected DelegationAdapter adapter;
    /**
     * The same list instance is handed to DelegationAdapter, so insertInternal and clearInternal
     * change exactly what the adapter shows.
     */
    private final List<List<Field>> items = new ArrayList<>();
    /**
     * Next page to show or request: starts at 1, is raised by showItems after every batch and is
     * set back to 1 on refresh or loadData.
     */
    private Integer page = 1;
    /**
     * Record total reported by the first area; once items reaches it, load-more is switched off.
     */
    private Integer totalCount = 0;
    private UltimateRecyclerView recyclerView;
    private String servicePath;
    private Integer tabPosition;

    private DynamicActivity activity;


    /**
     * Sends only the token and page, then on success takes the first returned tab, stores it at
     * tabPosition and reads count and fields from its first area, so the activity and this list
     * hold the same data.
     */
    private void loadPage() {
        stateView.showLoading();
        QDMSController parameters = new QDMSController();
        parameters.token = SessionManager.getInstance(activity).getToken();
        parameters.tabs = null;
        parameters.id = null;
        parameters.page = page;

        ApiService.getInstance(getActivity()).getTabs(this.servicePath, parameters, new ErrorNotifier<List<Tab>>(getActivity()) {
            @Override
            public void onFinish() {

            }


            @Override
            public void showError(GenericResultModel result, boolean showDialog) {
                // Always asks for a dialog, whatever showDialog says, and then switches the state
                // view to retry on the UI thread, since views must not be touched from the
                // callback's thread.
                super.showError(result, true);
                Objects.requireNonNull(DelegationListFragment.this.getActivity()).runOnUiThread(() -> stateView.showRetry());

            }

            @Override
            public void onSuccess(List<Tab> tabs) {
                Objects.requireNonNull(DelegationListFragment.this.getActivity()).runOnUiThread(() -> {

                    // The tab is stored first and then read back through getTab, so totalCount and
                    // the shown fields come from the copy the activity now holds.
                    activity.setTab(tabPosition, tabs.get(0));
                    totalCount = activity.getTab(tabPosition).areas.get(0).count;
                    showItems(activity.getTab(tabPosition).areas.get(0).fields);
                });

            }
        });


    }

    /**
     * For example, with totalCount 25, a batch that brings items to 20 re-enables load-more, and
     * one that brings it to 25 disables it; on page 1 load-more starts disabled and is only
     * re-enabled if the count is not yet reached.
     */
    private void showItems(List<List<Field>> data) {

        if (page == 1) recyclerView.disableLoadmore();

        adapter.insertInternal(data, items);

        if (items.size() >= totalCount) recyclerView.disableLoadmore();
        else recyclerView.reenableLoadmore();

        // No rows at all means the list is cleared and the empty view is shown instead of content.
        if (adapter.getItemCount() == 0) {
            adapter.clearInternal(items);
            stateView.showEmpty();
        } else stateView.showContent();
        // Raised even after an empty batch or the cached first page, so the next loadPage asks for
        // the following page.
        page++;
    }

    /**
     * The argument keys must match the ones onCreate reads back.
     */
    public static DelegationListFragment newInstance(int tabPosition, String servicePath, String pageHeader) {

        DelegationListFragment fragment = new DelegationListFragment();

        Bundle args = new Bundle();
        args.putInt("TabPosition", tabPosition);
        args.putString("ServicePath", servicePath);
        args.putString("PageHeader", pageHeader);

        fragment.setArguments(args);
        return fragment;
    }


    private void setupFab() {
        DynamicActivity activity = this.activity;
        // The add button stays visible when there is no activity, or when the tab's attribute
        // allows it; otherwise it is hidden.
        boolean isAddVisible = (activity == null || activity.getTab(tabPosition).attribute.isAddButtonVisibility);

        FloatingActionButton fab = getView().findViewById(R.id.FabDelegationListTemplate1);
        if (isAddVisible) {
            fab.setOnClickListener(v -> {

            });
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before showItems, because it creates both recyclerView and adapter; row taps are
     * routed to ItemClickListener.
     */
    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.DelegationListTemplate1RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DelegationAdapter(items);
        recyclerView.setAdapter(adapter);
        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, (new ItemClickListener(this))));

        // After a 100 ms delay, refresh resets to page 1, empties the shared list, stops the
        // spinner and reloads.
        recyclerView.setDefaultOnRefreshListener(() -> new Handler().postDelayed(() -> {

            page = 1;
            adapter.clearInternal(items);
            activity.isFirstLoad = false;

            recyclerView.setRefreshing(false);
            loadPage();

        }, 100));
        SwipeRefreshLayout swipeLayout = getView().findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setColorSchemeResources(R.color.swipeToRefreshColor);
        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        // Load-more keeps the current rows and requests page, which showItems has already
        // advanced.
        recyclerView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> new Handler().postDelayed(() -> {

            activity.isFirstLoad = false;
            loadPage();
        }, 100));

        injectStateView(recyclerView);

        // Retry repeats loadPage for the same page, since page only changes in showItems.
        stateView.setOnRetryClickListener(this::loadPage);
    }


    // Logs in with the selected service path and closes the activity once a token is received.
    final void connectService(String servicePath) {
        // The progress indicator is hidden in both onFinish and onSuccess. The username is always
        // saved and the stored password cleared, but session data is stored and the activity
        // finished only when the reply carries a non-empty token.
        ProgressHelper.getInstance(activity).showProgress();
        SessionManager sessionManager = SessionManager.getInstance(activity);
        sessionManager.verifyLogin(servicePath, new ErrorNotifier<UserLoginResult>(activity) {
            @Override
            public void onFinish() {
                activity.runOnUiThread(() ->
                        ProgressHelper.getInstance(activity).hideProgress());


            }


            @Override
            public void onSuccess(UserLoginResult info) {
                activity.runOnUiThread(() -> ProgressHelper.getInstance(activity).hideProgress());
                sessionManager.saveUsername(info.userName);
                sessionManager.savePassword("");
                if (!TextUtils.isEmpty(info.token)) {
                    sessionManager.saveRealUsername(info.realUser);
                    sessionManager.saveUserInfo(info);
                    sessionManager.setLoggedIn(true);
                    sessionManager.saveToken(info.token);
                    sessionManager.saveVersion(info.version);
                    activity.finish();
                }
            }
        });

    }

    /**
     * Same reset as swipe-refresh, but without the delay.
     */
    @Override
    public void loadData() {

        page = 1;
        adapter.clearInternal(items);
        activity.isFirstLoad = false;

        recyclerView.setRefreshing(false);
        loadPage();
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
    }

    /**
     * Reads the values newInstance put into the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.servicePath = getArguments().getString("ServicePath");
            this.tabPosition = getArguments().getInt("TabPosition");


        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.delegation_list_template_1_fragment, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * The first page is shown from areas the activity already holds, with no network call, taking
     * totalCount from the first area. The page check keeps a recreated view from showing that
     * cached page again once later pages have loaded.
     */
    @Override
    public void onViewReady(Bundle savedInstanceState) {

        activity = (DynamicActivity) getActivity();
        List<Area> tabAreas = null;
        List<List<Field>> lstFields = null;
        if (activity != null) {
            tabAreas = activity.getAreas(tabPosition);
            if (tabAreas.size() > 0) {
                lstFields = tabAreas.get(0).fields;
                totalCount = tabAreas.get(0).count;
            }

        }
        setupRecyclerView();
        setupFab();
        if (page == 1) {
            activity.isFirstLoad = false;
            showItems(lstFields);
        }
    }

    /**
     * Works directly on the fragment's items list and allows for a one-row offset when a custom
     * header view is set.
     */
    class DelegationAdapter extends UltimateViewAdapter<DelegationAdapter.ItemViewHolder> {
        private final List<List<Field>> items;

        DelegationAdapter(List<List<Field>> items) {
            this.items = items;
        }

        /**
         * With a header set, position 3 maps to items[2]; a position past the end returns null.
         */
        public List<Field> getItem(int position) {

            if (customHeaderView != null) {
                position--;
            }

            if (position < items.size()) return items.get(position);
            return null;
        }


        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.delegation_list_template_1_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public ItemViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public long generateHeaderId(int i) {
            return -1;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            // Positions outside the data, or the header slot, are skipped before any field lookup.
            if (position >= getItemCount()) return;

            int minPosition = 0;
            if (customHeaderView != null) {
                minPosition = 1;
            }

            if (position > items.size() || position >= items.size() && customHeaderView == null || customHeaderView != null && position < minPosition)
                return;

            //Column UserInfo
            List<Field> item = items.get(holder.getAdapterPosition());

            bindTextField(item, holder.userName, "Username");   // UserName

            // The first field with control id ProfileImage supplies the avatar image source; the
            // default drawable is the placeholder.
            Field field = Linq.stream(item)
                    .where(fld -> fld.control.id.equals("ProfileImage"))
                    .select(fld -> fld)
                    .firstOrNull();
            if (field != null && field.control != null && !TextUtils.isEmpty(field.control.text)) {        //Avatar

                ProgressHelper.getInstance(DelegationListFragment.this.getActivity()).loadImage(field.control.text, holder.avatar, ContextCompat.getDrawable(DelegationListFragment.this.getActivity(), R.drawable.slide_menu_user_image), R.dimen.dashboard_icon_width, R.dimen.dashboard_icon_height);
            } else {
                // A recycled holder drops the previous user's picture.
                holder.avatar.setImageResource(R.drawable.slide_menu_user_image);
            }

            //Column Information Panel
            holder.infoPanel.removeAllViewsInLayout();

            for (Field fld : item) {
                // Only fields whose control attribute is marked visible get a label and content
                // row.
                if (fld.control.attribute.visibility) addFieldView(holder, fld);
            }

        }


        /**
         * Uses the first field whose control id equals fieldId. Its field-level attribute can hide
         * the view or set its colour; Color.parseColor throws IllegalArgumentException on a string
         * it cannot parse.
         */
        private void bindTextField(List<Field> item, TextView textView, String fieldId) {
            Field field = Linq.stream(item)
                    .where(fld -> fld.control.id.equals(fieldId))
                    .select(fld -> fld)
                    .firstOrNull();

            if (field != null) {
                textView.setText(field.control.text);

                if (field.attribute != null) {
                    if (!field.attribute.visibility) {
                        textView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(field.attribute.textColor)) {
                        textView.setTextColor(Color.parseColor(field.attribute.textColor));
                    }
                }

            }
        }

        /**
         * Each call inflates one label and content pair, using the placeholder as label and the
         * control text as content, and appends it to the row's information panel.
         */
        private void addFieldView(ItemViewHolder holder, Field fld) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.delegation_list_template_1_item_in_item, holder.infoPanel, false);
            TextView tvLabel = view.findViewById(R.id.txtLabel);
            tvLabel.setText(String.valueOf(fld.control.attribute.placeholder));
            TextView tvText = view.findViewById(R.id.txtContent);
            tvText.setText(fld.control.text);
            holder.infoPanel.addView(view);

            holder.infoPanel.setVisibility(View.VISIBLE);
        }

        /**
         * Finds the row's name, avatar and information panel views once, so binding does not look
         * them up again.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            final TextView userName;
            final ImageView avatar;
            final LinearLayout infoPanel;

            public ItemViewHolder(View itemView) {
                super(itemView);
                RelativeLayout pnlUserInfo = itemView.findViewById(R.id.PnlUserInfo);
                userName = itemView.findViewById(R.id.TxtUserName);
                avatar = itemView.findViewById(R.id.ImgUserImage);
                infoPanel = itemView.findViewById(R.id.PnlInfo);

            }
        }
    }


}
