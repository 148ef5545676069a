/*
 * Binds one attachment row in a form list, with a header, a file name, a preview image and buttons
 * for adding an image or a document. bindViewHolder reads the Field at the holder's adapter
 * position. It then applies the attribute rules through applyButtonType and fills the preview from
 * either a remote URL or Base64 image data. The add buttons post AttachmentEvent on the default
 * EventBus, so the screen that listens picks and stores the file. Tapping the row toggles the
 * preview between hidden and full size, and one binder-wide flag tracks which state it is in.
 */
package com.solrabex.qdmsv2.form.binder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.common.AttachmentType;
import com.solrabex.qdmsv2.events.AttachmentEvent;
import com.solrabex.qdmsv2.selectablelist.FormTemplateFragment;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AttachmentBinder extends DataBinder<AttachmentBinder.AttachmentViewHolder> {

    /**
     * Indexed by the holder's adapter position, so it must have an entry at every position this
     * binder binds.
     */
    List<Field> fields;
    /**
     * Expanded state for the preview, kept on the binder rather than on the holder; it starts
     * false, so the first tap shows the image.
     */
    boolean imageExpanded;

    public AttachmentBinder(Activity activity, FormTemplateFragment formTemplateFragment,
                            UltimateDifferentViewTypeAdapter
                                    UltimareDifferentViewTypeAdapter, List<Field> fields) {
        super(UltimareDifferentViewTypeAdapter);
        this.fields = fields;
    }

    @Override
    public AttachmentBinder.AttachmentViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_attachment, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void bindViewHolder(AttachmentViewHolder holder, int position) {

        // The field is chosen by the row's place in the whole adapter, not by the position
        // argument; for example, adapter row 3 reads fields.get(3).
        Field field = fields.get(holder.getAdapterPosition());

        // Alternates row shading by adapter position: row 4 gets form_row_bg_0 and row 5 gets
        // form_row_bg_1.
        if (holder.getAdapterPosition() % 2 == 0) {
            holder.pnlLabelItem.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.pnlLabelItem.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
        }

        // Stops RecyclerView from reusing this holder for another row, so the listeners and layout
        // changes set below stay tied to this field.
        holder.setIsRecyclable(false);

        holder.txtHeader.setText(field.control.placeholder());
        holder.txtFileName.setText(field.control.text);

        // With no attribute, the buttons and the file name keep the state they have in the
        // inflated layout.
        if (field.control.attribute != null) {
            applyButtonType(field.control.attribute, holder);
        }

        if (!TextUtils.isEmpty(field.control.value)) {
            // The value is either a remote URL or Base64 image data
            if (field.control.value.contains("http://") || field.control.value.contains("https://")) {
                // Loads the remote image into the preview and shows ic_error if loading fails.
                ProgressHelper.getInstance(holder.getContext()).loadImage(field.control.value, holder.imgFullScreen, ContextCompat.getDrawable(holder.getContext(), R.drawable.ic_error));
            } else {
                byte[] decodeString = Base64.decode(field.control.value, Base64.DEFAULT);
                // BitmapFactory returns null when the bytes are not a decodable image, and in that
                // case the preview is left with no bitmap.
                Bitmap decodeByte = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
                holder.imgFullScreen.setImageBitmap(decodeByte);
            }

            // The toggle is attached only when the field has a value, so a row with no attachment
            // ignores taps.
            holder.pnlLabelItem.setOnClickListener(view -> {
                if (imageExpanded) {
                    holder.imgFullScreen.setVisibility(View.GONE);
                    imageExpanded = false;
                    // Collapsing returns the view to wrap-content with bounds adjusted to the
                    // image; expanding fills the parent and uses FIT_XY, which stretches the image
                    // without keeping its aspect ratio.
                    holder.imgFullScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    holder.imgFullScreen.setAdjustViewBounds(true);
                } else {
                    holder.imgFullScreen.setVisibility(View.VISIBLE);
                    imageExpanded = true;
                    holder.imgFullScreen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.imgFullScreen.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            });
        }

        holder.btnAddImage.setOnClickListener(x -> {
            // The false flag marks an image request, and the document button sends true; the
            // position is read at tap time, so it matches the row's current place.
            AttachmentEvent attachmentEvent = new AttachmentEvent(holder.getAdapterPosition(), field.control.id, false);
            EventBus.getDefault().post(attachmentEvent);
        });

        holder.btnAddDocument.setOnClickListener(x -> {
            AttachmentEvent attachmentEvent = new AttachmentEvent(holder.getAdapterPosition(), field.control.id, true);
            EventBus.getDefault().post(attachmentEvent);
        });

    }

    @Override
    public int getItemCount() {
        // Each binder instance covers a single item of the multi-view-type adapter.
        return 1;
    }

    /**
     * A hidden attribute collapses the row to zero height instead of removing it, so adapter
     * positions stay the same. A read-only attribute disables the file name. The buttonType value
     * chooses which add buttons show, and any other type keeps the layout's defaults.
     */
    private void applyButtonType(Attribute attribute, AttachmentBinder.AttachmentViewHolder holder) {
        if (!attribute.visibility) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
        holder.txtFileName.setEnabled(!attribute.isReadonly);
        switch (AttachmentType.fromValue(attribute.buttonType)) {
            case Image:
                holder.btnAddImage.setVisibility(View.VISIBLE);
                holder.btnAddDocument.setVisibility(View.GONE);
                break;
            case Document:
                holder.btnAddImage.setVisibility(View.GONE);
                holder.btnAddDocument.setVisibility(View.VISIBLE);
                break;
            case ImageAndDocument:
                holder.btnAddImage.setVisibility(View.VISIBLE);
                holder.btnAddDocument.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind can reuse them.
     */
    static class AttachmentViewHolder extends UltimateRecyclerviewViewHolder {
        TextView txtHeader, txtFileName;
        ImageView btnAddImage, btnAddDocument, imgFullScreen;
        LinearLayout pnlLabelItem;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            txtFileName = itemView.findViewById(R.id.TxtAttachmentFileName);
            txtHeader = itemView.findViewById(R.id.TxtHeader);
            pnlLabelItem = itemView.findViewById(R.id.PnlLabelItem);
            btnAddDocument = itemView.findViewById(R.id.BtnAddDocument);
            btnAddImage = itemView.findViewById(R.id.BtnAddImage);
            imgFullScreen = itemView.findViewById(R.id.fullScreenImageView);
        }
    }

}
