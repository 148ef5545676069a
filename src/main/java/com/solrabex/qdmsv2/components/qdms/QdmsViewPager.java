/*
 * Gates all ViewPager touch handling on one flag read from layout attributes.
 */
package com.solrabex.qdmsv2.components.qdms;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.solrabex.qdmsv2.ResourceIds;

/**
 * Custom ViewPager implementation that allows to enable/disable scrolling
 */
public class QdmsViewPager extends ViewPager {
	
	private final boolean swipeEnabled;

	public QdmsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ty = context.obtainStyledAttributes(attrs, ResourceIds.QdmsViewPager);

		try {
			// Defaults to true when the attribute is absent; the finally block recycles the array
			// even if reading fails.
			swipeEnabled = ty.getBoolean(0, true);
		} finally {
			ty.recycle();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With swiping off, the && short-circuits so super is never called, and returning false
		// lets touches pass to child views.
		return swipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled && super.onTouchEvent(event);
	}
}
