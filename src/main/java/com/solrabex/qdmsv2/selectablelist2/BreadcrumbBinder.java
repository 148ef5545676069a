/*
 * Renders a single row of tappable breadcrumb items inside a horizontal scroll view, and uses taps
 * on those items to unwind the host activity's fragment stack. bindViewHolder picks the field list
 * for the holder's adapter position, clears the row and hands each field to addBreadcrumb.
 * addBreadcrumb inflates one item per field and wires its icon and panel click handlers. Those
 * handlers edit the support FragmentManager of the shared DynamicActivity and may hide its
 * dynamicFrameLayout. They depend on nested lists having been added to that frame with their
 * service path as tag.
 */
package com.solrabex.qdmsv2.selectablelist2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.selectablelist.SelectableListFragment;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Control;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

/**
 * Supplies exactly one adapter item, and that item holds the whole breadcrumb trail.
 */
public class BreadcrumbBinder extends DataBinder<BreadcrumbBinder.BreadcrumbViewHolder> {
    /**
     * Field lists indexed by adapter position; each inner list becomes the crumbs of one row.
     */
    List<List<Field>> rows;
    /**
     * Host activity whose fragment manager and dynamicFrameLayout the click handlers change.
     */
    DynamicActivity activity;

    /**
     * Of these arguments, only the row list and the activity are stored.
     */
    public BreadcrumbBinder(UltimateDifferentViewTypeAdapter adapter, List<List<Field>> rows, String currentViewName, Field breadcrumb, int viewType, int id, String header, DynamicActivity activity) {
        super(adapter);
        this.rows = rows;
        this.activity = activity;
    }

