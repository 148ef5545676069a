/*
 * Shows one tab of a dynamic form screen as a paged, sectioned list of questions. The first page
 * comes from areas the hosting activity already holds. Later pages, pull-to-refresh and retry go
 * through loadPage, which fetches the tabs for the service path, stores this tab back into the
 * activity and passes its first area's rows to addPageItems. The fragment and its adapter hold the
 * same sections list object, so rows inserted or cleared through either are seen by both; page is
 * the next page to request and recordCount bounds load-more.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.github.clans.fab.FloatingActionButton;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class  QuestionTemplateFragment extends BaseFragment {

    /**
     * recycler view
     */
    UltimateRecyclerView recyclerView;
    /**
     * adapter
     */
    protected QuestionAdapter adapter;
    /**
     * source
     */
    final List<List<Field>> sections = new ArrayList<>();
    /**
     * activity
     */
    DynamicActivity activity;

    /**
     * Only its color scheme is set here, in setupRecyclerView.
     */
    private SwipeRefreshLayout swipeRefresh;

    /**
     * servicePath
     */
    private String servicePath;
    /**
     * tabPosition
     */
    private Integer tabPosition;
    /**
     * pagination
     */
    Integer page = 1;
    /**
     * kayıt toplam sayısı
     */
    private Integer recordCount = 0;

    /**
     * Starts empty and is replaced by the tab's attribute in setupFab when a host activity exists;
     * the add button and the row click listener read serviceMethodUrl, pageHeader and
     * reloadServicePath from it.
     */
    Attribute attribute = new Attribute();

    /**
     * new instance
     */
    public static QuestionTemplateFragment newInstance(int tabPosition, String servicePath, String headerText) {
        // TabPosition and ServicePath are read back from these arguments in onCreate.
        final QuestionTemplateFragment questionFragment = new QuestionTemplateFragment();
        final Bundle args = new Bundle();
        args.putInt("TabPosition", tabPosition);
        args.putString("ServicePath", servicePath);
        args.putString("PageHeader", headerText);
        questionFragment.setArguments(args);
        return questionFragment;
    }

    /**
     * Must run after the view exists, since it calls getView(). Without a host activity the button
     * stays enabled and attribute keeps its empty default.
     */
    private void setupFab() {
        boolean isEnabled = true;
        if (activity != null) {
            Tab tab = activity.getTab(tabPosition);
            attribute = tab.attribute;
            isEnabled = attribute.isAddButtonVisibility;
        }
        FloatingActionButton fabQuestionTemplate1 = getView().findViewById(R.id.FabQuestionTemplate1);

        if (isEnabled) {
            fabQuestionTemplate1.setOnClickListener(view -> {
                // The click is refused with a toast when the tab gives no service method URL to
                // open.
                if (attribute == null || TextUtils.isEmpty(attribute.serviceMethodUrl)) {
                    Toast.makeText(activity, getString(R.string.servicePathisNullorEmpty), Toast.LENGTH_LONG).show();
                } else {
                    final Intent intent = new Intent(getActivity(), DynamicActivity.class);
                    intent.putExtra("PageHeader", !TextUtils.isEmpty(attribute.pageHeader) ? attribute.pageHeader : getString(R.string.newRecord));
                    intent.putExtra("ServicePath", attribute.serviceMethodUrl);
                    if (!TextUtils.isEmpty(attribute.reloadServicePath)) {
                        activity.isRefreshing = true;
                    }
                    // isResumeReload is set on every add, while isRefreshing is set only when a
                    // reload path exists.
                    activity.isResumeReload = true;
                    startActivity(intent);
                }
            });
        } else {
            // The button is hidden when the tab's isAddButtonVisibility is false.
            fabQuestionTemplate1.setVisibility(View.GONE);
        }
    }


    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.QuestionTemplate1RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter wraps the fragment's own sections list, so rows added through insertInternal
        // show up without copying.
        adapter = new QuestionAdapter(sections);
        recyclerView.setAdapter(adapter);

        // Taps are routed to QuestionItemClickListener through the library's touch listener on the
        // inner RecyclerView.
        recyclerView.mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(recyclerView.mRecyclerView, new QuestionItemClickListener(this)));

        recyclerView.setDefaultOnRefreshListener(() -> {
            // Pull-to-refresh waits 100 ms, resets to page 1 and clears the rows before loadPage,
            // so the first page is not appended to the old rows.
            new Handler().postDelayed(() -> {
                page = 1;
                adapter.removeAllInternal(sections);
                adapter.notifyDataSetChanged();
                activity.isFirstLoad = false;
                recyclerView.setRefreshing(false);

                loadPage();
            }, 100);
        });
        swipeRefresh = getView().findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.swipeToRefreshColor);
        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        // Load-more does not touch page; addPageItems already advanced it, so loadPage fetches the
        // next page.
        recyclerView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> new Handler().postDelayed(() -> {
            activity.isFirstLoad = false;
            loadPage();
        }, 100));

        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);

        injectStateView(recyclerView);
        // Retry calls loadPage with the same page value, because page only advances after a
        // successful reply.
        stateView.setOnRetryClickListener(QuestionTemplateFragment.this::loadPage);
    }

    /**
     * Left empty; this screen loads through loadPage.
     */
    @Override
    public void loadData() {
    }

    /**
     * Requests the current page for this tab with the session token; tabs and id are sent as null.
     * The state view shows loading until addPageItems or showError replaces it.
     */
    final void loadPage() {
        stateView.showLoading();

        final QDMSController controller = new QDMSController();
        controller.token = SessionManager.getInstance(activity).getToken();
        controller.tabs = null;
        controller.id = null;
        controller.page = page;
        ApiService.getInstance(getActivity()).getTabs(servicePath, controller, new ErrorNotifier<List<Tab>>(getActivity()) {
            @Override
            public void onFinish() {
            }

            @Override
            public void showError(GenericResultModel resultModel, boolean isError) {
                // Passes true as isError whatever value it received.
                super.showError(resultModel, true);
                // getActivity() is null once the fragment is detached; the reply is then dropped.
                if (getActivity() == null)
                    return;
                Objects.requireNonNull(getActivity()).runOnUiThread(() -> stateView.showRetry());
            }

            @Override
            public void onSuccess(final List<Tab> result) {
                if (getActivity() == null)
                    return;
                Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                    // The reply must hold a tab at tabPosition with at least one area. That tab
                    // replaces the activity's copy before its first area's count and rows are
                    // read.
                    activity.setTab(tabPosition, result.get(tabPosition));
                    recordCount = activity.getTab(tabPosition).areas.get(0).count;
                    addPageItems(activity.getTab(tabPosition).areas.get(0).fields);
                });
            }
        });
    }

    /**
     * Appends one page of rows and decides whether more can load. Example: recordCount 25, 20 rows
     * after insert, so load-more stays on; the next page adds 5, giving 25 >= 25, and load-more
     * turns off. page advances after every call, including the first page from onViewReady, so the
     * next loadPage asks for page 2.
     */
    private void addPageItems(final List<List<Field>> items) {
        if (page == 1) {
            recyclerView.disableLoadmore();
        }
        adapter.insertInternal(items, sections);
        if (sections.size() >= recordCount)
            recyclerView.disableLoadmore();
        else
            recyclerView.reenableLoadmore();
        // No rows after the insert shows the empty state instead of content.
        if (adapter.getItemCount() == 0) {
            adapter.removeAllInternal(sections);
            stateView.showEmpty();
        } else {
            stateView.showContent();
        }
        page++;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        activity = (DynamicActivity) getActivity();
        List<Area> areas;
        List<List<Field>> listSource = new ArrayList<>();
        // The first page comes from data the activity already holds, so opening the tab makes no
        // request. listSource stays empty when the tab has no areas.
        if (activity != null && (areas = activity.getAreas(tabPosition)).size() > 0) {
            listSource = areas.get(0).fields;
            recordCount = areas.get(0).count;
        }
        // Order matters: setupRecyclerView creates the recyclerView and adapter that addPageItems
        // uses, and setupFab needs the inflated view.
        setupRecyclerView();
        setupFab();
        // If the view is created again on the same instance after paging, page is above 1 and the
        // held rows are not added a second time.
        if (page == 1) {
            activity.isFirstLoad = false;
            addPageItems(listSource);
        }
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Both values come from newInstance; a fragment built without arguments leaves them null.
        if (args != null) {
            servicePath = args.getString("ServicePath");
            tabPosition = args.getInt("TabPosition");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.question_template_1_fragment, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each row is one list of fields, and cells are found by control id, not by their place in
     * that list.
     */
    class QuestionAdapter extends UltimateViewAdapter<QuestionAdapter.QuestionViewHolder> {
        // Owning fragment, reachable from callbacks outside this class
        final QuestionTemplateFragment fragment = QuestionTemplateFragment.this;
        /**
         * source
         */
        final List<List<Field>> sections;

        QuestionAdapter(final List<List<Field>> sections) {
            this.sections = sections;
        }

        /**
         * Sets the text of the first field whose control id matches. The view is hidden when
         * attribute.visibility is false and colored from attribute.textColor, a string
         * Color.parseColor accepts such as "#FF0000". When no field matches, the view is left
         * unchanged.
         */
        private void bindTextField(final List<Field> fields, final TextView textView, final String fieldName) {
            Field field = Linq.stream(fields)
                    .where(l -> l.control.id.equals(fieldName))
                    .select(item -> item).firstOrNull();
            if (field != null) {
                textView.setText(field.control.text);
                if (field.attribute != null) { //Attribute
                    if (!field.attribute.visibility) { //Görünürlük
                        textView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(field.attribute.textColor)) {
                        textView.setTextColor(Color.parseColor(field.attribute.textColor));
                    }
                }
            }
        }

        /**
         * Reads colors from field.control.attribute, unlike bindTextField, which reads
         * field.attribute. The background color goes on the index panel and the text color on the
         * index view.
         */
        private void bindBackground(final List<Field> fields, final String fieldName, final QuestionViewHolder holder) {
            Field field = Linq.stream(fields)
                    .where(l -> l.control.id.equals(fieldName))
                    .select(item -> item).firstOrNull();
            if (field != null && field.control != null && field.control.attribute != null) {
                if (!TextUtils.isEmpty(field.control.attribute.backgroundColor))
                    holder.indexPanel.setBackgroundColor(Color.parseColor(field.control.attribute.backgroundColor));

                if (!TextUtils.isEmpty(field.control.attribute.textColor))
                    holder.indexView.setTextColor(Color.parseColor(field.control.attribute.textColor));
            }
        }

        /**
         * A DeleteProcess field whose control value parses as true, in any letter case, enables
         * left swipe and the delete icon. Its control text becomes the confirmation message and
         * its control name is what deleteItem receives.
         */
        private void bindDeleteSwipe(final List<Field> fields, final EasySwipeMenuLayout swipeMenuLayout, final int position) {
            Field field = Linq.stream(fields)
                    .where(l -> l.control.id.equals("DeleteProcess"))
                    .select(item -> item).firstOrNull();
            if (field != null && Boolean.parseBoolean(field.control.value)) { //Silinebilir
                swipeMenuLayout.setCanLeftSwipe(true);
                swipeMenuLayout.findViewById(R.id.IvDeleteItem).setOnClickListener(view -> activity.runOnUiThread(() -> {
                    final CustomAlertDialog dialog = RequestFactory.getInstance(activity)
                            .createRequestWithText(
                                    activity.getString(R.string.warning_document),
                                    field.control.text,
                                    CustomAlertDialog.AlertType.WARNING,
                                    true,
                                    false, true
                            );
                    dialog.setNegativeButton(Objects.requireNonNull(getActivity()).getString(R.string.hayir), alertDialog -> {
                        alertDialog.dismiss();
                    });

                    dialog.setPositiveButton(getActivity().getString(R.string.evet), clickedDialog -> {
                        // Yes sends the delete without closing the dialog; DeleteRecordCallback
                        // dismisses it when the request finishes or fails.
                        ApiService.getInstance(activity)
                                .deleteItem(
                                        field.control.name,
                                        new DeleteRecordCallback(QuestionAdapter.this, activity, dialog)
                                );
                    });
                    dialog.show();
                }));
            }
        }

        /**
         * Maps an adapter position to a row. With a custom header view, row 0 is the header, so
         * position 3 returns sections[2]. Positions past the last row return null.
         */
        public List<Field> getSectionItems(int position) {

            if (customHeaderView != null) {
                position--;
            }
            if (position < sections.size())
                return sections.get(position);
            return null;
        }

        @Override
        public QuestionViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public QuestionViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public long generateHeaderId(int position) {
            // Rows with non-empty section text share one sticky header per sectionIndex, so three
            // rows with sectionIndex 2 get one header. Rows without section text return -1.
            if (!TextUtils.isEmpty(getSectionItems(position).get(0).sectionText) && getSectionItems(position).get(0).sectionText.toLowerCase().length() > 0)
                return getSectionItems(position).get(0).sectionIndex;
            else return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_header_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }


        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            TextView txtHeader = viewholder.itemView.findViewById(R.id.TxtHeader);
            // The header shows the section text of the row's first field.
            txtHeader.setText(String.valueOf(getSectionItems(position).get(0).sectionText));
        }


        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_template_1_item, parent, false);
            return new QuestionViewHolder(view);
        }


        @Override
        public void onBindViewHolder(QuestionViewHolder holder, final int position) {
            // Skips positions that are not data rows: with a custom header view valid positions
            // run from 1 to size, otherwise from 0 to size-1.
            if (position >= getItemCount() || (customHeaderView != null ? position > sections.size() : position >= sections.size()) || (customHeaderView != null && position <= 0)) {
                return;
            }
            List<Field> fields = sections.get(holder.getAdapterPosition());
            // The holder is marked not recyclable, so the swipe listener and colors set below are
            // not carried to another row through reuse.
            holder.setIsRecyclable(false);
            bindDeleteSwipe(fields, holder.swipeMenu, holder.getAdapterPosition());
            bindBackground(fields, "QuestionIndex", holder);
            bindTextField(fields, holder.indexView, "QuestionIndex");
            bindTextField(fields, holder.questionView, "Question");
        }

        @Override
        public int getAdapterItemCount() {
            // Counts data rows only, the size of the shared sections list.
            return sections.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Looks up the row's views once, by id, in the question_template_1_item layout.
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            /**
             * index view
             */
            TextView indexView;
            /**
             * question view
             */
            TextView questionView;
            /**
             * index panel
             */
            LinearLayout indexPanel;
            /**
             * swipe menu
             */
            EasySwipeMenuLayout swipeMenu;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                indexView = itemView.findViewById(R.id.TxtQuestionIndex);
                questionView = itemView.findViewById(R.id.TxtQuestion);
                indexPanel = itemView.findViewById(R.id.PnlQuestionIndex);
                swipeMenu = itemView.findViewById(R.id.PnlSwipeMenu);
            }
        }
    }
}
