/*
 * Shows a paged, searchable list of field rows for one tab of the hosting DynamicActivity, and
 * opens a new DynamicActivity when a row is picked. When the view is ready, the tab's areas are
 * read from the activity: their rows seed the list, the Search area is kept as the request filter,
 * and the Select area supplies count, page and page size. Search reloads and later pages go
 * through loadPage, which sends the tab with only the search area to the service path and hands
 * the returned rows to appendFields. fieldRows is one list shared by the fragment and its adapter,
 * so clearing or adding to it changes what is shown. Search text changes and row selections arrive
 * over EventBus while the fragment is started.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.PageViewType;
import com.solrabex.qdmsv2.events.SearchBoxEvent;
import com.solrabex.qdmsv2.events.TypeSelectEvent;
import com.solrabex.qdmsv2.templates.binders.common.LabelBinder;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.selectablelist2.SearchBoxBinder;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectableListFragment2 extends BaseFragment {

    private UltimateRecyclerView recyclerView;
    public FieldAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private DynamicActivity activity;
    /**
     * Each inner list is one row of fields. The adapter holds this same instance, so it is cleared
     * and filled in place and never replaced.
     */
    private final List<List<Field>> fieldRows = new ArrayList<>();
    /**
     * page is the page number sent with each request. pageSize is compared with page as the last
     * page number: load more stays enabled only while page < pageSize.
     */
    private Integer count = 0, tabPosition = 0, pageSize = 1, page = 1;
    private String servicePath,searchValue;
    /**
     * Starts as an empty Area so a request made before any Search area is found still sends one
     * area.
     */
    private Area searchArea = new Area();

    /**
     * Inserts the new rows, then sets load more from the paging values the response just stored.
     * For example page 2 of pageSize 3 re-enables it, while page 3 of 3 disables it. If the
     * adapter then has no rows, the empty state is shown instead of the list.
     */
    private void appendFields(List<List<Field>> fields) {
        adapter.insertInternal(fields, fieldRows);
        if (page < pageSize) {
            recyclerView.reenableLoadmore();
        } else {
            recyclerView.disableLoadmore();
        }
        if (adapter.getItemCount() == 0) {
            adapter.clearInternal(fieldRows);
            stateView.showEmpty();
        } else {
            stateView.showContent();
            recyclerView.hideEmptyView();
        }
    }

    /**
     * The argument keys must match the ones read back in onCreate.
     */
    public static SelectableListFragment2 newInstance(int tabPosition, String servicePath) {
        SelectableListFragment2 fragment = new SelectableListFragment2();
        Bundle args = new Bundle();
        args.putInt("TabPosition", tabPosition);
        args.putString("ServicePath", servicePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData() {

    }

    /**
     * With forceReset the rows are cleared, page goes back to 1 and the list and adapter are
     * rebuilt before fetching. Without it the current page is fetched and appended to what is
     * already shown.
     */
    private void reload(boolean forceReset) {
        if (forceReset) {
            resetList();
            setupList();
        }
        loadPage();
    }

    //cleanup all data and reset paging.
    private void resetList() {
        // The adapter clears through the same list that fieldRows refers to.
        adapter.clearItems();
        fieldRows.clear();
        page = 1;
    }

    /**
     * Looks views up through getView(), so it must run only after the view exists. Each call
     * builds a new adapter over the same fieldRows, so the SearchBoxBinder picks up the current
     * searchValue.
     */
    private void setupList() {
        recyclerView = getView().findViewById(R.id.SelectableListTemplate2RV);
        injectStateView(recyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull to refresh does a full reset and starts again from page 1.
        recyclerView.setDefaultOnRefreshListener(() -> reload(true));
        swipeRefresh = getView().findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.swipeToRefreshColor);
        adapter = new FieldAdapter(fieldRows);
        recyclerView.setAdapter(adapter);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        // Load more advances page and fetches it after a 100 ms delay. The response's Select area
        // then overwrites page with the value the server returns.
        recyclerView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> {
            new Handler().postDelayed(() -> {
                page++;
                loadPage();
            }, 100);
        });
        // On the first call these values come from loadAreas, so a tab with no page size starts
        // with load more disabled.
        if (pageSize > page) {
            recyclerView.reenableLoadmore();
        } else {
            recyclerView.disableLoadmore();
        }
    }

    private void loadPage() {
        ProgressHelper.getInstance(activity).show();
        QDMSController request = new QDMSController();
        request.id = null;
        request.page = page;
        request.token = SessionManager.getInstance(activity).getToken();
        List<Tab> tabs = new ArrayList<>();
        Tab tab = activity.getTab(tabPosition);
        // Changes the activity's own Tab object in place, so the request carries only the search
        // area and no other areas of the tab.
        tab.areas.clear();
        tab.areas.add(searchArea);
        tabs.add(tab);
        request.tabs = tabs;
        ApiService.getInstance(activity).getTabs(servicePath, request, new ErrorNotifier<List<Tab>>(activity) {

            @Override
            public void showError(GenericResultModel errorModel, boolean showMessage) {
                super.showError(errorModel, showMessage);
                // The progress indicator is hidden on the UI thread so a failed request does not
                // leave it spinning.
                activity.runOnUiThread(() -> ProgressHelper.getInstance(activity).hide());
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(List<Tab> tabs) {
                // The adapter and the paging fields are only touched on the UI thread.
                activity.runOnUiThread(() -> {
                    // The response is indexed by the same tabPosition used to pick the tab in the
                    // activity.
                    List<Area> areas = tabs.get(tabPosition).areas;
                    List<List<Field>> areaFieldRows = new ArrayList<>();

                    for (int i = 0; i < areas.size(); i++) {
                        Area area = areas.get(i);
                        // Beyond the first page only Select rows are appended, so rows from other
                        // areas, such as the search box, are not repeated. On page 1 the list was
                        // just reset, so rows from every area are added.
                        if (page > 1) {
                            if (area.type.equals(PageViewType.Select.getValue())) {
                                count = area.count;
                                page = area.page;
                                pageSize = area.pageSize;
                                // Missing values fall back to page 1, pageSize 1 and count 0. With
                                // these defaults appendFields sees 1 < 1 as false and disables
                                // load more.
                                if (page == null) {
                                    page = 1;
                                }
                                if (pageSize == null) {
                                    pageSize = 1;
                                }
                                if (count == null) {
                                    count = 0;
                                }
                                areaFieldRows.addAll(area.fields);
                            }
                        } else {
                            areaFieldRows.addAll(area.fields);
                            if (area.type.equals(PageViewType.Select.getValue())) {
                                count = area.count;
                                page = area.page;
                                pageSize = area.pageSize;
                                if (page == null) {
                                    page = 1;
                                }
                                if (pageSize == null) {
                                    pageSize = 1;
                                }
                                if (count == null) {
                                    count = 0;
                                }
                            }
                        }
                    }
                    appendFields(areaFieldRows);
                    ProgressHelper.getInstance(activity).hide();
                });
            }
        });
    }

    /**
     * Seeds fieldRows from the areas the activity already holds, with no network call. Here a
     * missing page or pageSize falls back to 0, so setupList's check 0 > 0 disables load more.
     */
    private void loadAreas() {
        if (activity != null) {
            List<Area> areas = activity.getAreas(tabPosition);
            for (int i = 0; i < areas.size(); i++) {
                Area area = areas.get(i);
                //set selectable fields row
                fieldRows.addAll(area.fields);
                // Areas of any type other than Search or Select still add their rows but set no
                // state.
                PageViewType areaType = PageViewType.fromValue(area.type);
                switch (areaType) {
                    case Search:
                        searchArea = area;
                        break;
                    case Select:
                        count = area.count != null ? area.count : 0;
                        page = area.page != null ? area.page : 0;
                        pageSize = area.pageSize != null ? area.pageSize : 0;
                        break;
                }
            }
        }
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // loadAreas must run before setupList so the new adapter sees the seeded rows and paging
        // values.
        activity = (DynamicActivity) getActivity();
        loadAreas();
        setupList();
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, tabPosition stays 0 and servicePath stays null.
        Bundle args = getArguments();
        if (args != null) {
            servicePath = args.getString("ServicePath");
            tabPosition = args.getInt("TabPosition");
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selectable_list_template_2_fragment, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchBoxTextChanged(SearchBoxEvent event) {
        //tab.areas içindeki search fieldını change et.
        searchArea.fields.clear();
        // The search area's rows are replaced by one row holding the event's field. That row is
        // what loadPage sends as the filter.
        List<Field> searchFields = new ArrayList<>();
        searchFields.add(event.searchField);
        searchArea.fields.add(searchFields);
        // Kept for the SearchBoxBinder that setupList creates during the full reload that follows.
        searchValue = event.searchField.control.value;
        reload(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering on start and unregistering on stop means search and select events are only
        // handled while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTypeSelectEvent(TypeSelectEvent event) {
        // Takes the first field whose control id is "ContentId" or "PageHeader". The lambdas
        // dereference t.control for every field they test.
        Field itemField = Linq.stream(event.selectedField).where((t) -> t.control.id.equals("ContentId")).select((t) -> t).firstOrNull();
        Field pageTitleField = Linq.stream(event.selectedField).where((t) -> t.control.id.equals("PageHeader")).select((t) -> t).firstOrNull();
        // Without a non-empty content id nothing is opened; a toast asks the user to try again.
        if (itemField == null || itemField.control == null || TextUtils.isEmpty(itemField.control.text)) {
            Toast.makeText(getActivity(), "Kayıt numarası alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(getActivity(), DynamicActivity.class);
        // The content id text is passed to the new activity as FormTypeId.
        intent.putExtra("FormTypeId", itemField.control.text);
        if (itemField.control.attribute != null) {
            intent.putExtra("IsReadonly", itemField.control.attribute.isReadonly);
        }
        if (pageTitleField != null && pageTitleField.control != null) {
            if (!TextUtils.isEmpty(pageTitleField.control.text)) {
                intent.putExtra("PageHeader", pageTitleField.control.text);
            }
        }
        // A child click takes the service path from the "ContentSelectable" field, and any other
        // click from the "ServicePath" field. The activity is started only if that path is
        // non-empty, otherwise a toast is shown.
        if (event.isChildClick) {
            Field child = Linq.stream(event.selectedField).where((t) -> t.control.id.equals("ContentSelectable")).select((t) -> t).firstOrNull();
            if (child != null && child.control != null && !TextUtils.isEmpty(child.control.text)) {
                intent.putExtra("ServicePath", child.control.text);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
            }
        } else {
            Field servicePathField = Linq.stream(event.selectedField).where((t) -> t.control.id.equals("ServicePath")).select((t) -> t).firstOrNull();
            if (servicePathField != null && servicePathField.control != null && !TextUtils.isEmpty(servicePathField.control.text)) {
                intent.putExtra("ServicePath", servicePathField.control.text);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Routes each row to a binder keyed by ControlType. searchValue is read only when the adapter
     * is built, which is why setupList creates a new one on every reload.
     */
    class FieldAdapter extends UltimateDifferentViewTypeAdapter {
        private final List<List<Field>> fieldRows;

        FieldAdapter(List<List<Field>> fieldRows) {
            this.fieldRows = fieldRows;
            putBinder(ControlType.SearchBox, new SearchBoxBinder(this, this.fieldRows, searchValue));
            putBinder(ControlType.Label, new LabelBinder(this, this.fieldRows));
        }

        @Override
        public RecyclerView.ViewHolder newFooterHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder newHeaderHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public Enum getEnumFromOrdinal(int ordinal) {
            // Turns a view type back into a ControlType by ordinal, so it depends on the
            // declaration order of ControlType.
            return ControlType.values()[ordinal];
        }

        @Override
        public long generateHeaderId(int position) {
            // Every position returns the same header id, -1.
            return -1;
        }

        private void clearItems() {
            clearInternal(fieldRows);
        }

        @Override
        public int getAdapterItemCount() {
            return fieldRows.size();
        }

        /**
         * The count is exactly the number of rows; no header or footer is added to it.
         */
        @Override
        public int getItemCount() {
            return fieldRows.size();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_header_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public Enum getEnumFromPosition(int position) {
            // The view type comes from the first field of the row, so every row must hold at least
            // one field. For example a row starting with a SearchBox uses the SearchBox binder,
            // and any type other than SearchBox or Label maps to Default.
            Field field = fieldRows.get(position).get(0);
            ControlType controlType = ControlType.fromValue(field.controlType);
            Enum enumType;
            switch (controlType) {
                case SearchBox:
                    enumType = ControlType.SearchBox;
                    break;
                case Label:
                    enumType = ControlType.Label;
                    break;
                default:
                    enumType = ControlType.Default;
                    break;
            }
            return enumType;
        }

        @Override
        public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates the single-select item layout into a plain holder with no extra behaviour.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_list_template_1_single_select_item, parent, false);
            return new ItemViewHolder(v);
        }

        public class ItemViewHolder extends UltimateRecyclerviewViewHolder {
            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

}
