/*
 * Binds one form field to a combo-box row. The header shows the control's placeholder and the body
 * shows its text. The control's attribute decides whether the row is visible, whether it is
 * enabled and whether the header turns red. When neither the binder nor the attribute is
 * read-only, tapping the row opens DynamicActivity with the service path and the field serialized
 * to JSON, so the value is chosen on another screen. The barcode and map icons first post a
 * ComboBoxBarcodeEvent naming this row, tab and control, then start an activity for result through
 * the host fragment. tabPosition and localBroadcastId only leave the binder, in extras and events,
 * so the receiver can tell which row to update.
 */
package com.solrabex.qdmsv2.form.binder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.common.RequestCode;
import com.solrabex.qdmsv2.events.ComboBoxBarcodeEvent;
import com.solrabex.qdmsv2.selectablelist.FormTemplate2Fragment;
import com.solrabex.qdmsv2.selectablelist.FormTemplateFragment;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.ui.login.LoginQRCodeActivity;
import com.solrabex.qdmsv2.ui.webView.WebViewActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Binder for one combo box row of a form. The host is generic so clicks can start activities for
 * result from a FormTemplateFragment or FormTemplate2Fragment; any other host type only gets a
 * toast.
 */
public class FormComboBoxBinder<T> extends DataBinder<FormComboBoxBinder.ComboBoxViewHolder> {

    /**
     * Form tab index, replaced by the constructor's pos argument; it is sent as ComeToTabPosition
     * and inside every ComboBoxBarcodeEvent.
     */
    Integer tabPosition = -1;
    /**
     * Whole field list shared with the adapter and read by adapter position, so its order must
     * match the adapter's row order.
     */
    List<Field> items;
    String localBroadcastId;
    /**
     * Binder-wide flag that outranks the attribute: when true the description is disabled and no
     * click listener is installed.
     */
    boolean readOnly;
    /**
     * Only used in instanceof checks that pick which fragment starts the scanner or map activity
     * for result.
     */
    @SuppressLint("StaticFieldLeak")
    private final T host;

    public FormComboBoxBinder(Activity activity,
                              T host,
                              UltimateDifferentViewTypeAdapter adapter,
                              List<Field> items, Integer pos, String localBroadcastId,
                              boolean readOnly) {
        super(adapter);
        this.items = items;
        this.tabPosition = pos;
        this.localBroadcastId = localBroadcastId;
        this.readOnly = readOnly;
        this.host = host;

    }

    /**
     * Hides the row by setting its height to 0, so it keeps its adapter position. The description
     * is disabled when the attribute is read-only, and required fields get a red header.
     */
    private void applyAttribute(Attribute attrs, ComboBoxViewHolder viewHolder) {
        if (!attrs.visibility) {
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            params.height = 0;
            viewHolder.itemView.setLayoutParams(params);
        }
        viewHolder.descriptionView.setEnabled(!attrs.isReadonly);

        // Runs after the attribute-based setEnabled, so a read-only binder wins even when the
        // attribute marks the field editable.
        if (readOnly) viewHolder.descriptionView.setEnabled(false);
        if (attrs.isRequired)
            viewHolder.headerView.setTextColor(Color.RED);
    }

