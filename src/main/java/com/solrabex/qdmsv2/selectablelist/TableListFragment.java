/*
 * Shows one tab of the hosting DynamicActivity as a paged list of rows, where each row is a list
 * of Field. On first view, the rows come from the activity's cached areas. Later pages are
 * requested with the current pageNumber through ApiService.getTabs, and a search goes through
 * loadTabs. Each response replaces the activity's cached tab and is passed to appendRows.
 * appendRows adds rows to the list the adapter shares, toggles load-more against totalCount and
 * advances pageNumber. Pull-to-refresh, load-more, retry and the row click listener all end in
 * fetchPage or refresh.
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.PageViewType;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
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

public class TableListFragment extends BaseFragment {

    /**
     * This is the same list instance the TableAdapter renders, because it is passed to the
     * adapter's constructor. Rows added or removed here through the adapter are what the list
     * shows.
     */
    private List<List<Field>> rows = new ArrayList<>();

    /**
     * Set in onViewReady by casting getActivity(). It holds the cached tabs that every fetch reads
     * and replaces.
     */
    private DynamicActivity activity;
    private String servicePath;
    private Integer tabPosition;
    /**
     * The next page to request. It starts at 1 and is incremented by appendRows. Refresh,
     * pull-to-refresh, loadData and a search reset it to 1.
     */
    private Integer pageNumber = 1;
    /**
     * The total row count reported by the list area. Once the shared list holds this many rows,
     * load-more is turned off.
     */
    private int totalCount = 0;
    /**
     * Holds this fragment's tab, added in onViewReady. applySearchFilter edits its search boxes
     * and returns it as the request's tab payload.
     */
    private List<Tab> tabs = new ArrayList<>();
    /**
     * Set only after a search succeeds and cleared when a search fails. While it is set with a
     * non-empty key, fetchPage resends the filter so later pages stay filtered.
     */
    private boolean isSearch = false;
    private String searchKey = "";
    /**
     * The rows of the cached list area, shown as page 1 when the view is first ready.
     */
    private List<List<Field>> areas = new ArrayList<>();

    /**
     * Example: with totalCount 25 and pages of 10 rows, the list holds 10 after page 1, so
     * load-more is re-enabled. After page 3 it holds 25, which is at least 25, so load-more is
     * disabled.
     */
    private void appendRows(List<List<Field>> rows) {
        if (pageNumber == 1) {
            recyclerView.disableLoadmore();
        }
        adapter.insertInternal(rows, this.rows);
        if (this.rows.size() >= totalCount) {
            recyclerView.disableLoadmore();
        } else {
            recyclerView.reenableLoadmore();
        }
        // When there is nothing to show, the shared list is cleared and the empty state is shown
        // instead of the content.
        if (adapter.getItemCount() == 0) {
            adapter.clearInternal(this.rows);
            stateView.showEmpty();
        } else stateView.showContent();
        // The page counter advances even when the page was empty.
        pageNumber++;
    }

    /**
     * This field is package-visible because RecyclerClickListener anchors its snackbar to it. It
     * is null until setupRecyclerView runs.
     */
    UltimateRecyclerView recyclerView;
    private EditText search;

    /**
     * PageHeader and WhichModule are stored in the arguments, but onCreate reads only ServicePath
     * and TabPosition.
     */
    public static TableListFragment newInstance(int tabPosition, String servicePath, String headerText, String controllerKey) {
        TableListFragment fragment = new TableListFragment();
        Bundle args = new Bundle();
        args.putInt("TabPosition", tabPosition);
        args.putString("ServicePath", servicePath);
        args.putString("PageHeader", headerText);
        args.putString("WhichModule", controllerKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With true, the list is cleared and fetching restarts at page 1. With false, the next page is
     * fetched and appended to the current rows.
     */
    final void refresh(boolean loadFirstPage) {
        if (loadFirstPage) {
            resetPaging();
        }
        fetchPage();
    }


    private void resetPaging() {
        pageNumber = 1;
        adapter.clearInternal(rows);
    }

    // Writes the search key into every search box of the search areas.
    private List<Tab> applySearchFilter(String searchKey) {
        for (Tab tab : this.tabs) {
            for (Area area : tab.areas) {
                if (area.type.equals(PageViewType.Search.getValue())) {
                    if (area.fields != null && area.fields.size() > 0) {
                        for (List<Field> row : area.fields) {
                            for (Field field : row) {
                                if (field.controlType.equals(ControlType.SearchBox.getValue())) {
                                    field.control.value = searchKey;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The returned list is the fragment's own tabs list, edited in place, so the written key
        // is still present in later requests.
        return tabs;
    }

    /**
     * The add button stays visible when the activity is not yet known. It is hidden only when the
     * tab's attribute says so.
     */
    private void setupFab() {
        boolean isAddButtonVisibility = true;
        if(activity!=null) {
            isAddButtonVisibility = activity.getTab(this.tabPosition).attribute.isAddButtonVisibility;
        }

        FloatingActionButton fab = getView().findViewById(R.id.FabTableListTemplate1);
        if (isAddButtonVisibility) {
            fab.setOnClickListener((View v) -> {

            });
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before any appendRows call, because the adapter and the recycler view are created
     * here.
     */
    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.TableListTemplate1RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TableAdapter(rows);
        recyclerView.setAdapter(adapter);
        // Taps on the inner RecyclerView reach RecyclerClickListener, which reads rows through
        // this fragment's adapter.
        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new RecyclerClickListener(this)));
        // After a 100 ms delay, pull-to-refresh follows the same steps as loadData. It resets to
        // page 1, clears the list, stops the spinner and fetches.
        recyclerView.setDefaultOnRefreshListener(() -> new Handler().postDelayed(() -> {
            pageNumber = 1;
            adapter.clearInternal(rows);
            activity.isFirstLoad = false;
            recyclerView.setRefreshing(false);
            fetchPage();
        }, 100));
        SwipeRefreshLayout swipeLayout = getView().findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setColorSchemeResources(R.color.swipeToRefreshColor);
        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        // Load-more ignores its position arguments and fetches whatever page pageNumber currently
        // points to.
        recyclerView.setOnLoadMoreListener((int itemsBeforeMore, int maxLastVisiblePosition) -> new Handler().postDelayed(() -> {
            activity.isFirstLoad = false;
            fetchPage();
        }, 100));
        injectStateView(recyclerView);
        // Retry calls fetchPage again with the unchanged pageNumber, so it repeats the page that
        // failed.
        stateView.setOnRetryClickListener(this::fetchPage);
    }

    // Takes the rows and the total count from the areas that are not search areas.
    private void setupAdapter(List<Area> areas) {
        // If several areas are not search areas, the last one wins. Example: for areas [Search,
        // List], the rows and count come from List.
        if (areas.size() > 0) {
            for (Area area : areas) {
                if (!area.type.equals(PageViewType.Search.getValue())) {
                    this.areas = area.fields;
                    totalCount = area.count;
                }
            }
        }
    }

    private void fetchPage() {

        // When the tab's isFetchTemplate is set, no request is made. The first cached area's
        // fields are appended again, and pageNumber still advances.
        if (!(TableListFragment.this.activity.getTab(tabPosition).attribute.isFetchTemplate)) {
            stateView.showLoading();
            QDMSController qdmsController = new QDMSController();
            qdmsController.token = SessionManager.getInstance(activity).getToken();
            // The filter is sent only after a search has succeeded with a non-empty key. Otherwise
            // the null tabs request an unfiltered page.
            if (isSearch && !TextUtils.isEmpty(searchKey))
                qdmsController.tabs = applySearchFilter(searchKey);
            else
                qdmsController.tabs = null;
            qdmsController.id = null;
            qdmsController.page = pageNumber;
            // Callbacks switch to the UI thread; a fragment detached by then ignores them.
            ApiService.getInstance(getActivity()).getTabs(servicePath, qdmsController, new ErrorNotifier<List<Tab>>(getActivity()) {
                @Override
                public void showError(GenericResultModel error, boolean fromService) {
                    super.showError(error, true);
                    if (TableListFragment.this.getActivity() == null)
                        return;
                    // The retry view is shown on the UI thread, and its button calls fetchPage for
                    // the same page.
                    Objects.requireNonNull(TableListFragment.this.getActivity()).runOnUiThread(() -> TableListFragment.this.stateView.showRetry());
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(List<Tab> result) {
                    if (TableListFragment.this.getActivity() == null)
                        return;
                    Objects.requireNonNull(TableListFragment.this.getActivity()).runOnUiThread(() -> {
                        // The first returned tab replaces the activity's cached tab for this
                        // position.
                        TableListFragment.this.activity.setTab(tabPosition, result.get(0));
                        Area area;
                        // On a tab with a search bar, index 0 holds the search area, so the rows
                        // are taken from index 1.
                        if (TableListFragment.this.activity.getTab(tabPosition).showSearchBar)
                            area = TableListFragment.this.activity.getTab(tabPosition).areas.get(1);
                        else
                            area = TableListFragment.this.activity.getTab(tabPosition).areas.get(0);
                        // The total is updated before appendRows so that its load-more check
                        // compares against the new count.
                        totalCount = area.count;
                        appendRows(area.fields);
                    });
                }
            });
        } else {
            Area area = activity.getTab(tabPosition).areas.get(0);

            appendRows(area.fields);
        }

    }

    /**
     * Runs a search as a fresh first page through loadTabs, with the box values overwritten by the
     * key.
     */
    private void searchFetch(String searchKey) {
        stateView.showLoading();
        QDMSController qdmsController = new QDMSController();
        qdmsController.token = SessionManager.getInstance(activity).getToken();
        qdmsController.tabs = applySearchFilter(searchKey);
        qdmsController.id = null;
        qdmsController.page = 1;
        // pageNumber is reset before the response arrives, so a load-more during the request asks
        // for page 1.
        pageNumber = 1;
        ApiService.getInstance(getActivity()).loadTabs(servicePath, qdmsController, new ErrorNotifier<List<Tab>>(getActivity()) {
            @Override
            public void showError(GenericResultModel error, boolean fromService) {
                super.showError(error, true);
                if (TableListFragment.this.getActivity() == null)
                    return;
                Objects.requireNonNull(TableListFragment.this.getActivity()).runOnUiThread(() -> {
                    // A failed search drops search mode, so later pages are fetched unfiltered.
                    isSearch = false;
                    TableListFragment.this.stateView.showRetry();
                });
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(List<Tab> result) {
                if (TableListFragment.this.getActivity() == null)
                    return;
                Objects.requireNonNull(TableListFragment.this.getActivity()).runOnUiThread(() -> {

                    // Search results are read from area index 1, as on a tab that shows a search
                    // bar.
                    TableListFragment.this.activity.setTab(tabPosition, result.get(0));
                    isSearch = true;
                    TableListFragment.this.searchKey = searchKey;
                    totalCount = TableListFragment.this.activity.getTab(tabPosition).areas.get(1).count;
                    // The shared list is emptied before the first search page is appended, so
                    // results never mix with the earlier rows.
                    adapter.clearInternal(rows);
                    rows.clear();
                    appendRows(TableListFragment.this.activity.getTab(tabPosition).areas.get(1).fields);


                });
            }


        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            servicePath = args.getString("ServicePath");
            tabPosition = args.getInt("TabPosition");
        }
    }

    /**
     * The steps run in this order: cached rows and count, then the tab list, the search box, the
     * recycler view and adapter, the add button, and finally the first page. appendRows depends on
     * the adapter and recycler view already existing.
     */
    @Override
    public void onViewReady(@Nullable Bundle savedInstanceState) {
        activity = (DynamicActivity) getActivity();
        if (activity != null) {
            if (activity.getAreas(tabPosition) != null) setupAdapter(activity.getAreas(tabPosition));
        }
        if (activity.getTab(tabPosition) != null) {
            tabs.add(activity.getTab(tabPosition));
        }
        LinearLayout ll = getActivity().findViewById(R.id.searchAreaTableListTemplate1);
        if (activity.getTab(tabPosition).showSearchBar) {
            ll.setVisibility(View.VISIBLE);
            search = getActivity().findViewById(R.id.EditTxtSearchKey);
            // The IME search action starts a search with the box text, and returning true consumes
            // that action. Empty text also searches, with an empty key.
            search.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFetch(search.getText().toString());
                    return true;
                }
                return false;
            });
        }

        setupRecyclerView();
        setupFab();

        // On first creation, the cached rows are shown as page 1 without a request. Example: 10
        // cached rows with a count of 25 enable load-more, and the next fetch asks for page 2.
        if (pageNumber == 1) {
            activity.isFirstLoad = false;
            appendRows(areas);
        }
    }

    /**
     * Reloads from page 1 with the same steps as pull-to-refresh.
     */
    @Override
    public void loadData() {
        pageNumber = 1;
        adapter.clearInternal(rows);
        activity.isFirstLoad = false;
        recyclerView.setRefreshing(false);
        fetchPage();
    }

    /**
     * Renders each row as a header bar plus one label/value line per visible field. It reads the
     * fragment's shared rows list directly.
     */
    class TableAdapter extends UltimateViewAdapter<TableAdapter.RowHolder> {

        private final List<List<Field>> rows;

        TableAdapter(List<List<Field>> rows) {
            this.rows = rows;
        }

        /**
         * A custom header view takes adapter position 0, so positions shift down by one. Example:
         * with a header, position 3 returns rows[2]. A position past the end returns null.
         */
        public List<Field> getRow(int position) {
            if (customHeaderView != null) {
                position--;
            }
            if (position < rows.size()) {
                return rows.get(position);
            }
            return null;
        }

        /**
         * The label shows the control's placeholder through String.valueOf, so a null placeholder
         * is shown as the text "null".
         */
        private void addExtraFields(RowHolder rowHolder, Field field) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.table_list_template_1_item_in_item, rowHolder.infoLayout, false);
            TextView label = view.findViewById(R.id.txtLabel);
            label.setText(String.valueOf(field.control.attribute.placeholder));
            TextView value = view.findViewById(R.id.txtContent);
            value.setText(field.control.text);
            rowHolder.infoLayout.addView(view);
            rowHolder.infoLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Visibility and text color come from the field's own attribute, not the control's.
         * Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
         */
        private void bindHeaderField(List<Field> fields, TextView label, String headerFieldName) {
            Field headerField = Linq.stream(fields).where(f -> f.control.id.equals(headerFieldName)).select(f -> f).firstOrNull();
            if (headerField != null) {
                label.setText(headerField.control.text);
                if (headerField.attribute != null) {
                    if (!headerField.attribute.visibility) {
                        label.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(headerField.attribute.textColor))
                        label.setTextColor(Color.parseColor(headerField.attribute.textColor));
                }
            }
        }

        /**
         * Colors here come from the control's attribute: the background goes to the header bar and
         * the text color to the header text.
         */
        private void bindHeaderFieldColor(List<Field> fields, String fieldName, RowHolder rowHolder) {
            Field headerField = Linq.stream(fields).where(f -> f.control.id.equals(fieldName)).select(f -> f).firstOrNull();
            if (headerField != null) {
                if (headerField.control != null) {
                    if (headerField.control.attribute != null) {
                        if (!TextUtils.isEmpty(headerField.control.attribute.backgroundColor))
                            rowHolder.headerLayout.setBackgroundColor(Color.parseColor(headerField.control.attribute.backgroundColor));
                        if (!TextUtils.isEmpty(headerField.control.attribute.textColor))
                            rowHolder.headerText.setTextColor(Color.parseColor(headerField.control.attribute.textColor));
                    }
                }
            }
        }

        @Override
        public int getAdapterItemCount() {
            return rows.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public long generateHeaderId(int position) {
            return -1;
        }

        @Override
        public RowHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public RowHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_list_template_1_item, parent, false);
            return new RowHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            // The guard skips positions outside the row data and, when a header exists, position
            // 0. Example without a header: with 5 rows, positions 0 to 4 bind and position 5 is
            // skipped.
            if (position < getItemCount() && (customHeaderView != null ? position <= rows.size() : position < rows.size()) && !(customHeaderView != null && position <=0)) {

                List<Field> row = rows.get(holder.getAdapterPosition());
                bindHeaderFieldColor(row, "Header", holder);
                bindHeaderField(row, holder.headerText, "Header");
                // A recycled holder still has the previous row's field lines, so they are removed
                // before this row's lines are added.
                holder.infoLayout.removeAllViewsInLayout();
                for (Field field : row) {
                    // Each field whose control is marked visible gets a line, including the header
                    // field.
                    if (field.control.attribute.visibility) {
                        addExtraFields(holder, field);
                    }
                }
            }
        }

        /**
         * Caches the header bar, header text and field container found in the item layout.
         */
        public class RowHolder extends RecyclerView.ViewHolder {
            final RelativeLayout headerLayout;
            final TextView headerText;
            final LinearLayout infoLayout;

            public RowHolder(View itemView) {
                super(itemView);
                headerLayout = itemView.findViewById(R.id.PnlHeader1);
                headerText = itemView.findViewById(R.id.txtHeader1);
                infoLayout = itemView.findViewById(R.id.PnlInfo);
            }
        }
    }

    /**
     * Read by RecyclerClickListener to map a tapped position to its row. It is null until
     * setupRecyclerView runs.
     */
    protected TableAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.table_list_template_1_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {

    }
}
