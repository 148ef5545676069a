/*
 * Feeds an expandable list from two structures. The ordered header list sets how many groups there
 * are and their order, and the map turns each header into its child entries, so every child lookup
 * goes from group position to header to map. Rows are the platform's plain text layouts, reused
 * when the list hands one back.
 */
package com.solrabex.qdmsv2.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrabex.qdmsv2.restApi.models.menu.GetMenuResultItem;

import java.util.HashMap;
import java.util.List;

/**
 * The dashboard menu: one group per section header, holding that section's menu entries.
 */
public class DashboardMenuAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> sectionHeaders;
    /**
     * Keys are the header strings themselves; getChild needs an entry for any header it is asked
     * about.
     */
    private final HashMap<String, List<GetMenuResultItem>> sectionItems;

    public DashboardMenuAdapter(Context context, List<String> sectionHeaders, HashMap<String, List<GetMenuResultItem>> sectionItems) {
        this.context = context;
        this.sectionHeaders = sectionHeaders;
        this.sectionItems = sectionItems;
    }

    @Override
    public int getGroupCount() {
        return sectionHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no map entry gives zero children, so it shows as an empty group.
        List<GetMenuResultItem> items = sectionItems.get(sectionHeaders.get(groupPosition));
        return items == null ? 0 : items.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return sectionHeaders.get(groupPosition);
    }

    @Override
    public GetMenuResultItem getChild(int groupPosition, int childPosition) {
        return sectionItems.get(sectionHeaders.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; a child id is unique only within its group, and hasStableIds
        // false tells the list not to rely on them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, which holds because both layouts used here
        // have a TextView as their root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(getGroup(groupPosition));
        // Bold is set on every bind, because a recycled view may not have been styled yet.
        view.setTypeface(null, Typeface.BOLD);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        GetMenuResultItem item = getChild(groupPosition, childPosition);
        // The entry's header is shown when it is non-empty; otherwise its description is shown.
        view.setText(!TextUtils.isEmpty(item.header) ? item.header : item.description);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