    @Override
    public void bindViewHolder(ComboBoxViewHolder holder, int position) {
        // The field is looked up by the holder's adapter position, not the position argument, so
        // items must be indexed exactly like the adapter's rows.
        final Field field = items.get(holder.getAdapterPosition());

        // Alternating stripes: even rows use form_row_bg_0 and odd rows use form_row_bg_1, so row
        // 3 gets bg_1.
        if (holder.getAdapterPosition() % 2 == 0)
            holder.itemPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        else
            holder.itemPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));

        holder.headerView.setText(field.control.placeholder());
        holder.descriptionView.setText(field.control.text);

        //attributes
        boolean isReadOnly = false;
        // With no attribute the row stays visible and enabled, and isReadOnly stays false, so
        // listeners are still installed.
        if (field.control.attribute != null) {
            applyAttribute(field.control.attribute, holder);
            isReadOnly = field.control.attribute.isReadonly;
        }

        // Listeners are set only when both flags are false; otherwise the row is display-only and
        // the map button keeps its inflated visibility.
        if (!readOnly) {
            if (!isReadOnly) {
                holder.itemPanel.setOnClickListener(v -> {
                    if (field != null && field.control != null && field.control.attribute != null) {
                        // Only service-backed fields open a picker; otherwise a tap on the row
                        // does nothing.
                        if (field.control.attribute.isServiceUsed) {

                            Intent intent = new Intent(v.getContext(), DynamicActivity.class);
                            // The URL is checked before any extras are built; a null or empty URL
                            // shows a toast and aborts the tap.
                            if (TextUtils.isEmpty(field.control.attribute.serviceMethodUrl)) {
                                Toast.makeText(v.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The attribute and the whole field travel as JSON, and the tab and
                            // row positions say where a chosen value belongs.
                            String attrsJson = new Gson().toJson(field.control.attribute);
                            String comeToField = new Gson().toJson(field);


                            intent.putExtra("ServicePath", field.control.attribute.serviceMethodUrl);
                            intent.putExtra("PageHeader", field.control.attribute.placeholder);
                            intent.putExtra("ComeToTabPosition", tabPosition);
                            intent.putExtra("ComeToRowPosition", holder.getAdapterPosition());
                            intent.putExtra("ComeToAttribute", attrsJson);
                            intent.putExtra("ComeToField", comeToField);
                            intent.putExtra("LocalBroadcastId", localBroadcastId);

                            // Started without a request code, so this screen never delivers an
                            // onActivityResult to the host.
                            v.getContext().startActivity(intent);
                        }
                    } else {
                        Toast.makeText(v.getContext(), "Kayıt bilgileri alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                    }
                });

                // Barcode Reader Click
                holder.barcodeButton.setOnClickListener(v -> {
                    // The scan starts only for service-backed fields that also have a barcode
                    // service URL; an empty URL shows a toast instead.
                    Attribute attributes = field.control.attribute;
                    if (attributes.isServiceUsed) {
                        if (!TextUtils.isEmpty(attributes.serviceMethodUrlForBarcode)) {
                            // Posted before the scanner starts, so a subscriber already knows
                            // which row, tab and control the BARCODE_REQUEST_CODE result belongs
                            // to.
                            EventBus.getDefault().post(new ComboBoxBarcodeEvent(holder.getAdapterPosition(), tabPosition, field.control.id));
                            Intent intent = new Intent(v.getContext(), LoginQRCodeActivity.class);
                            // Started through the fragment so the result reaches that fragment's
                            // onActivityResult; any other host type can only show a toast.
                            if (host instanceof FormTemplateFragment) {
                                FormTemplateFragment hostFragment = (FormTemplateFragment) host;
                                hostFragment.startActivityForResult(intent, RequestCode.BARCODE_REQUEST_CODE.getValue());
                            } else if (host instanceof FormTemplate2Fragment) {
                                FormTemplate2Fragment hostFragment = (FormTemplate2Fragment) host;
                                hostFragment.startActivityForResult(intent, RequestCode.BARCODE_REQUEST_CODE.getValue());
                            } else {
                                Toast.makeText(v.getContext(), "Barkod okuyucu açılamadı!\n Sistem Yöneticinize başvurun.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(v.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                        }
                    }

                });

                // Open map click
                Attribute attribute = field.control.attribute;
                // The map button appears only when urlForMap is non-empty; otherwise it is set to
                // GONE.
                if (attribute != null && !TextUtils.isEmpty(attribute.urlForMap)) {
                    holder.mapButton.setVisibility(View.VISIBLE);
                    holder.mapButton.setOnClickListener(v -> {
                        // The same event type marks the target row for a map selection, whose
                        // result comes back under WEB_VIEW_FOR_ASSET_SELECTED.
                        EventBus.getDefault().post(new ComboBoxBarcodeEvent(holder.getAdapterPosition(), tabPosition, field.control.id));
                        Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                        intent.putExtra("url", field.control.attribute.urlForMap);
                        intent.putExtra("isMap", true);
                        if (host instanceof FormTemplateFragment) {
                            FormTemplateFragment hostFragment = (FormTemplateFragment) host;
                            hostFragment.startActivityForResult(intent, RequestCode.WEB_VIEW_FOR_ASSET_SELECTED.getValue());
                        } else if (host instanceof FormTemplate2Fragment) {
                            FormTemplate2Fragment hostFragment = (FormTemplate2Fragment) host;
                            hostFragment.startActivityForResult(intent, RequestCode.WEB_VIEW_FOR_ASSET_SELECTED.getValue());
                        } else {
                            Toast.makeText(v.getContext(), "Harita Açılamadı!\n Sistem Yöneticinize başvurun.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    holder.mapButton.setVisibility(View.GONE);
                }

            }
        }
        // Each bind installs listeners and may shrink the row's height, and none of this is reset,
        // so holders are kept out of recycling.
        holder.setIsRecyclable(false);
    }

    @Override
    public ComboBoxViewHolder newViewHolder(ViewGroup parent) {
        // This layout holds the header, the description and the barcode and map icons that the
        // holder looks up.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_combo_box_with_barcode, parent, false);
        return new ComboBoxViewHolder(view);
    }

    static class ComboBoxViewHolder extends UltimateRecyclerviewViewHolder {
        TextView descriptionView;
        TextView headerView;
        LinearLayout itemPanel;
        ImageView barcodeButton;
        ImageView mapButton;

        public ComboBoxViewHolder(View itemView) {
            super(itemView);

            descriptionView = itemView.findViewById(R.id.TxtDescription);
            headerView = itemView.findViewById(R.id.TxtHeader);
            itemPanel = itemView.findViewById(R.id.PnlComboBoxWithBarcodeItem);
            barcodeButton = itemView.findViewById(R.id.ImgBarcodeReader);
            mapButton = itemView.findViewById(R.id.ImgMap);

            ImageView imageViewClear = itemView.findViewById(R.id.ImgSpinnerClear);
            ImageView imageViewRight = itemView.findViewById(R.id.ImgSpinnerRight);
        }
    }


    /**
     * The binder reports a single row to the multi-view-type adapter.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
