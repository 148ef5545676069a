/*
 * Lets layout attributes give a text view localized text and an asset font. The attributes are
 * read once at construction; text goes through the shared TextFormatter instance and the font is
 * loaded from the assets fonts folder.
 */
package com.solrabex.qdmsv2.components.qdms;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.solrabex.qdmsv2.ResourceIds;
import com.solrabex.qdmsv2.service.TextFormatter;

public class QdmsLocalizationTextView extends AppCompatTextView {
	
	public QdmsLocalizationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyAttributes(attrs, 0);
	}

	private void applyAttributes(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.QdmsLocalization, defStyle, 0);
		
		String key = a.getString(0);
		String defaultValue = a.getString(1);
		String fontFace = a.getString(2);
		
		a.recycle();

		// Text is set only when a key is given; in the layout editor the default text is shown
		// instead of calling the formatter.
		if (key != null) {
			if (isInEditMode()) {
				setText(defaultValue);
			} else {
				setLocalizedText(key, defaultValue);
			}
		}

		if (fontFace != null) {
			setFontFace(fontFace);
		}
	}


	public void setLocalizedText(String key, String defaultValue) {
		setText(TextFormatter.getInstance().formatPair(key, defaultValue));
	}

	public void setFontFace(String fontName) {
		// For fontName x.ttf this loads fonts/x.ttf from the app assets.
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
	}
}
