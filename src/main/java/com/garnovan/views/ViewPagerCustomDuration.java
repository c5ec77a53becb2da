/*
 * Makes page changes of a ViewPager last longer or shorter by a chosen factor. After the pager is
 * built, reflection swaps its private scroller for one that scales the duration of every scroll it
 * starts. setScrollDurationFactor then changes that factor on the object the pager is now using.
 */
package com.garnovan.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.garnovan.utils.Logger;

import java.lang.reflect.Field;

/**
 * ViewPager il cui scorrimento tra le pagine dura un multiplo di quello standard.
 */
public class ViewPagerCustomDuration extends ViewPager {
	/**
	 * Null when a field lookup fails during construction; setScrollDurationFactor then does
	 * nothing.
	 */
	private ScrollerCustomDuration scroller;

	public ViewPagerCustomDuration(Context context) {
		super(context);
		// Both constructors do the swap right after super(), so it is done before any scroll can
		// start.
		postInitViewPager();
	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInitViewPager();
	}

	/**
	 * ViewPager non espone il suo Scroller: lo si sostituisce con uno che allunga la durata.
	 */
	private void postInitViewPager() {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			// The pager's own static interpolator is reused, so only the timing changes and not
			// the easing curve.
			scroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
			mScroller.set(this, scroller);
		} catch (Exception e) {
			// Errors are only logged, and the pager keeps its stock scroller and normal speed.
			Logger.log("ViewPagerCustomDuration", e.toString());
		}
	}

	public void setScrollDurationFactor(double factor) {
		if (scroller != null) {
			scroller.factor = factor;
		}
	}

	private static class ScrollerCustomDuration extends Scroller {
		/**
		 * A factor of 1 leaves every duration as the pager asks.
		 */
		double factor = 1;

		ScrollerCustomDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The duration is scaled and truncated, so a request of 250 ms with a factor of 2.5
			// runs for 625 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