    /**
     * Adds one inflated crumb to the holder's container for a field that has a control; a null
     * field or control adds nothing. The control's text, icon URL and service method URL are read
     * once here and captured by both click handlers.
     */
    private void addBreadcrumb(BreadcrumbViewHolder viewHolder, Field breadcrumb) {
        if (breadcrumb != null && breadcrumb.control != null) {
            Control breadcrumbControl = breadcrumb.control;
            String text = breadcrumbControl.text;
            String fileUrl = breadcrumbControl.attribute.fileUrl;
            String serviceMethodUrl = breadcrumbControl.attribute.serviceMethodUrl;

            LayoutInflater inflater = (LayoutInflater) viewHolder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View breadcrumbView = inflater.inflate(R.layout.selectable_list_template_1_breadcrumb_item, viewHolder.container, false);

            TextView breadcrumbTextView = breadcrumbView.findViewById(R.id.TxtBreadcrumbText);
            // String.valueOf shows a null text as the word null rather than leaving the view
            // blank.
            breadcrumbTextView.setText(String.valueOf(text));

            ImageView breadcrumbIcon = breadcrumbView.findViewById(R.id.ImgBreadcrumbIcon);
            // The icon is loaded and made clickable only when the view exists and the control
            // gives a file URL; otherwise it is hidden.
            if (breadcrumbIcon != null && !TextUtils.isEmpty(fileUrl)) {
                ProgressHelper.with(viewHolder.getContext()).loadImage(fileUrl, breadcrumbIcon, ContextCompat.getDrawable(viewHolder.getContext(), R.drawable.ic_error));
                breadcrumbIcon.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(serviceMethodUrl)) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();

                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        List<Fragment> fragments = fragmentManager.getFragments();
                        // Starting at 1 keeps the first fragment the manager lists and removes all
                        // the others, e.g. [root, A, B] loses A and B.
                        for (int index = 1; index < fragments.size(); index++) {
                            transaction.remove(fragments.get(index));
                        }
                        // Hiding the frame along with the removal returns the screen to the base
                        // list.
                        activity.findViewById(R.id.dynamicFrameLayout).setVisibility(View.GONE);
                        transaction.commit();
                    } else {
                        // Without a service URL nothing changes and a long toast asks the user to
                        // retry.
                        Toast.makeText(v.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                breadcrumbIcon.setVisibility(View.GONE);
            }

            // Tapping the crumb body returns to the list tagged with this crumb's service URL, or
            // to the base list when no such fragment exists.
            breadcrumbView.findViewById(R.id.PnlBreadcrumbItem).setOnClickListener(v -> {
                if (!TextUtils.isEmpty(serviceMethodUrl)) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();

                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);

                    // popBackStack with flag 0 pops the entries above the one named by the URL and
                    // keeps that entry. It is asynchronous, so the fragment list read below still
                    // reflects the state before the pop.
                    fragmentManager.popBackStack(serviceMethodUrl, 0);
                    // Nested lists are added with their service path as tag, so this finds the
                    // crumb's own list if it is still attached; findFragmentByTag gives null
                    // otherwise.
                    SelectableListFragment breadcrumbTabFragment = (SelectableListFragment) fragmentManager.findFragmentByTag(serviceMethodUrl);

                    // indexOf yields -1 for a fragment that is not in the list, which selects the
                    // fallback branch.
                    int indexOfCurrentFragment = fragmentManager.getFragments().indexOf(breadcrumbTabFragment);

                    if (indexOfCurrentFragment > -1) {
                        // Example: fragments [root, A, B, C] with A found at index 1 removes B and
                        // C. The list size stays fixed during the loop because removals are only
                        // queued until commit.
                        for (int index = indexOfCurrentFragment + 1; index < fragmentManager.getFragments().size(); index++) {
                            transaction.remove(fragmentManager.getFragments().get(index));
                        }
                    } else {
                        // Same reset as the icon tap: everything after the first fragment goes and
                        // the frame is hidden.
                        for (int index = 1; index < fragmentManager.getFragments().size(); index++) {
                            transaction.remove(fragmentManager.getFragments().get(index));
                        }
                        activity.findViewById(R.id.dynamicFrameLayout).setVisibility(View.GONE);
                    }
                    transaction.commit();
                } else {
                    Toast.makeText(v.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                }
            });

            // Crumbs are appended, so they appear in the order of the field list.
            viewHolder.container.addView(breadcrumbView);
        }
    }

    @Override
    public void bindViewHolder(BreadcrumbViewHolder holder, int position) {
        // The row is chosen by the holder's adapter position, not by the position argument.
        List<Field> fields = rows.get(holder.getAdapterPosition());

        // Remove previous bindings
        holder.container.removeAllViewsInLayout();

        // Each field adds at most one crumb; fields without a control are skipped inside
        // addBreadcrumb.
        for (Field field : fields) {
            addBreadcrumb(holder, field);
        }

        // Focus right of scroll view
        holder.scrollView.postDelayed(() ->
        {
            try {
                // The 100 ms delay lets the new crumbs be laid out so the child's width is known;
                // scrolling by that width lands at the right end, showing the last crumb. Any
                // exception, such as the one caused by a missing child returning null, is ignored.
                if (holder.scrollView.getChildAt(0).getWidth() > 0)
                    holder.scrollView.smoothScrollBy(holder.scrollView.getChildAt(0).getWidth(), 0);
            } catch (Exception ex) {
            }
        }, 100L);
    }

    @Override
    public BreadcrumbViewHolder newViewHolder(ViewGroup parent) {
        // The inflated layout must contain ScrollBreadcrumbs and PnlBreadcrumbs, which the holder
        // looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_list_template_1_breadcrumb, parent, false);
        return new BreadcrumbViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The whole trail counts as one adapter item.
        return 1;
    }

    /**
     * Caches the scroll view and the linear container that addBreadcrumb fills.
     */
    static class BreadcrumbViewHolder extends UltimateRecyclerviewViewHolder {
        HorizontalScrollView scrollView;
        LinearLayout container;

        public BreadcrumbViewHolder(View itemView) {
            super(itemView);
            scrollView = itemView.findViewById(R.id.ScrollBreadcrumbs);
            container = itemView.findViewById(R.id.PnlBreadcrumbs);
        }
    }
}
