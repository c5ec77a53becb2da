/*
 * ViewPagerCustomDuration that sizes its height to its tallest page, which a pager inside a
 * ScrollView would not otherwise do.
 */
package com.garnovan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPagerCustomDuration alto quanto la pagina piu' alta, per stare dentro una ScrollView.
 */
public class ResizableViewPagerViewPagerCustomDuration extends ViewPagerCustomDuration {

	public ResizableViewPagerViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ViewPager aggiunge le sue pagine dentro super.onMeasure: le si misura dopo, e con l'altezza
	 * della piu' alta si misura di nuovo il pager.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each page is measured with no height limit so it reports its natural height; pages
			// of 300 px and 450 px give 450.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// With no pages, or only pages of zero height, the result of the first measurement is
		// kept.
		if (height > 0) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
