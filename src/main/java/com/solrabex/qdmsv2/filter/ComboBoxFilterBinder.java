/*
 * Renders one lookup-style filter field as a striped row whose value is picked on a service-backed
 * list screen. bindViewHolder takes the Field at the holder's adapter position, shows its
 * placeholder and selected text, and applies attributes. It wires a row tap that opens
 * DynamicActivity with the field serialized as JSON, an operator dialog that rewrites every
 * criterion's operator, and a clear icon that empties the selection. Changes are announced with
 * CriteriaOperatorChangeEvent on the default EventBus, and Field objects in the shared list are
 * edited in place.
 */
package com.solrabex.qdmsv2.filter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.zbra.androidlinq.Linq;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.CriteriaOperatorChangeEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ComboBoxFilterBinder extends DataBinder<ComboBoxFilterBinder.ComboBoxViewHolder> {

	List<Field> fields;
	UltimateDifferentViewTypeAdapter adapter;
	/**
	 * Context used to build and color the operator dialog.
	 */
	private final Context context;
	/**
	 * Tab index, forwarded as the ComeToTabPosition extra; the constructor replaces the -1
	 * default.
	 */
	Integer tabPosition = -1;
	String localBroadcastId;

	public ComboBoxFilterBinder(Context context, UltimateDifferentViewTypeAdapter adapter, List<Field> fields, Integer tabPosition, String localBroadcastId) {
		super(adapter);
		this.fields = fields;
		this.adapter = adapter;
		this.tabPosition = tabPosition;
		this.localBroadcastId = localBroadcastId;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return 1;
	}

	@Override
	public ComboBoxViewHolder newViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_template_1_combo_box, parent, false);
		return new ComboBoxViewHolder(view);
	}

	static class ComboBoxViewHolder extends UltimateRecyclerviewViewHolder {
		TextView description;
		TextView header;
		LinearLayout comboBoxItem;
		LinearLayout operatorsPanel;
		ImageView clearButton;
		ImageView rightArrow;

		public ComboBoxViewHolder(View view) {
			super(view);
			this.description = view.findViewById(R.id.TxtDescription);
			this.header = view.findViewById(R.id.TxtHeader);
			this.comboBoxItem = view.findViewById(R.id.PnlComboBoxItem);
			this.operatorsPanel = view.findViewById(R.id.PnlOperators);
			this.clearButton = view.findViewById(R.id.ImgSpinnerClear);
			this.rightArrow = view.findViewById(R.id.ImgSpinnerRight);
		}
	}

	@Override
	public void bindViewHolder(ComboBoxViewHolder holder, int position) {
		// The holder's adapter position selects the Field and is also the row number sent to
		// DynamicActivity.
		final Field field = fields.get(holder.getAdapterPosition());
		// Even positions get form_row_bg_0 and odd ones form_row_bg_1; for example, position 4
		// gives bg_0.
		if (holder.getAdapterPosition() % 2 == 0) {
			holder.comboBoxItem.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
		} else {
			holder.comboBoxItem.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
		}

		holder.header.setText(field.control.placeholder());
		holder.description.setText(field.control.text);

		if (field.control.attribute != null) {
			applyAttribute(field.control.attribute, holder);
		}

		// This handler is attached regardless of isReadonly. Without an attribute it only shows a
		// toast, and when the field is not service-backed the tap is ignored.
		holder.comboBoxItem.setOnClickListener(view -> {
			if (field == null ||
					field.control == null ||
					field.control.attribute == null) {
				Toast.makeText(view.getContext(), "Kayıt bilgileri alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
				return;
			}

			if (!field.control.attribute.isServiceUsed) {
				return;
			}

			Intent i = new Intent(view.getContext(), DynamicActivity.class);
			// The selection screen receives the service URL, the page header, the tab and row
			// positions, and Gson JSON copies of both the attribute and the whole field.
			if (!TextUtils.isEmpty(field.control.attribute.serviceMethodUrl)) {
				Attribute goToAttribute = field.control.attribute;
				String _goToAttribute = new Gson().toJson(goToAttribute);
				String goToField = new Gson().toJson(field);
				i.putExtra("ServicePath", field.control.attribute.serviceMethodUrl);
				i.putExtra("PageHeader", field.control.attribute.placeholder);
				i.putExtra("ComeToTabPosition", tabPosition);
				i.putExtra("ComeToRowPosition", holder.getAdapterPosition());
				i.putExtra("ComeToAttribute", _goToAttribute);
				i.putExtra("ComeToField", goToField);
				i.putExtra("LocalBroadcastId", localBroadcastId);

				view.getContext().startActivity(i);
			} else {
				Toast.makeText(view.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
			}
		});

		if (field.control.operators != null) {
			// items mirrors operators by index. The entry whose id equals the first criterion's
			// operator is preselected: ids [2, 3] with operator 3 preselect index 1. The code
			// assumes criterias has at least one entry, and defaultItem stays -1 when no id
			// matches.
			final String[] items = new String[field.control.operators.size()];
			int defaultItem = -1;
			for (int i = 0; i < field.control.operators.size(); i++) {
				Operator o = field.control.operators.get(i);
				items[i] = o.name;
				if (o.id == field.control.criterias.get(0).operator) {
					defaultItem = i;
				}
			}

			final int finalDefaultItem = defaultItem;
			holder.operatorsPanel.setOnClickListener(v -> new MaterialDialog.Builder(context)
					.title(R.string.select_operator)
					.titleColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
					.items(items)
					.itemsCallbackSingleChoice(finalDefaultItem, (materialDialog, view, i, charSequence) -> {
						// The dialog hands back only the label, so changeOperator looks the
						// operator up again by name.
						changeOperator(field, (String) charSequence, position);
						return true; // allow selection
					})
					.positiveText(R.string.tamam)
					.choiceWidgetColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)))
					.positiveColor(ContextCompat.getColor(context, R.color.colorSecondaryDark))
					.show());
		}

		// A non-empty description means a value is selected, so the arrow is hidden and the clear
		// icon is shown.
		if (!TextUtils.isEmpty(holder.description.getText())){
			holder.rightArrow.setVisibility(View.GONE);
			holder.clearButton.setVisibility(View.VISIBLE);
			holder.clearButton.setOnClickListener(view ->{
				// Clearing resets text and value to the empty string resource and blanks every
				// non-empty startValue and endValue of each criterion.
				field.control.text = holder.getContext().getString(R.string.empty);
				field.control.value = holder.getContext().getString(R.string.empty);
				if (field.control.criterias != null && field.control.criterias.size() > 0) {
					for (Criteria criteria : field.control.criterias) {
						if (criteria.startValue != null && !TextUtils.isEmpty(criteria.startValue)) {
							criteria.startValue = holder.getContext().getString(R.string.empty);
						}
						if (criteria.endValue != null && !TextUtils.isEmpty(criteria.endValue)) {
							criteria.endValue = holder.getContext().getString(R.string.empty);
						}
					}
				}
				EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field, position));
				// Rebinding all rows redraws this one with an empty description, which brings the
				// arrow back and hides the clear icon.
				adapter.notifyDataSetChanged();
			});
		} else {
			holder.rightArrow.setVisibility(View.VISIBLE);
			holder.clearButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the first operator whose name equals the chosen label, so duplicate names resolve to
	 * the earliest one. Its id is then set on every criterion. If no name matches, the criteria
	 * stay untouched and no event is posted.
	 */
	private void changeOperator(Field field, final String operatorName, final int position) {
		Operator targetOperator = Linq.stream(field.control.operators)
				.where(w -> w.name.equals(operatorName))
				.select(IdentityOperatorSelector.INSTANCE)
				.firstOrNull();

		if (targetOperator != null) {
			for (Criteria criteria : field.control.criterias) {
				criteria.operator = targetOperator.id;
			}
			EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field, position));
		}

	}

	private void applyAttribute(Attribute attribute, ComboBoxViewHolder holder) {
		// A hidden field collapses to zero height instead of being removed, so adapter positions
		// stay unchanged.
		if (!attribute.visibility) {
			ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
			params.height = 0;
			holder.itemView.setLayoutParams(params);
		}

		holder.description.setEnabled(!attribute.isReadonly);
	}
}
