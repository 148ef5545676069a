/*
 * Binds one editable text-box row of a dynamic form. bindViewHolder fetches the Field at the
 * holder's adapter position, shows placeholder and value, and applies the attribute's visibility,
 * enabled state, required colour and input mask. For editable rows it attaches a
 * DebouncedTextWatcher that writes typed text back into the field and posts a TextBoxEvent. A row
 * whose attribute carries a file URL and name becomes a tap target posting a ClickItemEvent
 * instead. The binder-wide readOnly flag overrides each field's own isReadonly.
 */
package com.solrabex.qdmsv2.form.binder;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.common.ValidationType;
import com.solrabex.qdmsv2.events.ClickItemEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TextBoxBinder extends DataBinder<TextBoxBinder.TextBoxViewHolder> {
    List<Field> fields;
    /**
     * When true, every row is treated as read-only regardless of the field attribute.
     */
    boolean readOnly;
    public TextBoxBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> fields, boolean readonly) {
        super(adapter);
        this.fields= fields;
        this.readOnly = readonly;
    }

    static class TextBoxViewHolder extends UltimateRecyclerviewViewHolder {
        TextView valueText;
        TextView headerText;
        LinearLayout rowPanel;

        public TextBoxViewHolder(View itemView) {
            super(itemView);

            valueText = itemView.findViewById(R.id.TxtEditable);
            headerText = itemView.findViewById(R.id.TxtHeader);
            rowPanel = itemView.findViewById(R.id.PnlTextboxItem);
        }
    }

    @Override
    public void bindViewHolder(TextBoxViewHolder holder, int position) {

        // Any exception while binding is caught: the header shows a fixed marker text, the error
        // is logged and binding returns normally.
        try {
            Field field = fields.get(holder.getAdapterPosition());

            // to change backgroundColor
            if(holder.getAdapterPosition() % 2 == 0){
                holder.rowPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
            } else {
                holder.rowPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
            }

            holder.setIsRecyclable(false);
            holder.headerText.setText(field.control.placeholder());
            // On a first bind the watcher isn't attached yet, so this setText triggers no
            // write-back.
            holder.valueText.setText(field.control.value);
            // Effective read-only state: the attribute's isReadonly first, then forced true by the
            // binder flag, e.g. attribute false with binder readOnly true gives read-only.
            boolean isReadonly=false;
            //attribute kontrolü
            if (field.control.attribute != null) {
                applyAttributes(field.control.attribute, holder);
                isReadonly = field.control.attribute.isReadonly;
            }

            if (this.readOnly){
                isReadonly = true;
            }
            // control change works for editable items
            if(!isReadonly){
                // The watcher keeps this field and the bind-time position, which
                // DelayedTextChangeTask later uses to store the value and build the event.
                holder.valueText.addTextChangedListener(new DebouncedTextWatcher(this, field, position));
                holder.valueText.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_NEXT) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {

                        }, 500);
                    }
                    // Returning false leaves the search, done or next action to the default editor
                    // handling.
                    return false;
                });
            }


            //attribute kontrolü
            if(field.control.attribute != null && !TextUtils.isEmpty(field.control.attribute.fileUrl) && !TextUtils.isEmpty(field.control.attribute.fileName)) {
                // Re-enabled here because applyAttributes may have disabled it; with focus off, a
                // tap fires the click listener instead of opening the keyboard.
                holder.valueText.setEnabled(true);
                holder.valueText.setFocusable(false);
                holder.valueText.setClickable(true);
                holder.valueText.setOnClickListener(v -> EventBus.getDefault().post(new ClickItemEvent(position)));
            }
            //end of attribute kontrolü
        } catch (Exception ex) {
            holder.headerText.setText("HATALIII");
            Log.e("TextboxBinder", ex.getMessage());
            ex.printStackTrace();
        }
    }
    /**
     * Visibility, enabled state and required colour are applied unconditionally; the input type
     * changes only when a mask is set.
     */
    private void applyAttributes(Attribute attribute, TextBoxViewHolder holder) {
        //applying attribute.visibility
        if(!attribute.visibility){
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
        //end of applying attribute.visibility

        //applying attribute.isReadonly
        holder.valueText.setEnabled(!attribute.isReadonly);
        // Binder-wide read-only wins over the enabled state set just above.
        if (this.readOnly)
            holder.valueText.setEnabled(false);
        // Required fields are marked by a red header.
        if (attribute.isRequired)
            holder.headerText.setTextColor(Color.RED);
        //end of applying attribute.isReadonly

        //applying attribute.mask
        if (attribute.mask != null) {
            // A mask matching none of the listed cases leaves the inflated input type untouched.
            switch (ValidationType.fromValue(attribute.mask)) {
                case Email:
                    holder.valueText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case Phone:
                    holder.valueText.setInputType(InputType.TYPE_CLASS_PHONE);
                    // Phone numbers are capped at 11 characters; this replaces any filters already
                    // on the view.
                    holder.valueText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    break;
                case NumericInteger:
                    holder.valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case NumericDouble:
                    holder.valueText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                case DateTime:
                    holder.valueText.setInputType(InputType.TYPE_CLASS_DATETIME);
                    break;
                case None:
                    // No mask still allows free multi-line text.
                    holder.valueText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    break;
            }
        }
        //end of applying attribute.mask
    }

    @Override
    public TextBoxViewHolder newViewHolder(ViewGroup parent) {
        // Inflated with the parent but not attached, so the item gets the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_text_box, parent, false);
        TextBoxViewHolder holder = new TextBoxViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
