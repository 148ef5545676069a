/*
 * Shows one tab's sub-template rows, each a list of Field, in a recycler view and lets the user
 * add or edit them in a separate DynamicActivity editor. onViewReady takes the rows from the host
 * DynamicActivity and uses the first row as the template for new entries. Tapping the add button
 * or a row wraps those fields in a one-area Tab and starts the editor with this fragment's unique
 * local broadcast id. The result comes back as JSON through onLocalBroadcast and is appended or
 * replaces a row. EventBus events from other tabs push new values and filter criteria into the
 * template and into every row.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.TemplateId;
import com.solrabex.qdmsv2.events.OtherTabChangeDataEvent;
import com.solrabex.qdmsv2.events.OtherTabFilterDataEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubTemplateFragment2 extends BaseFragment {
    /**
     * Created in setupRecyclerView, so it is null until onViewReady has run; the event handlers
     * and onLocalBroadcast dereference it.
     */
    protected SubTemplateAdapter adapter;
    private String localBroadcastId;
    private String servicePath;
    private boolean isReadonly;
    private FloatingActionButton addButton;
    private UltimateRecyclerView recyclerView;

    private DynamicActivity activity;
    private final List<List<Field>> rows = new ArrayList<>();
    /**
     * Fixed at 1, so the branch in onViewReady always runs, and tabPosition starts at 1 until
     * onCreate reads the arguments.
     */
    private final Integer mode = 1;
    private final List<Tab> tabs = new ArrayList<>();
    private Integer tabPosition = mode;
    private List<List<Field>> initialRows = new ArrayList<>();
    private List<Field> fields = new ArrayList<>();

    /**
     * Finds the field whose control id matches. For each incoming criterion with the same
     * propertyName as an existing one, it overwrites only startValue. Otherwise it stamps newValue
     * on the incoming object and appends that same object, not a copy. With single set, the field
     * comes from the template list; otherwise it comes from a displayed row, and the adapter is
     * notified once per criterion.
     */
    private void updateCriteria(List<Field> fieldList, String fieldName, List<Criteria> newCriteria, String newValue, boolean single) {
        Field field = Linq.stream(fieldList).where(q -> q.control.id.equals(fieldName)).select(IdentityFieldSelector.INSTANCE).firstOrNull();
        if (field != null) {
            for (Criteria criteria : newCriteria) {
                Criteria _criteria2 = Linq.stream(field.control.criterias).where(p -> p.propertyName.equals(criteria.propertyName)).select(IdentityCriteriaSelector.INSTANCE).firstOrNull();
                if (_criteria2 != null) {
                    _criteria2.startValue = newValue;
                } else {
                    criteria.startValue = newValue;
                    field.control.criterias.add(criteria);
                }
                if (!single) {
                    int position = adapter.indexOfRow(field);
                    if (position > -1) {
                        adapter.notifyItemChanged(position, field);
                    }
                } else {
                    int position = fields.indexOf(field);
                    if (position > -1) {
                        fields.set(position, field);
                    }
                }
            }
        }
    }

    /**
     * A null or empty newValue is ignored. Both value and text are set, so bindText shows the new
     * value whichever control type picks which property.
     */
    private void updateFieldValue(List<Field> fieldList, String fieldName, String newValue) {
        Field field = Linq.stream(fieldList).where(q -> q.control.id.equals(fieldName)).select(q -> q).firstOrNull();
        if (field != null && field.control != null && !TextUtils.isEmpty(newValue)) {
            Log.e("newValue", newValue);
            field.control.value = newValue;
            field.control.text = newValue;
        }
    }

    /**
     * Refills the adapter's backing list, so a recreated view does not show the rows twice. If
     * the adapter still has no items, the list is cleared and the empty state is shown.
     */
    private void refreshRows(List<List<Field>> rows) {
        // The parameter shadows the field; this.rows is the list the adapter was built on, so it
        // is emptied before the source rows are inserted.
        this.rows.clear();
        adapter.insertInternal(rows, this.rows);
        if (adapter.getItemCount() == 0) {
            adapter.clearInternal(this.rows);
            stateView.showEmpty();
        } else {
            stateView.showContent();
        }
    }

    /**
     * Only TabPosition and IsReadonly are read back, in onCreate.
     */
    public static SubTemplateFragment2 newInstance(int tabPosition, int rowPosition, String servicePath, boolean isReadonly) {
        SubTemplateFragment2 f = new SubTemplateFragment2();
        Bundle args = new Bundle();
        args.putInt("TabPosition", tabPosition);
        args.putInt("TabSubTemplate", rowPosition);
        args.putString("ServicePath", servicePath);
        args.putBoolean("IsReadonly", isReadonly);
        f.setArguments(args);
        return f;
    }

    /**
     * Sends the single Tab in tabs as JSON. ComeToRowPosition and isEdit use the same keys that
     * onLocalBroadcast reads back; the add path passes -1 as the row position.
     */
    private void openEditor(boolean isEdit, int rowPosition) {
        Intent intent = new Intent(getActivity(), DynamicActivity.class);
        Gson gson = new Gson();
        String strItem = gson.toJson(tabs);
        intent.putExtra("TabTemplate", strItem);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("ComeToRowPosition", rowPosition);
        intent.putExtra("ComeToTabPosition", tabPosition);

        intent.putExtra("LocalBroadcastId", localBroadcastId);
        intent.putExtra("IsReadonly", isReadonly);

        startActivity(intent);
    }

    private void setupAddButton() {

        // With no host activity the button defaults to visible; otherwise the tab's attribute
        // decides, and read-only mode always hides it.
        boolean value = true;
        if (activity != null) {
            value = activity.getTab(tabPosition).attribute.isAddButtonVisibility;
        }
        addButton = getView().findViewById(R.id.FabSubTemplate2);

        if (value && !isReadonly) {
            // A new entry opens the editor on the template fields (row 0 from onViewReady),
            // wrapped in a FormTemplate1 tab with this fragment's service path.
            addButton.setOnClickListener(view -> {
                Tab tab = new Tab();
                Area area = new Area();
                area.fields.add(fields);
                tab.template = TemplateId.FormTemplate1.getValue();
                tab.areas.add(area);
                tab.servicePath = servicePath;

                tabs.clear();
                tabs.add(tab);
                openEditor(false, -1);
            });
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Needs getView(), so it may only run once the view exists, as onViewReady calls it.
     */
    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.SubTemplate2RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter keeps a reference to this same list, so rows.set in onLocalBroadcast and
        // adapter.rows refer to one list.
        adapter = new SubTemplateAdapter(rows);
        recyclerView.setAdapter(adapter);
        recyclerView.disableLoadmore();
        // Runs before refreshRows and onLocalBroadcast, which switch stateView between empty and
        // content.
        injectStateView(recyclerView);
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {

    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onLocalBroadcast(Intent intent) {
        super.onLocalBroadcast(intent);

        // The TypeToken keeps the generic ArrayList<Field> type that Gson needs to build Field
        // objects rather than maps.
        Type fieldList = new TypeToken<ArrayList<Field>>() {
        }.getType();
        List<Field> fields = new Gson().fromJson(intent.getStringExtra("SubTemplateItemData"), fieldList);
        int itemToeRow = intent.getIntExtra("ComeToRowPosition", -1);
        // A missing isEdit flag counts as an edit, so the editor must send false for new entries.
        boolean isEdit = intent.getBooleanExtra("isEdit", true);

        if (!isEdit) {
            // A new entry is appended to both initialRows and the adapter's list, which are
            // separate lists after refreshRows copied one into the other.
            initialRows.add(fields);
            adapter.addRow(fields);

            if (adapter.getItemCount() == 0) {
                adapter.clearInternal(rows);
                stateView.showEmpty();
            } else {
                stateView.showContent();
            }
        } else {
            // An edit must carry the row index the editor was opened with; that entry is replaced
            // in both lists and only that item is redrawn.
            initialRows.set(itemToeRow, fields);
            rows.set(itemToeRow, fields);

            adapter.notifyItemChanged(itemToeRow, fields);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The random UUID makes the broadcast action unique to this fragment instance, so another
        // instance's editor results do not reach this one.
        localBroadcastId = "LOCAL_BROADCAST_QDMS_" + UUID.randomUUID().toString();
        // Registers the inherited receiver before super runs, so it is already listening when the
        // parent's setup executes.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, new IntentFilter(localBroadcastId));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // If arguments exist but lack the key, getInt gives 0; if there are no arguments,
            // tabPosition keeps its initial value of 1.
            tabPosition = args.getInt("TabPosition");
            isReadonly = args.getBoolean("IsReadonly", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before deciding whether to add the save menu, which
        // only editable mode gets.
        menu.clear();

        if (!isReadonly) {
            getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_save, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        activity = (DynamicActivity) getActivity();
        String servicePath = "";

        if (activity != null) {
            // Asks the host for this tab's field groups, with 0 as the second argument. The first
            // group becomes the template for new entries, so the host must return at least one
            // group.
            initialRows = activity.getFieldGroups(tabPosition, 0);
            servicePath = activity.getTab(tabPosition).servicePath;
        } else {
            initialRows = null;
        }

        this.servicePath = servicePath;

        if (initialRows != null)
            fields = initialRows.get(0);

        setupRecyclerView();
        setupAddButton();

        if (mode == 1) {
            // Marks the host's first load as done before the rows are drawn.
            activity.isFirstLoad = false;
            refreshRows(initialRows);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_template_2_fragment, container, false);
        // Gives each tab's root view a distinct id equal to its tab position.
        v.setId(tabPosition);

        return v;
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded register in onStart; the guard avoids registering twice when
        // onStart runs again, which EventBus rejects.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherTabChangeDataEvent(OtherTabChangeDataEvent event) {
        Log.e("onReadBarcode", event.fieldName + " " + event.newValue);
        // Updates the template first, so later added entries carry the new value too, and then
        // every displayed row, followed by one full redraw.
        updateFieldValue(fields, event.fieldName, event.newValue);

        if (adapter.getAdapterItemCount() > 0) {
            for (List<Field> list : adapter.rows) {
                updateFieldValue(list, event.fieldName, event.newValue);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherTabFilterDataEvent(OtherTabFilterDataEvent event) {
        // Only filter events aimed at this tab's position are applied.
        if (event.filterEvent.whichTab.equals(tabPosition)) {
            // The template is updated in place (single is true); the displayed rows are updated
            // with single false, which triggers adapter notifications.
            updateCriteria(fields, event.filterEvent.controlId, event.filterEvent.criterias, event.filterDataValue, true);
            if (adapter.getAdapterItemCount() > 0) {
                for (List<Field> list : adapter.rows) {
                    updateCriteria(list, event.filterEvent.controlId, event.filterEvent.criterias, event.filterDataValue, false);
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds each row to an index panel and question text looked up by the control ids
     * QuestionIndex and Question.
     */
    class SubTemplateAdapter extends UltimateViewAdapter<SubTemplateAdapter.ItemViewHolder> {
        private final List<List<Field>> rows;

        SubTemplateAdapter(List<List<Field>> data) {
            rows = data;
        }

        private void bindText(List<Field> fields, TextView textview, String controlId) {
            Field field = Linq.stream(fields).where(p -> p.control.id.equals(controlId)).select(IdentityFieldSelector.INSTANCE).firstOrNull();
            if (field != null) {

                String text;

                // Text boxes and date or time pickers show the control's value; every other
                // control type shows its display text.
                switch (ControlType.fromValue(field.controlType)) {
                    case TextBox:
                    case DatePicker:
                    case TimePicker:
                    case DateTimePicker:
                        text = field.control.value;
                        break;
                    default:
                        text = field.control.text;
                        break;
                }

                textview.setText(text);

                if (field.control != null && field.control.attribute != null) {
                    // Görünürlük
                    if (!field.control.attribute.visibility) {
                        textview.setVisibility(View.GONE);
                    }

                    // Yazı rengi
                    if (!TextUtils.isEmpty(field.control.attribute.textColor)) {
                        // Color.parseColor throws IllegalArgumentException for strings it cannot
                        // parse, so textColor must be a form it accepts, such as #RRGGBB.
                        textview.setTextColor(Color.parseColor(field.control.attribute.textColor));
                    }
                }
            }
        }

        /**
         * Colours only the index panel and index text, both taken from the row's QuestionIndex
         * field.
         */
        private void applyRowColors(List<Field> fields, String controlId, ItemViewHolder holder) {
            Field field = Linq.stream(fields).where(p -> p.control.id.equals(controlId)).select(p -> p).firstOrNull();
            if (field != null && field.control != null && field.control.attribute != null) {
                // Background rengi
                if (!TextUtils.isEmpty(field.control.attribute.backgroundColor)) {
                    holder.indexPanel.setBackgroundColor(Color.parseColor(field.control.attribute.backgroundColor));
                }

                // Yazı rengi
                if (!TextUtils.isEmpty(field.control.attribute.textColor)) {
                    holder.indexText.setTextColor(Color.parseColor(field.control.attribute.textColor));
                }
            }
        }

        /**
         * Appends through the base adapter's insert helper on the shared list.
         */
        private void addRow(List<Field> fields) {
            insertLastInternal(rows, fields);
        }

        int indexOfRow(Field field) {
            return rows.indexOf(field);
        }

        /**
         * No sticky headers are used; every position reports -1.
         */
        @Override
        public long generateHeaderId(int position) {
            return -1;
        }

        @Override
        public int getAdapterItemCount() {
            return rows.size();
        }

        /**
         * No footer or header holders are created; both factories return null.
         */
        @Override
        public SubTemplateAdapter.ItemViewHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public SubTemplateAdapter.ItemViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Without a custom header, valid positions run from 0 to rows.size() - 1; with one,
            // position 0 is skipped and positions up to rows.size() are accepted.
            if (position < getItemCount() && (customHeaderView != null ? position <= rows.size() : position < rows.size()) && (customHeaderView == null || position > 0)) {
                List<Field> fields = rows.get(holder.getAdapterPosition());
                // Row 0 is the template row from onViewReady; its index panel is collapsed to zero
                // size.
                if (position == 0) {
                    ViewGroup.LayoutParams layoutParams = holder.indexPanel.getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.width = 0;
                    holder.indexPanel.setLayoutParams(layoutParams);
                } else {
                    // A holder that showed row 0 gets its index panel size back.
                    ViewGroup.LayoutParams layoutParams = holder.indexPanel.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.indexPanel.setLayoutParams(layoutParams);
                }

                applyRowColors(fields, "QuestionIndex", holder);

                bindText(fields, holder.indexText, "QuestionIndex");
                bindText(fields, holder.questionText, "Question");


                // The listener captures this binding's fields and position, and the editor returns
                // that position as ComeToRowPosition, so the edit replaces the same entry.
                holder.rootView.setOnClickListener(view -> {
                    Tab tab = new Tab();
                    Area area = new Area();
                    area.fields.add(fields);
                    tab.template = TemplateId.FormTemplate1.getValue();
                    tab.areas.add(area);
                    tab.servicePath = servicePath;

                    tabs.clear();
                    tabs.add(tab);
                    openEditor(true, position);
                });
            }
        }

        @Override
        public SubTemplateAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates without attaching, so the RecyclerView can add the item view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_template_2_item, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        /**
         * Looks up the views once per holder, so binding does no view searches.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            TextView indexText;
            TextView questionText;
            LinearLayout indexPanel;

            public ItemViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                indexText = itemView.findViewById(R.id.TxtQuestionIndex);
                questionText = itemView.findViewById(R.id.TxtQuestion);
                indexPanel = itemView.findViewById(R.id.PnlQuestionIndex);
            }
        }
    }

}
