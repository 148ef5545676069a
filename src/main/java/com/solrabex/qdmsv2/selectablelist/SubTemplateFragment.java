/*
 * Shows one tab's repeating rows of dynamic form fields as a list, lets the user add, edit or
 * remove rows, and keeps the rows in step with changes made on other tabs. onViewReady gets the
 * tab's field groups from the hosting DynamicActivity, keeps the first group as the blank template
 * for new rows, sets up the list and add button, and then loads the groups into tabItems, which
 * the inner adapter uses as its own row list. Adding a row or tapping one wraps the fields in a
 * single-area Tab, serializes it to JSON and opens another DynamicActivity that carries this
 * fragment's broadcast id. onLocalBroadcast reads the returned fields and either appends a row or
 * replaces the row at the given position, in both itemsData and tabItems. EventBus events from
 * other tabs copy field values or filter criteria into the template and into every row.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.annotation.SuppressLint;
import android.content.Context;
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

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.TemplateId;
import com.solrabex.qdmsv2.common.TemplateKind;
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

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubTemplateFragment extends BaseFragment {

    /**
     * Adapter whose rows are each a List<Field>. It has no header or footer holders, and it reads
     * fragment state (subTemplatePosition, isReadonly, servicePath, itemsData, tabItems) directly.
     */
    class SubTemplateAdapter extends UltimateViewAdapter<SubTemplateAdapter.ItemHolder> {

        /**
         * The same list object as the fragment's tabItems, handed over in setupRecyclerView, so a
         * write through either name changes what the adapter shows.
         */
        private final List<List<Field>> items;

        @Override
        public SubTemplateAdapter.ItemHolder newFooterHolder(View view) {
            return null;
        }

        @Override
        public SubTemplateAdapter.ItemHolder newHeaderHolder(View view) {
            return null;
        }

        SubTemplateAdapter(List<List<Field>> items) {
            this.items = items;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_template_1_item, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Skips positions outside the row list. When a custom header view is set, the bound is
            // widened by one to allow for the header slot.
            if (!(position < getItemCount()) || (customHeaderView != null ? !(position <= items.size()) : !(position < items.size())))
                return;
            // With a header present, position 0 is the header and has no row data.
            if (customHeaderView != null && position <= 0)
                return;
            // Reads the row through the holder's current adapter position. The listeners below
            // capture the bind-time position instead.
            final List<Field> info = items.get(holder.getAdapterPosition());

            // A holder that showed a collapsed, deleted or read-only row gets its size, visibility
            // and remove button back.
            ViewGroup.LayoutParams rowParams = holder.itemView.getLayoutParams();
            rowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.itemView.setLayoutParams(rowParams);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.btnRemove.setVisibility(View.VISIBLE);

            // The first row is collapsed to zero size
            if (position == 0) {
                // Only pnlItem is collapsed, not the whole itemView. In onViewReady row 0 is also
                // the group used as the blank template for new rows.
                ViewGroup.LayoutParams layoutParams = holder.pnlItem.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.width = 0;
                holder.pnlItem.setLayoutParams(layoutParams);
            }

            boolean isRemoved = false;
            // A row with an IsDelete control is soft-deleted. Removing it sets that value to
            // "true" and hides the row, which stays in the lists. Rows without the control are
            // removed outright.
            Field isDeleteField = Linq.stream(info).where(e -> e.control.id.equals("IsDelete")).select(e -> e).firstOrNull();
            if (isDeleteField != null) {
                // Boolean.valueOf gives true only for the text "true" in any letter case. A null
                // or any other value keeps the row visible.
                isRemoved = Boolean.valueOf(isDeleteField.control.value);
                if (isDeleteField.control != null && isDeleteField.control.attribute != null && isDeleteField.control.attribute.isReadonly) {
                    holder.btnRemove.setVisibility(View.GONE);
                }
            }

            if (!isRemoved) {
                // The layout is picked by the sub-template argument. None shows only Column0 in
                // the header text. GeneralTableTemplate lists the row's visible fields. Any other
                // kind leaves the body as the recycled holder last had it.
                TemplateKind templateType = TemplateKind.fromValue(subTemplatePosition);

                switch (templateType) {
                    case None:
                        bindField(info, holder.txtHeader, "Column0");
                        break;
                    case GeneralTableTemplate:
                        // Clears the previous field views so a recycled holder does not add on top
                        // of another row's fields.
                        holder.pnlItems.removeAllViewsInLayout();
                        for (Field f : info) {
                            // Id and IsDelete are bookkeeping controls and are never shown as
                            // labelled values.
                            if (f.control != null && f.control.attribute != null && f.control.attribute.visibility && !f.control.id.equals("Id") && !f.control.id.equals("IsDelete")) {
                                addFieldView(holder, f);
                            }
                        }
                        break;
                }

                if (!isReadonly) {
                    holder.btnRemove.setOnClickListener(view -> {
                        // Looks the IsDelete field up again at click time rather than reusing
                        // isDeleteField from binding.
                        Field f = Linq.stream(info).where(e -> e.control.id.equals("IsDelete")).select(e -> e).firstOrNull();
                        if (f != null) {
                            f.control.value = "true";

                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                            holder.itemView.setVisibility(View.GONE);
                            layoutParams.height = 0;
                            layoutParams.width = 0;
                            holder.itemView.setLayoutParams(layoutParams);
                        } else {
                            // Hard removal goes through removeItem so that itemsData and the
                            // adapter's rows both drop the same index.
                            removeItem(position);
                            notifyDataSetChanged();
                        }
                        // A soft-deleted row still counts toward the item count, so the empty
                        // state appears only after hard removals leave no rows.
                        if (adapter.getItemCount() == 0) {
                            tabItems.clear();
                            stateView.showEmpty();
                        } else {
                            stateView.showContent();
                        }
                    });
                }
            } else {
                // Deleted rows are kept but shrunk to zero size and hidden, so they take no space
                // in the list.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                holder.itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
                holder.itemView.setLayoutParams(layoutParams);
            }

            // Tapping opens the row in an editor even when the fragment is read-only. isReadonly
            // is passed on to the editor.
            holder.itemView.setOnClickListener(v -> {
                Tab tab = new Tab();
                Area area = new Area();
                area.fields.add(info);

                tab.template = TemplateId.FormTemplate1.getValue();
                tab.areas.add(area);
                tab.servicePath = servicePath;

                // tabTemplates always holds only the Tab being opened, which openItemEditor
                // serializes.
                tabTemplates.clear();
                tabTemplates.add(tab);

                // Passes the bind-time position. onLocalBroadcast later uses it as the index to
                // overwrite on return.
                openItemEditor(true, position);
            });
        }

        private void addFieldView(ItemHolder holder, Field f) {
            // Fields with a null value are not shown at all.
            if (f.control.value != null) {
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.sub_template_1_item_in_item, holder.pnlItems, false);
                TextView txtLabel = view.findViewById(R.id.txtLabel);
                txtLabel.setText(String.valueOf(f.control.attribute.placeholder));
                TextView txtContent = view.findViewById(R.id.txtContent);
                String displayData = "";
                // A non-empty text is shown with "true"/"false" mapped to the R.string.evet and
                // R.string.hayir strings. Any other text has each multi_chose_separator replaced
                // by a line break, so a multiple choice shows one option per line.
                if (!TextUtils.isEmpty(f.control.text)) {
                    try {
                        if (f.control.text.equals("true")) {
                            displayData = getString(R.string.evet);
                        } else {
                            if (f.control.text.equals("false")) {
                                displayData = getString(R.string.hayir);
                            } else {
                                displayData = f.control.text.replace(getString(R.string.multi_chose_separator), "\n");
                            }
                        }
                    } catch (Exception e) {
                        displayData = f.control.text.replace(getString(R.string.multi_chose_separator), "\n");
                    }
                } else {
                    // When the text is empty the value is shown instead. A null text throws inside
                    // the try, and the catch falls back to the same value.
                    try {
                        if (f.control.text.equals("true")) {
                            displayData = getString(R.string.evet);
                        } else {
                            if (f.control.text.equals("false")) {
                                displayData = getString(R.string.hayir);
                            } else {
                                displayData = String.valueOf(f.control.value);
                            }
                        }
                    } catch (Exception e) {
                        displayData = String.valueOf(f.control.value);
                    }
                }
                txtContent.setText(displayData);
                holder.pnlItems.addView(view);
            }

        }

        /**
         * Writes one control's display into a TextView. Text boxes and date or time pickers show
         * control.value, and every other control type shows control.text.
         */
        private void bindField(List<Field> dataSource, TextView textView, String controlName) {
            Field field = Linq.stream(dataSource)
                    .where(e -> e.control.id.equals(controlName))
                    .select(e -> e)
                    .firstOrNull();
            if (field != null) {
                String displayData = "";
                switch (ControlType.fromValue(field.controlType)) {
                    case TextBox:
                        displayData = field.control.value;
                        break;
                    case DatePicker:
                    case TimePicker:
                    case DateTimePicker:
                        displayData = field.control.value;
                        break;
                    default:
                        displayData = field.control.text;
                }
                textView.setText(displayData);
                // Hides the view when the field is not visible. Any textColor string is passed to
                // Color.parseColor, which accepts forms such as "#RRGGBB" and throws on text it
                // cannot parse.
                if (field.control != null && field.control.attribute != null) {
                    if (!field.control.attribute.visibility) {
                        textView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(field.control.attribute.textColor)) {
                        textView.setTextColor(Color.parseColor(field.control.attribute.textColor));
                    }
                }
            }
        }

        @Override
        public int getAdapterItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public long generateHeaderId(int position) {
            return -1;
        }

        /**
         * Uses the position as the id, so ids move with the rows when one is removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Both lists are removed at the same index. This relies on row i of the adapter matching
         * entry i of itemsData.
         */
        private void removeItem(int position) {
            items.remove(position);
            // itemsData is kept aligned with the rows, so later edits write the right row.
            itemsData.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Appends through the library's insertLastInternal on the shared row list, so tabItems
         * grows as well.
         */
        private void addItem(List<Field> info) {
            insertLastInternal(items, info);
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            final LinearLayout pnlItem;
            final LinearLayout pnlItems;
            final FancyButton btnRemove;
            final TextView txtHeader;
            public final View itemView;

            /**
             * Looks up the row's views once per holder. The item layout must contain every id used
             * here.
             */
            public ItemHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                pnlItem = itemView.findViewById(R.id.PnlSubTemp1Item);
                LinearLayout pnlHeader = itemView.findViewById(R.id.PnlHeader1);
                pnlItems = itemView.findViewById(R.id.PnlItems);
                btnRemove = itemView.findViewById(R.id.btnRemove);
                txtHeader = itemView.findViewById(R.id.txtHeader1);
            }
        }

        /**
         * Returns the index of the given object among the row lists, or -1 when no row is that
         * object.
         */
        int indexOfField(Field instance) {
            return items.indexOf(instance);
        }
    }


    /**
     * Field groups for this tab as loaded from the activity, kept index-aligned with tabItems by
     * every add, edit and remove.
     */
    private List<List<Field>> itemsData = new ArrayList<>();
    private DynamicActivity activity;
    private String servicePath;
    private void refreshItems(List<List<Field>> data) {
        adapter.insertInternal(data, tabItems);
        if (adapter.getItemCount() == 0) {
            adapter.clearInternal(tabItems);
            stateView.showEmpty();
        } else {
            stateView.showContent();
        }
    }

    private UltimateRecyclerView recyclerView;
    private FloatingActionButton fabAdd;
    /**
     * Backing list of the adapter. Rows are always added, replaced or removed through it or
     * through the adapter.
     */
    private final List<List<Field>> tabItems = new ArrayList<>();

    public static SubTemplateFragment newInstance(int tabPosition, int subTemplatePosition, String servicePath, boolean isReadonly) {
        SubTemplateFragment f = new SubTemplateFragment();
        Bundle args = new Bundle();
        args.putInt("TabPosition", tabPosition);
        args.putInt("TabSubTemplate", subTemplatePosition);
        args.putString("ServicePath", servicePath);
        args.putBoolean("IsReadonly", isReadonly);
        f.setArguments(args);
        return f;
    }

    /**
     * Fixed at 1, so the initial load in onViewReady always runs.
     */
    private final Integer defaultPosition = 1;
    /**
     * Stays -1 until onCreate reads the TabSubTemplate argument. TemplateKind.fromValue turns it
     * into the row layout.
     */
    private Integer subTemplatePosition = -1;
    private Integer tabPosition = defaultPosition;
    /**
     * Scratch list serialized when the editor is opened. It is cleared and refilled with one Tab
     * before each launch.
     */
    private final List<Tab> tabTemplates = new ArrayList<>();
    private boolean isReadonly;
    /**
     * Field set used as the blank template for new rows. Cross-tab value and filter events update
     * it along with the rows.
     */
    private List<Field> subTemplateFields = new ArrayList<>();
    /**
     * Unique per fragment instance, so that results sent back under this id reach only this
     * fragment's receiver.
     */
    private String localBroadcastId;
    protected SubTemplateAdapter adapter;

    private void openItemEditor(boolean isEdit, int position) {
        // The extras keys ComeToRowPosition and isEdit match the ones onLocalBroadcast reads back.
        Intent intent = new Intent(getActivity(), DynamicActivity.class);
        intent.putExtra("TabTemplate", new Gson().toJson(tabTemplates));
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("ComeToRowPosition", position);
        intent.putExtra("ComeToTabPosition", tabPosition);
        intent.putExtra("LocalBroadcastId", localBroadcastId);
        intent.putExtra("IsReadonly", isReadonly);
        startActivity(intent);
    }


    private void setupAddButton() {
        // Defaults to showing the add button when there is no hosting DynamicActivity.
        boolean hasAddButton = activity != null ? activity.getTab(tabPosition).attribute.isAddButtonVisibility : true;
        fabAdd = getView().findViewById(R.id.FabSubTemplate1);
        if (hasAddButton && !isReadonly) {
            fabAdd.setOnClickListener(view -> {
                Tab tabTemplate = new Tab();
                Area area = new Area();
                // New rows start from the template field group. The editor is opened with isEdit
                // false and position -1.
                area.fields.add(subTemplateFields);
                tabTemplate.template = TemplateId.FormTemplate1.getValue();
                tabTemplate.areas.add(area);
                tabTemplate.servicePath = servicePath;
                tabTemplates.clear();
                tabTemplates.add(tabTemplate);
                openItemEditor(false, -1);
            });
        } else {
            fabAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before refreshItems and any adapter use, because it creates the adapter over
     * tabItems.
     */
    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.SubTemplate1RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SubTemplateAdapter(tabItems);
        recyclerView.setAdapter(adapter);
        recyclerView.disableLoadmore();
        injectStateView(recyclerView);
    }

    /**
     * Sets filterDataValue as the start value of each named criterion on the field whose id is
     * controlName. Existing criteria are matched by propertyName. A criterion not yet present is
     * added as the event's own object, so every list that lacked it ends up holding the same
     * instance. isFirst marks the template list, which needs no redraw.
     */
    private void applyFilter(List<Field> subTemplateFields, String controlName, List<Criteria> criterias, String filterDataValue, boolean isFirst) {
        Field keeped = Linq.stream(subTemplateFields)
                .where(e -> e.control.id.equals(controlName))
                .select(e -> e)
                .firstOrNull();

        if (keeped != null) {
            for (final Criteria data : criterias) {
                Criteria criteria = Linq.stream(keeped.control.criterias)
                        .where(e -> e.propertyName.equals(data.propertyName))
                        .select(e -> e)
                        .firstOrNull();
                if (criteria != null) {
                    criteria.startValue = filterDataValue;
                } else {
                    data.startValue = filterDataValue;
                    keeped.control.criterias.add(data);
                }
                if (!isFirst) {
                    // Row lists only need a redraw, which is requested only when the adapter finds
                    // a row that is the given object.
                    int itemPos = adapter.indexOfField(keeped);
                    if (itemPos > -1) {
                        adapter.notifyItemChanged(itemPos, keeped);
                    }
                } else {
                    int index = subTemplateFields.indexOf(keeped);
                    if (index > -1) {
                        subTemplateFields.set(index, keeped);
                    }
                }
            }
        }
    }

    /**
     * An empty or null newValue is ignored. Otherwise value and text are both overwritten, so the
     * displayed text follows the new value.
     */
    private void setFieldValue(List<Field> subTemplateFields, String controlId, String newValue) {
        Field field = Linq.stream(subTemplateFields)
                .where(e -> e.control.id.equals(controlId))
                .select(e -> e).firstOrNull();
        if (null != field && field.control != null && !TextUtils.isEmpty(newValue)) {
            Log.e("newValue", newValue);
            field.control.value = newValue;
            field.control.text = newValue;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onLocalBroadcast(Intent intent) {
        super.onLocalBroadcast(intent);
        Type type = new TypeToken<ArrayList<Field>>() {
        }.getType();
        // The row comes back as a JSON array of Field under SubTemplateItemData.
        List<Field> datas = new Gson().fromJson(intent.getStringExtra("SubTemplateItemData"), type);
        int position = intent.getIntExtra("ComeToRowPosition", -1);
        // Missing flags default to an edit. Position defaults to -1, which is used directly as the
        // index to replace.
        boolean isEdit = intent.getBooleanExtra("isEdit", true);
        if (!isEdit) {
            // A new row goes to itemsData and to the adapter's list so that the two stay aligned.
            itemsData.add(datas);
            adapter.addItem(datas);
            if (adapter.getItemCount() == 0) {
                adapter.clearInternal(tabItems);
                stateView.showEmpty();
            } else {
                stateView.showContent();
            }
        } else {
            // An edit overwrites the same index in both lists, then redraws only that row.
            itemsData.set(position, datas);
            tabItems.set(position, datas);
            adapter.notifyItemChanged(position, datas);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // A fresh id is generated on each call and registered at once, before openItemEditor can
        // pass it on.
        localBroadcastId = "LOCAL_BROADCAST_QDMS_" + UUID.randomUUID().toString();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, new IntentFilter(localBroadcastId));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // servicePath is taken from the activity's tab in onViewReady.
            tabPosition = arguments.getInt("TabPosition");
            subTemplatePosition = arguments.getInt("TabSubTemplate");
            isReadonly = arguments.getBoolean("IsReadonly", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The save menu is offered only when the tab is editable.
        if (!isReadonly) {
            getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_save, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_template_1_fragment, container, false);
        // The root view's id is set to the tab position.
        v.setId(tabPosition);
        return v;
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherTabChangeDataEvent(OtherTabChangeDataEvent event) {
        Log.e("onReadBarcode", event.fieldName + " " + event.newValue);
        // The value is set on the template too, so rows added later start with it.
        setFieldValue(subTemplateFields, event.fieldName, event.newValue);
        if (adapter.getAdapterItemCount() > 0) {
            for (List<Field> data : adapter.items) {
                setFieldValue(data, event.fieldName, event.newValue);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherTabFilterDataEvent(OtherTabFilterDataEvent event) {
        // Filter events name the target tab, and only the fragment whose tabPosition equals it
        // applies them.
        if (event.filterEvent.whichTab.equals(tabPosition)) {
            applyFilter(subTemplateFields, event.filterEvent.controlId, event.filterEvent.criterias, event.filterDataValue, true);
            if (adapter.getAdapterItemCount() > 0) {
                for (List<Field> data : adapter.items) {
                    applyFilter(data, event.filterEvent.controlId, event.filterEvent.criterias, event.filterDataValue, false);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // on every start.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onFragmentCreated(Bundle bundle) {

    }

    @Override
    public void onViewReady(Bundle bundle) {
        // The fragment assumes its host is a DynamicActivity, and the cast fails for any other
        // host.
        activity = ((DynamicActivity) getActivity());
        if (activity != null) {
            // Group 0 of the tab's field groups becomes both the template for new rows and the
            // first list row. For groups [A, B, C], A is the template, and the list shows A with a
            // collapsed panel, then B and C.
            itemsData = activity.getFieldGroups(tabPosition, 0);
            servicePath = activity.getTab(tabPosition).servicePath;
        }
        else{
            itemsData = null;
            servicePath = "";
        }

        if (itemsData != null) {
            subTemplateFields = itemsData.get(0);
        }
        setupRecyclerView();
        setupAddButton();
        // The condition is always true, so the load and the isFirstLoad reset run on every view
        // setup.
        if (defaultPosition == 1) {
            activity.isFirstLoad = false;
            refreshItems(itemsData);
        }
    }

    @Override
    public void loadData() {

    }
}
