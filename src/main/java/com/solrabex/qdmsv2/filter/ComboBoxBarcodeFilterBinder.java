/*
 * Renders one lookup-style filter field whose value is picked from a service-backed list screen or
 * read from a barcode. bindViewHolder takes the Field at the holder's adapter position, shows its
 * placeholder and selected text, and applies attributes. Unless the field is read-only, it then
 * wires four actions: the row opens DynamicActivity with the field serialized as JSON; the barcode
 * icon posts a ComboBoxBarcodeEvent and launches the scanner for a result through the owning
 * fragment; the operators panel offers a single-choice dialog that rewrites every criterion's
 * operator; and the clear icon empties the selection. Criteria changes are announced with
 * CriteriaOperatorChangeEvent, and Field objects in the shared list are edited in place.
 */
package com.solrabex.qdmsv2.filter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import com.solrabex.qdmsv2.common.RequestCode;
import com.solrabex.qdmsv2.events.ComboBoxBarcodeEvent;
import com.solrabex.qdmsv2.events.CriteriaOperatorChangeEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;
import com.solrabex.qdmsv2.selectablelist.FilterTemplate1Fragment;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.ui.login.LoginQRCodeActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ComboBoxBarcodeFilterBinder extends DataBinder<ComboBoxBarcodeFilterBinder.ComboBoxBarcodeViewHolder> {

	List<Field> fields;
	UltimateDifferentViewTypeAdapter adapter;
	/**
	 * Tab index, forwarded as the ComeToTabPosition extra and inside ComboBoxBarcodeEvent; the
	 * constructor replaces the -1 default.
	 */
	Integer tabPosition = -1;
	/**
	 * Passed through unchanged to DynamicActivity as the LocalBroadcastId extra.
	 */
	String localBroadcastId;
	/**
	 * The fragment that owns this binder's adapter; barcode results are delivered to it.
	 */
	private FilterTemplate1Fragment fragment;
	/**
	 * Context used to build and color the operator dialog.
	 */
	Activity activity;

	public ComboBoxBarcodeFilterBinder(Activity activity, FilterTemplate1Fragment fragment, UltimateDifferentViewTypeAdapter adapter, List<Field> fields, Integer tabPosition, String localBroadcastId) {
		super(adapter);
		this.fields = fields;
		this.adapter = adapter;
		this.tabPosition = tabPosition;
		this.localBroadcastId = localBroadcastId;
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public int getItemCount() {
		return 1;
	}

	@Override
	public ComboBoxBarcodeFilterBinder.ComboBoxBarcodeViewHolder newViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_template_1_combo_box_with_barcode, parent, false);
		return new ComboBoxBarcodeFilterBinder.ComboBoxBarcodeViewHolder(view);
	}

	static class ComboBoxBarcodeViewHolder extends UltimateRecyclerviewViewHolder {
		TextView description;
		TextView header;
		LinearLayout comboBoxWithBarcodeItem;
		LinearLayout operatorsPanel;
		ImageView barcodeButton;
		ImageView clearButton;
		ImageView rightArrow;

		public ComboBoxBarcodeViewHolder(View view) {
			super(view);
			this.description = view.findViewById(R.id.TxtDescription);
			this.header = view.findViewById(R.id.TxtHeader);
			this.comboBoxWithBarcodeItem = view.findViewById(R.id.PnlComboBoxWithBarcodeItem);
			this.operatorsPanel = view.findViewById(R.id.PnlOperators);
			this.barcodeButton = view.findViewById(R.id.ImgBarcodeReader);
			this.clearButton = view.findViewById(R.id.ImgSpinnerClear);
			this.rightArrow = view.findViewById(R.id.ImgSpinnerRight);
		}
	}

	@Override
	public void bindViewHolder(ComboBoxBarcodeFilterBinder.ComboBoxBarcodeViewHolder holder, int position) {
		// The holder's adapter position selects the Field and is also the row number sent in
		// intents and barcode events.
		final Field field = fields.get(holder.getAdapterPosition());

		holder.header.setText(field.control.placeholder());
		holder.description.setText(field.control.text);

		// A read-only field gets no click handlers at all, and its clear and arrow icons keep
		// their inflated visibility.
		boolean isReadonly = false;
		if (field.control.attribute != null) {
			applyAttribute(field.control.attribute, holder);
			isReadonly = field.control.attribute.isReadonly;
		}

		if (!isReadonly) {

			holder.comboBoxWithBarcodeItem.setOnClickListener(view -> {
				// This branch is reached when the field has no attribute. It shows a toast and
				// opens nothing.
				if (field == null ||
						field.control == null ||
						field.control.attribute == null) {
					Toast.makeText(view.getContext(), "Kayıt bilgileri alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
					return;
				}

				// When the field is not backed by a service, taps on the row are ignored.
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

			holder.barcodeButton.setOnClickListener(view -> {
				// Scanning starts only for a service-backed field with a barcode service URL.
				// Without an attribute, or with isServiceUsed false, the tap is silently ignored.
				if (field.control.attribute != null && field.control.attribute.isServiceUsed) {
					if (!TextUtils.isEmpty(field.control.attribute.serviceMethodUrlForBarcode)) {
						// The event is posted before the scanner starts and carries the row, the
						// tab and the control id.
						EventBus.getDefault().post(new ComboBoxBarcodeEvent(holder.getAdapterPosition(), tabPosition, field.control.id));
						Intent intent = new Intent(fragment.getActivity(), LoginQRCodeActivity.class);
						// Starting through the fragment sends the result, tagged with
						// BARCODE_REQUEST_CODE, back to that fragment.
						fragment.startActivityForResult(intent, RequestCode.BARCODE_REQUEST_CODE.getValue());
					} else {
						Toast.makeText(fragment.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
					}
				}
			});


			if (field.control.operators != null) {
				// items mirrors operators by index, so a dialog choice index matches an operator.
				// The entry whose id equals the first criterion's operator is preselected: ids [1,
				// 5, 7] with operator 5 preselect index 1. The code assumes criterias has at least
				// one entry, and defaultItem stays -1 when no id matches.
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
				holder.operatorsPanel.setOnClickListener(v -> new MaterialDialog.Builder(activity)
						.title(R.string.select_operator)
						.titleColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
						.items(items)
						.itemsCallbackSingleChoice(finalDefaultItem, (materialDialog, view, i, charSequence) -> {
							// The dialog hands back only the label, so changeOperator looks the
							// operator up again by name.
							changeOperator(field, (String) charSequence, position);
							return true; // allow selection
						})
						.positiveText(R.string.tamam)
						.choiceWidgetColor(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)))
						.positiveColor(ContextCompat.getColor(activity, R.color.colorSecondaryDark))
						.show());
			}

			// A non-empty description means a value is selected, so the arrow is hidden and the
			// clear icon is shown.
			if (!TextUtils.isEmpty(holder.description.getText())) {
				holder.rightArrow.setVisibility(View.GONE);
				holder.clearButton.setVisibility(View.VISIBLE);
				holder.clearButton.setOnClickListener(view -> {
					// Clearing resets text and value to the empty string resource and blanks every
					// non-empty startValue.
					field.control.text = holder.getContext().getString(R.string.empty);
					field.control.value = holder.getContext().getString(R.string.empty);
					if (field.control.criterias != null && field.control.criterias.size() > 0) {
						for (Criteria criteria : field.control.criterias) {
							if (criteria.startValue != null && !TextUtils.isEmpty(criteria.startValue)) {
								criteria.startValue = holder.getContext().getString(R.string.empty);
							}
						}
					}

					EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field, position));
					// Rebinding all rows redraws this one with an empty description, which brings
					// the arrow back and hides the clear icon.
					adapter.notifyDataSetChanged();
				});
			} else {
				holder.rightArrow.setVisibility(View.VISIBLE);
				holder.clearButton.setVisibility(View.GONE);
			}
		}
		holder.setIsRecyclable(false);
	}

	/**
	 * Picks the first operator whose name equals the chosen label, so duplicate names resolve to
	 * the earliest one. Its id is then set on every criterion. If no name matches, the criteria
	 * are left untouched and no event is posted.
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

	private void applyAttribute(Attribute attribute, ComboBoxBarcodeFilterBinder.ComboBoxBarcodeViewHolder holder) {
		// A hidden field collapses to zero height, so it keeps its adapter slot.
		if (!attribute.visibility) {
			ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
			params.height = 0;
			holder.itemView.setLayoutParams(params);
		}

		holder.description.setEnabled(!attribute.isReadonly);

		// A required field is marked only by a red header.
		if (attribute.isRequired){
			holder.header.setTextColor(Color.RED);
		}
	}
}
