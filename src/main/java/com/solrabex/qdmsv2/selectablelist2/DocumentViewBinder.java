/*
 * Binds one tappable document row from a list of fields keyed by control id. ContentId, Content
 * and SubContent fill text views, ContentIcon supplies an image URL, and ServicePath decides what
 * a tap does. bindViewHolder looks up each id with a first-match query, and bindText applies text,
 * visibility and colour. A ServicePath marked as a document starts a new DynamicActivity. Any
 * other non-empty path adds a nested SelectableListFragment to the host's dynamicFrameLayout,
 * passing the binder's constructor values and the selected breadcrumb field as JSON.
 */
package com.solrabex.qdmsv2.selectablelist2;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.selectablelist.IdentityFieldSelector;
import com.solrabex.qdmsv2.selectablelist.SelectableListFragment;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

/**
 * Contributes one adapter item whose content is a single document row.
 */
public class DocumentViewBinder extends DataBinder<DocumentViewBinder.DocumentViewHolder> {
    /**
     * Field lists indexed by adapter position.
     */
    private final List<List<Field>> rows;
    private final int typeId;
    private final String requestTag;
    private final DynamicActivity activity;
    private final String parentKey;
    /**
     * Breadcrumb field serialized into each nested list; when it is null, the nested list gets
     * null JSON arguments.
     */
    private final Field selectedField;
    private final int tabIndex;

    /**
     * Arguments are stored under different names: currentViewName becomes parentKey, breadcrumb
     * becomes selectedField, viewType becomes tabIndex, id becomes typeId and header becomes
     * requestTag.
     */
    public DocumentViewBinder(UltimateDifferentViewTypeAdapter adapter, List<List<Field>> rows, String currentViewName, Field breadcrumb, int viewType, int id, String header, DynamicActivity activity) {
        super(adapter);
        this.rows = rows;
        this.parentKey = currentViewName;
        this.selectedField = breadcrumb;
        this.tabIndex = viewType;
        this.typeId = id;
        this.requestTag = header;
        this.activity = activity;
    }

