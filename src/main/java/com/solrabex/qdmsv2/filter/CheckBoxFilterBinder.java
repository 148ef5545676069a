/*
 * Renders one filter field as a labeled checkbox row inside a multi-view-type recycler adapter.
 * bindViewHolder reads the Field at the holder's adapter position, stripes the row background,
 * restores the checked state from the control's stored value and applies visibility and read-only
 * attributes. Toggling the box, either directly or by tapping anywhere on the row, posts a
 * CheckBoxEvent on the default EventBus with the new state, the bound position and the control id.
 */
package com.solrabex.qdmsv2.filter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.CheckBoxEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CheckBoxFilterBinder extends DataBinder<CheckBoxFilterBinder.CheckBoxViewHolder> {

	List<Field> fields;

	public CheckBoxFilterBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> fields) {
		super(adapter);
		this.fields = fields;
	}

	@Override
	public int getItemCount() {
		// The binder reports a single row, while bindViewHolder still picks its Field from fields
		// using the holder's adapter position.
		return 1;
	}

	@Override
	public CheckBoxViewHolder newViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_template_1_check_box, parent, false);
		return new CheckBoxViewHolder(view);
	}

	@Override
	public void bindViewHolder(final CheckBoxViewHolder holder, final int position) {
		final Field field = fields.get(holder.getAdapterPosition());

		// Even positions get form_row_bg_0 and odd ones form_row_bg_1; for example, position 3
		// gives 3 % 2 = 1, so the row uses bg_1.
		if (holder.getAdapterPosition() % 2 == 0) {
			holder.checkBoxItem.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
		} else {
			holder.checkBoxItem.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
		}

		// Holders are never recycled, so each one keeps the listeners and layout height set during
		// its own bind.
		holder.setIsRecyclable(false);
		holder.label.setText(field.control.placeholder());

		// An empty value leaves the box in its inflated state. Otherwise Boolean.valueOf accepts
		// "true" in any letter case and maps everything else, such as "1", to false.
		if (!TextUtils.isEmpty(field.control.value)){
			holder.checkBox.setChecked(Boolean.valueOf(field.control.value));
		}

		// The listener is attached after the stored value is applied, so restoring the state does
		// not post an event.
		holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			Log.e("checkboxChange", String.valueOf(isChecked));
			EventBus.getDefault().post(new CheckBoxEvent(isChecked, position, field.control.id));
		});

		// A tap anywhere on the row flips the box, which then fires the checked-change listener
		// above.
		holder.rootView.setOnClickListener(view ->{
			holder.checkBox.setChecked(!holder.checkBox.isChecked());
		});

		if (field.control.attribute != null) {
			applyAttribute(field.control.attribute, holder);
		}
	}

	private void applyAttribute(Attribute attribute, CheckBoxViewHolder holder) {
		// A hidden field collapses to zero height instead of being removed, so adapter positions
		// stay unchanged.
		if (!attribute.visibility) {
			ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
			params.height = 0;
			holder.itemView.setLayoutParams(params);
		}

		holder.label.setEnabled(!attribute.isReadonly);
	}

	static class CheckBoxViewHolder extends UltimateRecyclerviewViewHolder {
		View rootView;
		TextView label;
		CheckBox checkBox;
		LinearLayout checkBoxItem;

		public CheckBoxViewHolder(View view) {
			super(view);
			this.rootView = view;
			this.label = view.findViewById(R.id.TxtLabel);
			this.checkBox = view.findViewById(R.id.ChkBxItemSelected);
			this.checkBoxItem = view.findViewById(R.id.PnlCheckboxItem);
		}
	}
}
