/*
 * Shows one tab of a DynamicActivity as a paged list of question cards grouped under sticky
 * section headers. Each card is built from one list of Field records, and each field's control id
 * (Header1, Question, Answer…, HDD and so on) decides where it appears. The first page comes from
 * the areas the activity already holds. When the list scrolls to its end, further pages are
 * fetched with ApiService.getTabs, stored on the activity with setTab, and the first area's fields
 * are appended. The fragment and QuestionAdapter share one items list, and answers go to a nested
 * ChoiceAdapter that writes selections back into the Field objects.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.RequestCode;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuickQuestionFragment extends BaseFragment {
    private String servicePath;
    private Integer tabPosition;
    
    private DynamicActivity activity;

    /**
     * Rows of the list, one inner list of fields per question card. This same instance is handed
     * to QuestionAdapter, so rows inserted through the adapter also grow this list, whose size
     * addItems compares with totalCount.
     */
    private final List<List<Field>> items = new ArrayList<>();
    /**
     * Page number sent with the next request. It starts at 1 and addItems increments it after
     * every append, so the cached first page counts as page 1 and each load-more asks for the
     * following page.
     */
    private Integer page = 1;
    /**
     * Row total reported for the tab's first area; once items reaches it, load-more is switched
     * off.
     */
    private Integer totalCount = 0;

    public QuestionAdapter adapter;
    private UltimateRecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments normally come from newInstance; without them servicePath and tabPosition stay
        // null.
        Bundle args = getArguments();
        if (args != null) {
            servicePath = args.getString("ServicePath");
            tabPosition = args.getInt("TabPosition");
        }
    }

    @Override
    public void onFragmentCreated(Bundle state) {

    }

    @Override
    public void onViewReady(Bundle state) {
        activity = (DynamicActivity) getActivity();

        // Starts empty so that, when the tab has no areas, addItems still runs with no rows and
        // the empty view is shown.
        List<List<Field>> fieldLists = new ArrayList<>();

        if (activity != null) {
            // Only the first area of the tab is used; its fields are the first page and its count
            // becomes the paging total.
            List<Area> areas = activity.getAreas(tabPosition);
            if (areas.size() > 0) {
                fieldLists = areas.get(0).fields;
                totalCount = areas.get(0).count;
            }
        }

        // The recycler view and adapter must exist before addItems, which calls into both.
        setupRecyclerView();
        // page is 1 only before the first append, so the cached rows are added once per fragment
        // instance and later pages come only through loadTabs.
        if (page == 1) {
            activity.isFirstLoad = false;
            addItems(fieldLists);
        }
    }

    @Override
    public void loadData() {

    }

    private void loadTabs() {
        // The loading view stays until addItems switches to content or empty, or showError
        // switches to retry.
        stateView.showLoading();

        // Request criteria carry the session token and the current page; tabs and id are sent as
        // null.
        QDMSController criteria = new QDMSController();
        (criteria).token = SessionManager.getInstance(activity).getToken();
        criteria.tabs = null;
        criteria.id = null;
        criteria.page = page;

        ApiService.getInstance(getActivity()).getTabs(servicePath, criteria, new ErrorNotifier<List<Tab>>(getActivity()) {
            @Override
            public void onFinish() {

            }

            // Errors are always shown sticky, then the retry view is offered. Its click listener,
            // set in setupRecyclerView, calls loadTabs again with the same page, because page only
            // advances in addItems.
            @Override
            public void showError(GenericResultModel error, boolean stickyOnError) {
                super.showError(error, true);
                // The response can arrive after the fragment has left its activity; in that case
                // nothing is touched.
                if (getActivity() == null)
                    return;
                Objects.requireNonNull(getActivity()).runOnUiThread(() -> stateView.showRetry());
            }

            @Override
            public void onSuccess(final List<Tab> result) {
                if (getActivity() == null)
                    return;
                Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                    // Only the first returned tab is used. It is stored for this position, and its
                    // first area then supplies both the new total and the rows to append.
                    activity.setTab(tabPosition, result.get(0));

                    totalCount = activity.getTab(tabPosition).areas.get(0).count;
                    addItems(activity.getTab(tabPosition).areas.get(0).fields);
                });
            }
        });
    }

    /**
     * Appends one page of rows, then updates load-more, the state view and the page counter, in
     * that order.
     */
    private void addItems(List<List<Field>> result) {
        if (page == 1) {
            // On the first page load-more is switched off before inserting; the size check below
            // turns it back on when rows remain. Example: totalCount 25 and 10 rows inserted gives
            // 10 < 25, so load-more is re-enabled and page becomes 2.
            recyclerView.disableLoadmore();
        }

        adapter.insertInternal(result, items);

        if (items.size() >= totalCount) {
            recyclerView.disableLoadmore();
        } else {
            recyclerView.reenableLoadmore();
        }

        // A count of zero after the insert means the tab has no rows at all, so the list is
        // cleared and the empty view shown.
        if (adapter.getItemCount() == 0) {
            adapter.clearInternal(items);
            stateView.showEmpty();
        } else {
            stateView.showContent();
        }

        // Incremented on every call, including one that inserted nothing.
        page++;
    }

    /**
     * Packs the tab index, service path and page header into the arguments Bundle; onCreate reads
     * back the tab index and service path.
     */
    public static QuickQuestionFragment newInstance(int tabPosition, String servicePath, String pageHeader) {
        QuickQuestionFragment frag = new QuickQuestionFragment();
        Bundle args = new Bundle();
        args.putInt("TabPosition", tabPosition);
        args.putString("ServicePath", servicePath);
        args.putString("PageHeader", pageHeader);
        frag.setArguments(args);
        return frag;
    }

    /*
     * Setup RecyclerView
     */
    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.QuickQuestionTemplate1RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter wraps the fragment's own items list, so both see the same rows.
        adapter = new QuestionAdapter(items);

        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshing(false);

        // Footer progress view shown while a further page loads.
        recyclerView.setLoadMoreView(R.layout._view_list_view_bottom_progressbar);
        // Reaching the end of the list posts a request for the next page through loadTabs after a
        // 100 ms delay.
        recyclerView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> {
            new Handler().postDelayed(() -> {
                activity.isFirstLoad = false;
                loadTabs();
            }, 100);
        });

        // Sticky section headers are driven by the adapter's generateHeaderId,
        // onCreateHeaderViewHolder and onBindHeaderViewHolder.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);

        injectStateView(recyclerView);
        // Retry repeats the request for the current page.
        stateView.setOnRetryClickListener(this::loadTabs);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup p, Bundle b) {
        return i.inflate(R.layout.quick_question_template_1_fragment, p, false);
    }

    /**
     * Adapter for question cards. Each row is one List<Field>, and the control id of each field
     * selects the view it fills.
     */
    public class QuestionAdapter extends UltimateViewAdapter<QuickQuestionFragment.QuestionAdapter.QuestionViewHolder> {

        private final List<List<Field>> items;

        QuestionAdapter(List<List<Field>> items) {
            this.items = items;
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
        public void onBindViewHolder(QuestionViewHolder holder, int position) {
            // Skips positions outside the data. With a custom header view the valid range shifts
            // up by one, so position 0 and positions past items.size() are ignored; for example, 3
            // rows with a header accept positions 1 to 3.
            if (position >= getItemCount()
                    || (customHeaderView != null ? position > items.size() : position >= items.size())
                    || (customHeaderView != null && position <= 0)) {
                return;
            }

            List<Field> fields = items.get(holder.getAdapterPosition());
            // Holders are kept out of the recycle pool. Binding appends icon views to iconsPanel
            // and attaches checkbox listeners without clearing earlier ones, and a reused holder
            // would carry them into another row.
            holder.setIsRecyclable(false);

            // Colors come from Header1's control attribute and are applied to the first header
            // panel and its text.
            applyHeaderColors(fields, "Header1", holder);

            bindText(fields, holder.headerText1, "Header1");
            bindText(fields, holder.headerText2, "Header2");
            bindText(fields, holder.questionText, "Question");

            // Tapping the header opens the record in a new DynamicActivity. The intent is built
            // from the row's Id field, its PageHeader field (or Header2 when there is no
            // PageHeader) and its ServicePath field.
            holder.headerPanel.setOnClickListener(v -> {
                Field idField = Linq.stream(fields)
                        .where(fld -> fld.control.id.equals("Id"))
                        .select(f -> f)
                        .firstOrNull();

                Field pageHeaderField = Linq.stream(fields)
                        .where(fld -> fld.control.id.equals("PageHeader"))
                        .select(f -> f)
                        .firstOrNull();

                if (pageHeaderField == null) {
                    pageHeaderField = Linq.stream(fields)
                            .where(fld -> fld.control.id.equals("Header2"))
                            .select(f -> f)
                            .firstOrNull();
                }

                Field servicePathField = Linq.stream(fields)
                        .where(fld -> fld.control.id.equals("ServicePath"))
                        .select(f -> f)
                        .firstOrNull();

                // Without an Id value the record can't be opened, so a toast is shown instead.
                if (idField == null || idField.control == null || TextUtils.isEmpty(idField.control.text)) {
                    Toast.makeText(getActivity(), getString(R.string.register_number_not_found), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(getActivity(), DynamicActivity.class);
                // The Id text is parsed with Integer.parseInt, so it must hold a plain integer.
                intent.putExtra("RecordId", Integer.parseInt(idField.control.text));

                if (idField.control.attribute != null) {
                    intent.putExtra("IsReadonly", idField.control.attribute.isReadonly);
                }

                if (pageHeaderField != null && pageHeaderField.control != null && !TextUtils.isEmpty(pageHeaderField.control.text)) {
                    intent.putExtra("PageHeader", pageHeaderField.control.text);
                }

                // The activity is started only when the row supplies a service path; the page
                // header and readonly extras are optional. When the tab attribute names a reload
                // service path, the activity is flagged as refreshing before the new one starts.
                if (servicePathField != null && servicePathField.control != null && !TextUtils.isEmpty(servicePathField.control.text)) {
                    intent.putExtra("ServicePath", servicePathField.control.text);

                    Attribute tabAttribute = activity.getTab(tabPosition).attribute;
                    if (tabAttribute != null && !TextUtils.isEmpty(tabAttribute.reloadServicePath)) {
                        activity.isRefreshing = true;
                    }

                    startActivity(intent);
                }
            });

            // Every field whose id starts with HeaderIcon becomes an icon, in field order, and
            // fields with empty text are skipped. The control text is passed to
            // ProgressHelper.loadImage as the image to load, with ic_error as the fallback
            // drawable.
            List<Field> headerIconsFields = Linq.stream(fields)
                    .where(fld -> fld.control.id.startsWith("HeaderIcon"))
                    .select(IdentityFieldSelector.INSTANCE)
                    .toList();

            if (headerIconsFields != null && headerIconsFields.size() > 0) {
                for (Field headerIconField : headerIconsFields) {
                    if (TextUtils.isEmpty(headerIconField.control.text))
                        continue;

                    ImageView imageView = new ImageView(activity);
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // LayoutParams margins are in pixels, so this gap is 12 px at any screen
                    // density.
                    imageLayoutParams.rightMargin = 12;
                    imageView.setLayoutParams(imageLayoutParams);
                    ProgressHelper.getInstance(activity)
                            .loadImage(headerIconField.control.text, imageView, ContextCompat.getDrawable(activity, R.drawable.ic_error), R.dimen.audit_header_icon_width, R.dimen.audit_header_icon_height);

                    holder.iconsPanel.addView(imageView);
                }
            }

            Field hddCheckBoxField = Linq.stream(fields)
                    .where(fld -> fld.control.id.equals("HDD"))
                    .select(IdentityFieldSelector.INSTANCE)
                    .firstOrNull();

            // Visibility is read from the field's own attribute, while the callback URL below is
            // read from its control's attribute.
            if (hddCheckBoxField != null && hddCheckBoxField.attribute.visibility) {
                // Text and checked state are applied before the listener is attached, so binding
                // does not fire the service call. Only the exact value "true" checks the box.
                if (!TextUtils.isEmpty(hddCheckBoxField.control.text)) {
                    holder.hddCheckBox.setText(hddCheckBoxField.control.text);
                }
                if (!TextUtils.isEmpty(hddCheckBoxField.control.value)) {
                    holder.hddCheckBox.setChecked(hddCheckBoxField.control.value.equals("true"));
                }
                holder.hddCheckBox.setVisibility(View.VISIBLE);
                holder.hddCheckBox.setOnCheckedChangeListener((cb, b) -> {
                    Log.e("mCbHDD", String.valueOf(b));
                    // A change is recorded and sent only when a callback URL exists; otherwise the
                    // box toggles on screen but control.value keeps its old value. When it is
                    // sent, the new state is written as "true" or "false" before callService, and
                    // the HeaderIconHDD icon is loaded again.
                    if (!TextUtils.isEmpty(hddCheckBoxField.control.attribute.callbackServiceMethodUrl)) {
                        Field hddIconField = Linq.stream(headerIconsFields).where(fld -> fld.control.id.startsWith("HeaderIconHDD"))
                                .select(IdentityFieldSelector.INSTANCE)
                                .firstOrNull();

                        hddCheckBoxField.control.value = String.valueOf(b);
                        if (hddIconField != null)
                            loadIcon(hddIconField);
                        activity.callService(hddCheckBoxField.control.attribute.callbackServiceMethodUrl, false, null);
                    }
                });
            } else {
                holder.hddCheckBox.setVisibility(View.GONE);
            }

            // The Controlled box follows the same rules as HDD, except that no icon is reloaded.
            Field controlledCheckBoxField = Linq.stream(fields)
                    .where(fld -> fld.control.id.equals("Controlled"))
                    .select(IdentityFieldSelector.INSTANCE)
                    .firstOrNull();

            if (controlledCheckBoxField != null && controlledCheckBoxField.attribute.visibility) {
                if (!TextUtils.isEmpty(controlledCheckBoxField.control.text)) {
                    holder.controlledCheckBox.setText(controlledCheckBoxField.control.text);
                }
                if (!TextUtils.isEmpty(controlledCheckBoxField.control.value)) {
                    holder.controlledCheckBox.setChecked(controlledCheckBoxField.control.value.equals("true"));
                }
                holder.controlledCheckBox.setVisibility(View.VISIBLE);
                holder.controlledCheckBox.setOnCheckedChangeListener((cb, b) -> {
                    Log.e("mCbControlled", String.valueOf(b));
                    if (!TextUtils.isEmpty(controlledCheckBoxField.control.attribute.callbackServiceMethodUrl)) {
                        controlledCheckBoxField.control.value = String.valueOf(b);

                        activity.callService(controlledCheckBoxField.control.attribute.callbackServiceMethodUrl, false, null);
                    }
                });
            } else {
                holder.controlledCheckBox.setVisibility(View.GONE);
            }

            // Answer fields become a two-column grid of choices. A row with no Answer fields gets
            // no new adapter for its answers recycler.
            List<Field> choiceFields = Linq.stream(fields)
                    .where(fld -> fld.control.id.startsWith("Answer"))
                    .select(IdentityFieldSelector.INSTANCE)
                    .toList();

            if (choiceFields != null && choiceFields.size() > 0) {
                QuickQuestionFragment.QuestionAdapter.ChoiceAdapter choiceAdapter = new QuickQuestionFragment.QuestionAdapter.ChoiceAdapter(choiceFields);
                GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
                holder.answersRecycler.setLayoutManager(mLayoutManager);
                holder.answersRecycler.setItemAnimator(new DefaultItemAnimator());
                holder.answersRecycler.setAdapter(choiceAdapter);
            }
        }

        /**
         * Looks up the header field by id and, when its control has an attribute, applies its
         * background and text colors. Color.parseColor throws IllegalArgumentException for a color
         * string it can't parse.
         */
        private void applyHeaderColors(List<Field> fields, String headerId, QuickQuestionFragment.QuestionAdapter.QuestionViewHolder holder) {
            Field headerField = Linq.stream(fields)
                    .where(fld -> fld.control.id.equals(headerId))
                    .select(f -> f)
                    .firstOrNull();

            if (headerField != null && headerField.control != null && headerField.control.attribute != null) {
                if (!TextUtils.isEmpty(headerField.control.attribute.backgroundColor)) {
                    holder.headerPanel1.setBackgroundColor(Color.parseColor(headerField.control.attribute.backgroundColor));
                }
                if (!TextUtils.isEmpty(headerField.control.attribute.textColor)) {
                    holder.headerText1.setTextColor(Color.parseColor(headerField.control.attribute.textColor));
                }
            }
        }

        // Builds an image view for the field's icon and starts loading it; the view is not attached anywhere.
        private void loadIcon(Field field) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.rightMargin = 12;
            imageView.setLayoutParams(imageLayoutParams);
            ProgressHelper.getInstance(activity)
                    .loadImage(field.control.text, imageView, ContextCompat.getDrawable(activity, R.drawable.ic_error), R.dimen.audit_header_icon_width, R.dimen.audit_header_icon_height);
        }

        /**
         * Copies the matching field's text into the view. A false visibility hides the view,
         * nothing here makes it visible again, and a missing field leaves the view unchanged.
         */
        private void bindText(List<Field> fields, TextView textView, String fieldId) {
            Field fld = Linq.stream(fields)
                    .where(field -> field.control.id.equals(fieldId))
                    .select(f -> f)
                    .firstOrNull();

            if (fld != null) {
                textView.setText(fld.control.text);

                Attribute attribute = fld.attribute;
                if (attribute != null) {
                    if (!attribute.visibility) textView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(attribute.textColor)) {
                        textView.setTextColor(Color.parseColor(attribute.textColor));
                    }
                }
            }

        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.quick_question_template_1_item, parent, false);
            QuestionViewHolder viewHolder = new QuestionViewHolder(v);
            return viewHolder;
        }

        /**
         * Maps a list position to a row, stepping back one position when a custom header is
         * present; for example, with a header, position 3 returns items.get(2). Positions at or
         * past the end return null.
         */
        public List<Field> getItemsAt(int position) {
            int i = position;
            if (customHeaderView != null) {
                i--;
            }
            if (i < items.size()) {
                return items.get(i);
            }
            else {
                return null;
            }
        }

        /**
         * Groups rows by the sectionIndex of their first field when that field's sectionText is
         * non-empty, and returns -1 otherwise. For example, two rows whose first fields both have
         * sectionIndex 4 share one header id.
         */
        @Override
        public long generateHeaderId(int position) {
            if (!TextUtils.isEmpty(getItemsAt(position).get(0).sectionText) && getItemsAt(position).get(0).sectionText.toLowerCase().length() > 0) {
                long p = getItemsAt(position).get(0).sectionIndex;

                return p;
            } else {
                return -1;
            }
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The header shows the section text of the row's first field.
            TextView headerTxt = viewHolder.itemView.findViewById(R.id.TxtHeader);
            headerTxt.setText(String.valueOf(getItemsAt(position).get(0).sectionText));
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.form_template_1_header_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(v) {
                // empty
            };

            return viewHolder;
        }

        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout headerPanel;
            LinearLayout headerPanel1;
            LinearLayout iconsPanel;
            TextView headerText1;
            TextView headerText2;
            TextView questionText;
            CheckBox hddCheckBox;
            CheckBox controlledCheckBox;
            RecyclerView answersRecycler;

            /**
             * Looks up the card's views once. The answers recycler gets its layout manager and
             * adapter at bind time.
             */
            public QuestionViewHolder(View v) {
                super(v);
                headerPanel = v.findViewById(R.id.PnlHeader);
                headerPanel1 = v.findViewById(R.id.PnlHeader1);
                LinearLayout headerPanel2 = v.findViewById(R.id.PnlHeader2);
                iconsPanel = v.findViewById(R.id.PnlIcons);
                headerText1 = v.findViewById(R.id.TxtHeader1);
                headerText2 = v.findViewById(R.id.TxtHeader2);
                questionText = v.findViewById(R.id.TxtQuestion);
                hddCheckBox = v.findViewById(R.id.CbHDD);
                controlledCheckBox = v.findViewById(R.id.CbControlled);
                GridLayout parametricGrid = v.findViewById(R.id.PnlParametricGrid);
                answersRecycler = v.findViewById(R.id.recycler_view);
            }
        }

        /**
         * Adapter for one card's answer fields. It edits each Field's control.value directly, so
         * selections live in the shared row data that the activity holds.
         */
        private class ChoiceAdapter extends RecyclerView.Adapter<QuickQuestionFragment.QuestionAdapter.ChoiceAdapter.ChoiceViewHolder> {

            private final List<Field> choices;

            ChoiceAdapter(List<Field> items) {
                this.choices = items;
            }

            @Override
            public QuickQuestionFragment.QuestionAdapter.ChoiceAdapter.ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // View type 1 (multiple selection) inflates a checkbox row and type 0 a radio row.
                // onBindViewHolder casts the button using the same flag, so the cast matches the
                // inflated layout.
                int rowResLayout = (viewType == 0)
                        ? R.layout.quick_question_listitem_singlechoice
                        : R.layout.quick_question_listitem_multichoice;

                View v = LayoutInflater.from(parent.getContext()).inflate(rowResLayout, parent, false);
                QuickQuestionFragment.QuestionAdapter.ChoiceAdapter.ChoiceViewHolder viewHolder = new QuickQuestionFragment.QuestionAdapter.ChoiceAdapter.ChoiceViewHolder(v, this);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(final QuickQuestionFragment.QuestionAdapter.ChoiceAdapter.ChoiceViewHolder holder, int position) {
                View v = holder.itemView;
                final Field field = this.choices.get(position);

                holder.title.setText(field.control.text);

                if (field.control.attribute.isMultipleSelection) {
                    CheckBox checkBox = (CheckBox) holder.button;
                    // The checked state is set only when a value is present. Boolean.valueOf
                    // yields true only for "true", in any letter case.
                    if (!TextUtils.isEmpty(field.control.value))
                        checkBox.setChecked(Boolean.valueOf(field.control.value));
                } else {
                    RadioButton radioButton = (RadioButton) holder.button;
                    if (!TextUtils.isEmpty(field.control.value))
                        radioButton.setChecked(Boolean.valueOf(field.control.value));
                }

                // On API 21 and later, when the row root has exactly two children, the background
                // of the first CompoundButton among them is removed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ViewGroup layout = (ViewGroup) v;

                    if (layout.getChildCount() == 2) {
                        if (layout.getChildAt(0) instanceof CompoundButton) {
                            CompoundButton compb = (CompoundButton) layout.getChildAt(0);
                            compb.setBackground(null);
                        } else if (layout.getChildAt(1) instanceof CompoundButton) {
                            CompoundButton compb = (CompoundButton) layout.getChildAt(1);
                            compb.setBackground(null);
                        }
                    }

                }
            }

            @Override
            public int getItemViewType(int position) {
                // Reads the same isMultipleSelection flag that onBindViewHolder uses to pick the
                // button type.
                if (choices.get(position).control.attribute.isMultipleSelection)
                    return 1;

                return 0;
            }

            @Override
            public int getItemCount() {
                return choices.size();
            }

            class ChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                final CompoundButton button;
                final TextView title;
                final QuickQuestionFragment.QuestionAdapter.ChoiceAdapter parentAdapter;

                ChoiceViewHolder(View v, QuickQuestionFragment.QuestionAdapter.ChoiceAdapter parent) {
                    super(v);
                    button = v.findViewById(R.id.cd_control);
                    title = v.findViewById(R.id.cd_title);
                    parentAdapter = parent;
                    v.setOnClickListener(this);
                }

                @Override
                public void onClick(View view) {
                    Field field = this.parentAdapter.choices.get(getAdapterPosition());
                    if (!field.control.attribute.isReadonly) {
                        if (this.parentAdapter.getItemViewType(this.getAdapterPosition()) == 0) {
                            for (Field item : this.parentAdapter.choices) {
                                item.control.value = "false";
                            }
                            field.control.value = "true";

                            this.parentAdapter.notifyDataSetChanged();
                        } else {
                            if (!TextUtils.isEmpty(field.control.value) && Boolean.valueOf(field.control.value))
                                field.control.value = "false";
                            else
                                field.control.value = "true";

                            this.parentAdapter.notifyItemChanged(this.getAdapterPosition());
                        }

                        // After a change, a callback URL takes precedence. With a callback,
                        // progress is shown and the service is called 500 ms later; otherwise an
                        // open URL starts a DynamicActivity for result with OPEN_DYNAMIC_SERVICE,
                        // using the app name as the header when the choice has no text.
                        if (field.control.attribute.isCallbackUsed && !TextUtils.isEmpty(field.control.attribute.callbackServiceMethodUrl)) {
                            ProgressHelper.getInstance(activity)
                                    .showProgress();

                            new Handler().postDelayed(() -> {
                                activity.callService(field.control.attribute.callbackServiceMethodUrl, false, null);
                            }, 500);

                        } else if (!TextUtils.isEmpty(field.control.attribute.openDynamicServiceMethodUrl)) {
                            Intent intent = new Intent(activity, DynamicActivity.class);
                            intent.putExtra("ServicePath", field.control.attribute.openDynamicServiceMethodUrl);
                            intent.putExtra("PageHeader",
                                !TextUtils.isEmpty(field.control.text)
                                    ? field.control.text : activity.getResources().getString(R.string.app_name));

                            activity.startActivityForResult(intent, RequestCode.OPEN_DYNAMIC_SERVICE.getValue());
                        }
                    }
                }
            }
        }
    }
}
