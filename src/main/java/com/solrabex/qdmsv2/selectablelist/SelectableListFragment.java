/*
 * Shows a paged, searchable list of field rows for one tab of the hosting DynamicActivity and
 * reports the rows the user picks. The first rows come from the activity's areas, or from a server
 * request in breadcrumb mode. Later pages, searches and pull-to-refresh go through fetchPage,
 * whose result showItems appends to fieldRows. fieldRows is the same list the adapter and its
 * binders render. EventBus events, received only between onStart and onStop, drive searching,
 * selection broadcasts and multi-select state.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.PageViewType;
import com.solrabex.qdmsv2.events.SearchBoxEvent;
import com.solrabex.qdmsv2.events.SelectableListSelectEvent;
import com.solrabex.qdmsv2.events.TreeViewMultiSelectedChangedEvent;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.selectablelist2.BreadcrumbBinder;
import com.solrabex.qdmsv2.selectablelist2.DocumentViewBinder;
import com.solrabex.qdmsv2.selectablelist2.MultiSelectBinder;
import com.solrabex.qdmsv2.selectablelist2.SearchBoxBinder;
import com.solrabex.qdmsv2.selectablelist2.FieldUtils;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectableListFragment extends BaseFragment {
    /**
     * Header text passed unchanged to the breadcrumb, label and document binders.
     */
    private String pageHeader;
    /**
     * Sent back as the ComeToRowPosition extra with each selection; it stays -1 only when no
     * arguments were supplied.
     */
    private int comeToRowPosition = -1;
    /**
     * Used as the intent action of the local broadcast that carries each selection.
     */
    private String localBroadcastId;
    /**
     * When true the first page is fetched from the server; otherwise it is read from the
     * activity's areas.
     */
    private boolean isBreadcrumb;
    /**
     * Backing list of the adapter: each inner list is one row, and the row's first field decides
     * its view type.
     */
    private final List<List<Field>> fieldRows = new ArrayList<>();

    private DynamicActivity activity;
    private String servicePath;
    private Field comeToField;
    private Integer tabPosition = 0;
    /**
     * Defaults to an empty Attribute so the isMultipleSelection checks have an object to read when
     * no ComeToAttribute argument was given.
     */
    private Attribute comeToAttribute = new Attribute() ;
    private UltimateRecyclerView recyclerView;
    public SelectableListAdapter adapter;
    private Integer count;
    /**
     * Current page number; page and pageSize are replaced by the values the server returns for the
     * Select area.
     */
    private Integer page = 1;
    /**
     * Starts equal to page (1), so load-more stays off until real paging values arrive.
     */
    private Integer pageSize = page;
    /**
     * Area sent as the tab's only area on every request; a Search area from the activity replaces
     * it, and search events rewrite its fields.
     */
    private Area searchArea = new Area();
    private String searchText;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Content ids ticked in multi-select mode; the multi-select binder is given this same list.
     */
    private List<String> selectedValues = new ArrayList<>();


     /**
      * Load-more stays on only while the current page is below pageSize: page 2 of 3 keeps it on,
      * page 3 of 3 turns it off. An empty adapter after the insert shows the empty state instead
      * of the list.
      */
     private void showItems(List<List<Field>> result) {
            adapter.insertInternal(result, fieldRows);
        if (!(page < pageSize)) {
            recyclerView.disableLoadmore();
        } else {
            recyclerView.reenableLoadmore();
        }
        if (adapter.getItemCount() == 0) {
            adapter.clearInternal(fieldRows);
            this.stateView.showEmpty();
        } else {
            this.stateView.showContent();
        }
        }

    /**
     * Packs the arguments into a Bundle that onCreate reads back. ComeToField and ComeToAttribute
     * are JSON strings, stored only when non-empty. selectedValues is one string joined with the
     * multi-choice separator resource.
     */
    public static SelectableListFragment newInstance(int tabPosition, String servicePath, int comeToRowPosition, String comeToField, String comeToAttribute, String localBroadcastId, String pageHeader, boolean isBreadcrumb, String selectedValues) {
        SelectableListFragment f = new SelectableListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TabPosition", tabPosition);
        bundle.putString("ServicePath", servicePath);
        bundle.putBoolean("isBreadcrumb", isBreadcrumb);
        bundle.putString("PageHeader", pageHeader);
        bundle.putInt("ComeToRowPosition", comeToRowPosition);
        bundle.putString("LocalBroadcastId", localBroadcastId);
        if (!TextUtils.isEmpty(comeToAttribute)) {
            bundle.putString("ComeToAttribute", comeToAttribute);
        }
        if (!TextUtils.isEmpty(comeToField)) {
            bundle.putString("ComeToField", comeToField);
        }
        bundle.putString("SelectedValues", selectedValues);

        f.setArguments(bundle);
        return f;
    }

    /**
     * With restart true, paging is reset and the views and adapter are rebuilt before the fetch.
     * The new adapter's binders then receive the current searchText. Without restart only the page
     * in `page` is requested.
     */
    private void reload(boolean restart) {
        if (restart) {

            resetPaging();

            setupViews();
        }

        fetchPage();
    }


    /**
     * Clears rows through the adapter and then the backing list directly; page returns to 1 so the
     * next request starts from the top.
     */
    private void resetPaging() {
        this.adapter.clearItems();
        this.fieldRows.clear();
        this.page = 1;
    }

    private void setupViews() {
        // Requires the fragment's view to exist, so this can only run from onViewReady or later.
        recyclerView = this.getView().findViewById(R.id.SelectableListTemplate1RV);
        injectStateView(recyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh restarts the list from page 1.
        recyclerView.setDefaultOnRefreshListener(() -> reload(true));
        swipeRefreshLayout = this.getView().findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipeToRefreshColor);
        // The adapter wraps fieldRows itself, not a copy, so rows added to fieldRows become the
        // adapter's items.
        adapter = new SelectableListAdapter(fieldRows);
        recyclerView.setAdapter(adapter);

        StickyRecyclerHeadersDecoration itemDecoration =
                new StickyRecyclerHeadersDecoration(adapter);

        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        // Load-more waits 100 ms, advances page by one and fetches; onSuccess then overwrites page
        // with the server's value.
        recyclerView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> new Handler().postDelayed(() -> {
            page++;
            fetchPage();
        }, 100));
        // Sets the first load-more state from the paging values read in readInitialAreas; with
        // both at 0 it stays off.
        if (pageSize > page) {

            recyclerView.reenableLoadmore();

        } else {

            recyclerView.disableLoadmore();

        }
    }

    /**
     * Builds one request holding the page number and the session token. When the list was opened
     * from a field, a Filter tab holding just that field comes first. The activity's current tab
     * follows, with searchArea as its only area. The progress indicator shown here is hidden again
     * in all three callbacks.
     */
    private void fetchPage() {
        ProgressHelper.getInstance(activity).show();
        QDMSController m = new QDMSController();
        m.id = null;
        m.page = page;

        m.token = SessionManager.getInstance(activity).getToken();

        List<Tab> tabs = new ArrayList<>();
        if (comeToField != null) {

            Tab editTab = new Tab();

            Area fromListViewSelectedItem = new Area();
            fromListViewSelectedItem.type = PageViewType.Filter.getValue();

            List<Field> fieldRow = new ArrayList<>();
            fieldRow.add(comeToField);

            fromListViewSelectedItem.fields.add(fieldRow);

            editTab.areas.add(fromListViewSelectedItem);

            tabs.add(editTab);
        }
        Tab tab = activity.getTab(tabPosition);
        // The tab's areas are cleared and replaced so that only the search criteria go with the
        // request.
        tab.areas.clear();
        tab.areas.add(searchArea);
        tabs.add(tab);

        m.tabs = tabs;
        ApiService.getInstance(activity).getTabs(servicePath, m,
                new ErrorNotifier<List<Tab>>(activity) {

            @Override
            public void onFinish() {
                // Callbacks may arrive off the main thread, so every UI change is posted to it.
                activity.runOnUiThread(() -> {
                    ProgressHelper.getInstance(activity).hide();
                });
            }

            @Override
            public void showError(GenericResultModel result, boolean serviceApi) {
                activity.runOnUiThread(() -> {
                    ProgressHelper.getInstance(activity).hide();
                });
                super.showError(result, serviceApi);
            }

            // Reads the areas at index tabPosition of the response and collects their rows, then
            // hands them to showItems.
            @Override
            public void onSuccess(List<Tab> result) {
                activity.runOnUiThread(() -> {
                    List<Area> areas = result.get(tabPosition).areas;
                    List<List<Field>> fields = new ArrayList<>();
                    for (int index = 0; index < areas.size(); index++) {
                        Area area = areas.get(index);
                        // After the first page only the Select area's rows are appended, so rows
                        // from other areas, such as the search box, are not added again below the
                        // list. The first page takes rows from every area.
                        if (page > 1) {
                            if (area.type == PageViewType.Select.getValue()) {
                                count = area.count;
                                page = area.page;
                                pageSize = area.pageSize;
                                fields.addAll(area.fields);
                            }
                        } else {
                            fields.addAll(area.fields);
                            if (area.type == PageViewType.Select.getValue()) {
                                count = area.count;
                                page = area.page;
                                pageSize = area.pageSize;
                            }
                        }
                    }
                    showItems(fields);
                    ProgressHelper.getInstance(activity).hide();
                });

            }
        });
    }

    /**
     * Fills fieldRows from the activity's areas for this tab without a server call. A Select area
     * sets paging, with a missing page or pageSize becoming 0. A Search area becomes searchArea,
     * so later requests reuse it.
     */
    private void readInitialAreas() {
        if (activity != null) {
            List<Area> areas = activity.getAreas(tabPosition);
            for (int index = 0; index < areas.size(); index++) {
                Area area = areas.get(index);
                fieldRows.addAll(area.fields);
                switch (PageViewType.fromValue(area.type)) {
                    case Select:
                        page = area.page != null ? area.page.intValue() : 0;
                        pageSize = area.pageSize != null ? area.pageSize.intValue() : 0;

                        break;
                    case Search:
                        searchArea = area;
                        break;
                }
            }
        }
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        activity = (DynamicActivity) getActivity();

        // Breadcrumb lists start with a server request; other lists reuse the areas the activity
        // already holds. setupViews then builds the list either way.
        if (!isBreadcrumb) {
            readInitialAreas();
        } else {
            fetchPage();
        }

        setupViews();
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(false);
        Bundle args = this.getArguments();
        if (args != null) {
            servicePath = args.getString("ServicePath");
            pageHeader = args.getString("PageHeader");
            // Defaults to 0 if the key is missing.
            tabPosition = args.getInt("TabPosition");
            isBreadcrumb = args.getBoolean("isBreadcrumb", false);
            if (!TextUtils.isEmpty(args.getString("ComeToField"))) {
                comeToField = new Gson().fromJson(args.getString("ComeToField"), Field.class);
            }

            if (!TextUtils.isEmpty(args.getString("ComeToAttribute"))) {
                comeToAttribute = new Gson().fromJson(args.getString("ComeToAttribute"), Attribute.class);
            }

            if (!TextUtils.isEmpty(args.getString("SelectedValues"))) {
                // String.split treats the separator resource as a regular expression. The
                // fixed-size list from Arrays.asList is copied into a LinkedList because
                // onTreeViewMultiSelectedChanged adds and removes entries.
                selectedValues = new LinkedList<>(Arrays.asList(args.getString("SelectedValues").split(this.getString(R.string.multi_chose_separator))));
            }

            comeToRowPosition = args.getInt("ComeToRowPosition");
            localBroadcastId = args.getString("LocalBroadcastId");
        }
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Drops items added by others before inflating this fragment's menu.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.multi_selectable_list, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selectable_list_template_1_fragment, container, false);
    }

    /**
     * Search events carry their tab index; only the one for this tab is handled. Its field becomes
     * the single row of searchArea and the list restarts from page 1 with that filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchBoxTextChanged(SearchBoxEvent event) {
        if (event.mTabIndex == tabPosition) {
            searchArea.fields.clear();
            List<Field> fieldRow = new ArrayList<>();
            fieldRow.add(event.searchField);
            searchArea.fields.add(fieldRow);
            searchText = event.searchField.control.value;
            reload(true);
        }
    }

    /**
     * Broadcasts the chosen field as JSON with its row position and selected flag. In
     * single-selection mode the hosting activity finishes after the first pick. In multi-selection
     * mode it stays open for more picks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectableListSelect(SelectableListSelectEvent event) {
        Intent data = new Intent(localBroadcastId);
        data.putExtra("SelectedField", new Gson().toJson(event.selectedField));
        data.putExtra("ComeToRowPosition", comeToRowPosition);
        data.putExtra("isSelected", event.isSelected);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(data);
        if (!comeToAttribute.isMultipleSelection) {
            activity.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the fragment is stopped are not
        // delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Keeps selectedValues free of duplicates: an id is added only if absent, and a deselect
     * removes its first occurrence. The redraw lets rows show the new state from the shared list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTreeViewMultiSelectedChanged(TreeViewMultiSelectedChangedEvent event) {
        if (event.isSelected) {
            if (selectedValues.indexOf(event.contentId) == -1) {
                selectedValues.add(event.contentId);
            }
        } else {
            selectedValues.remove(event.contentId);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Maps each row to a binder by control type; every binder is handed the same items list and
     * the fragment's context values as they are when the adapter is built.
     */
    class SelectableListAdapter extends UltimateDifferentViewTypeAdapter {
        private final List<List<Field>> items;

        SelectableListAdapter(List<List<Field>> items) {

            this.items = items;

            this.putBinder(ControlType.Breadcrumb, new BreadcrumbBinder(this, items, localBroadcastId, comeToField, comeToRowPosition, tabPosition, pageHeader, activity));

            this.putBinder(ControlType.SearchBox, new SearchBoxBinder(this, items, searchText, tabPosition));

            // The Label binder is chosen once, at construction: multi-select rows when the
            // attribute allows several choices, otherwise single-choice rows.
            if (comeToAttribute.isMultipleSelection) {
                this.putBinder(ControlType.Label, new MultiSelectBinder(this, items, selectedValues, localBroadcastId, comeToField, comeToRowPosition, tabPosition, pageHeader, activity));
            } else {
                this.putBinder(ControlType.Label, new FieldUtils(this, items, localBroadcastId, comeToField, comeToRowPosition, tabPosition, pageHeader, activity));
            }

            this.putBinder(ControlType.DocumentView, new DocumentViewBinder(this, items, localBroadcastId, comeToField, comeToRowPosition, tabPosition, pageHeader, activity));
        }

        private void clearItems() {
            this.clearInternal(items);
        }

        @Override
        public Enum getEnumFromOrdinal(int ordinal) {
            // Turns a stored ordinal back into the ControlType constant, so ordinals must follow
            // ControlType's declaration order.
            return ControlType.values()[ordinal];
        }

        /**
         * A row's view type is the control type of its first field, so every row must hold at
         * least one field. Unmapped control types fall back to Default.
         */
        @Override
        public Enum getEnumFromPosition(int index) {
            Field field = items.get(index).get(0);
            switch (ControlType.fromValue(field.controlType)) {
                case SearchBox: return ControlType.SearchBox;
                case Label: return ControlType.Label;
                case Breadcrumb: return ControlType.Breadcrumb;
                case DocumentView: return ControlType.DocumentView;
                default: return ControlType.Default;
            }

        }

        /**
         * Both counts are the number of rows, with nothing added for header or footer views.
         */
        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getAdapterItemCount() {
            return this.items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder newFooterHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder newHeaderHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        /**
         * A negative id, which the sticky-header decoration takes to mean that no row has a
         * header.
         */
        @Override
        public long generateHeaderId(int i) {
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new RecyclerView.ViewHolder(null) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @NonNull
        @Override
        public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.selectable_list_template_1_single_select_item, parent, false);
                return new SingleSelectViewHolder(view);
        }

        public class SingleSelectViewHolder extends UltimateRecyclerviewViewHolder {

            public SingleSelectViewHolder(View itemView) {
                super(itemView);
            }

        }

    }
}