    /**
     * Shows the text of the first field whose control id matches. The view is hidden when no field
     * matches, the text is empty or the field's attribute marks it invisible. A text colour must
     * be a string Color.parseColor accepts, which throws IllegalArgumentException otherwise.
     */
    private void bindText(List<Field> documentFields, TextView textView, String controlId) {
        Field field = Linq.stream(documentFields).where(element -> element.control.id.equals(controlId))
                .select(element -> element).firstOrNull();
        // A recycled holder may have hidden the view for an earlier row.
        textView.setVisibility(View.VISIBLE);
        if (field != null) {
            if (!TextUtils.isEmpty(field.control.text))
                textView.setText(field.control.text);
            else
                textView.setVisibility(View.GONE);

            if (field.attribute != null) {
                // A hidden attribute wins even when text was set above.
                if (!field.attribute.visibility) textView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(field.attribute.textColor))
                    textView.setTextColor(Color.parseColor(field.attribute.textColor));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewHolder(DocumentViewHolder holder, int position) {
        // The holder's adapter position selects the row and also drives the alternating background
        // below.
        List<Field> documentFields = rows.get(holder.getAdapterPosition());

        // Even positions get form_row_bg_0 and odd ones form_row_bg_1, e.g. rows 0, 1, 2 get bg_0,
        // bg_1, bg_0.
        if (holder.getAdapterPosition() % 2 == 0) {
            holder.rootPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.rootPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
        }

        bindText(documentFields, holder.contentIdView, "ContentId");
        bindText(documentFields, holder.contentView, "Content");
        bindText(documentFields, holder.subContentView, "SubContent");

        // Only the first ServicePath field counts.
        Field servicePath = Linq.stream(documentFields).where(element -> element.control.id.equals("ServicePath"))
                .select(IdentityFieldSelector.INSTANCE).firstOrNull();

        // Without a non-empty ServicePath text, the row's click listener is cleared.
        if (servicePath != null && !TextUtils.isEmpty(servicePath.control.text)) {
            // A document path opens a full activity and hides the sub-content panel; any other
            // path opens a nested list in place.
            if (servicePath.control.attribute != null && servicePath.control.attribute.isDocument) {
                holder.subContentPanel.setVisibility(View.GONE);
                holder.itemPanel.setOnClickListener(view -> {
                    Intent goToDynamicActivity = new Intent(activity, DynamicActivity.class);

                    // The new activity receives the path text, a page header (the control value,
                    // or the app name when that is empty) and the read-only flag.
                    goToDynamicActivity.putExtra("ServicePath", servicePath.control.text);
                    goToDynamicActivity.putExtra("PageHeader", !TextUtils.isEmpty(servicePath.control.value) ? servicePath.control.value : activity.getResources().getString(R.string.app_name));

                    Attribute attribute = servicePath.control.attribute;

                    if (attribute != null) {
                        goToDynamicActivity.putExtra("IsReadonly", attribute.isReadonly);
                    }

                    activity.startActivity(goToDynamicActivity);
                });
            } else {
                holder.subContentPanel.setVisibility(View.VISIBLE);
                holder.itemPanel.setOnClickListener(view -> {
                    // Both stay null when no breadcrumb field was given.
                    String breadcrumbJson = null;
                    String attributeJson = null;

                    if (selectedField != null) {
                        attributeJson = new Gson().toJson(selectedField.control.attribute);
                        breadcrumbJson = new Gson().toJson(selectedField);
                    }

                    activity.findViewById(R.id.dynamicFrameLayout).setVisibility(View.VISIBLE);

                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);

                    if (activity.findViewById(R.id.dynamicFrameLayout).getVisibility() == View.GONE) {
                        activity.findViewById(R.id.dynamicFrameLayout).setVisibility(View.VISIBLE);
                    }

                    // newInstance receives the constructor's id, the path text, viewType, the two
                    // JSON strings, currentViewName, header, true and null. The fragment is tagged
                    // with the path text, which is the tag the breadcrumb click looks up.
                    transaction.add(R.id.dynamicFrameLayout, SelectableListFragment.newInstance(typeId, servicePath.control.text, tabIndex, breadcrumbJson, attributeJson, parentKey, requestTag, true, null), servicePath.control.text);
                    transaction.commit();
                });
            }
        } else {
            holder.itemPanel.setOnClickListener(null);
        }

        Field contentIcon = Linq.stream(documentFields).where(element -> element.control.id.equals("ContentIcon"))
                .select(IdentityFieldSelector.INSTANCE).firstOrNull();

        // An icon shows only for a ContentIcon control with non-empty text, which is used as an
        // image URL; the ic_error drawable is passed to the loader along with it.
        if (contentIcon == null || contentIcon.control == null || TextUtils.isEmpty(contentIcon.control.text)) {
            holder.contentIconView.setVisibility(View.GONE);
        } else {
            // Visibility is set again because a recycled holder may have hidden the icon for an
            // earlier row.
            holder.contentIconView.setVisibility(View.VISIBLE);
            ProgressHelper.with(holder.getContext()).loadImage(contentIcon.control.text, holder.contentIconView, ContextCompat.getDrawable(holder.getContext(), R.drawable.ic_error));
        }
    }

    @Override
    public int getItemCount() {
        // Each binder instance counts as one adapter item.
        return 1;
    }

    @Override
    public DocumentViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_list_template_1_document_view_item, parent, false);
        return new DocumentViewHolder(view);
    }

    /**
     * Caches the views bindViewHolder fills: three text views, the icon, the sub-content and click
     * panels, and the root panel whose background alternates.
     */
    static class DocumentViewHolder extends UltimateRecyclerviewViewHolder {
        TextView contentIdView;
        TextView contentView;
        TextView subContentView;
        ImageView contentIconView;
        LinearLayout subContentPanel;
        LinearLayout itemPanel;
        RelativeLayout rootPanel;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            contentIdView = itemView.findViewById(R.id.TxtContentId);
            contentView = itemView.findViewById(R.id.TxtContent);
            subContentView = itemView.findViewById(R.id.TxtSubContent);
            contentIconView = itemView.findViewById(R.id.ImgContentIcon);
            ImageView subListIconView = itemView.findViewById(R.id.ImgSubListIcon);
            itemPanel = itemView.findViewById(R.id.PnlItem);
            rootPanel = itemView.findViewById(R.id.PnlDocumentViewItem);
            subContentPanel = itemView.findViewById(R.id.PnlClickSubContent);
        }
    }
}
