/*
 * RelativeLayout that fades in on show and out on hide. Each acts only when the visibility
 * changes, so calling show while visible, or hide while gone, does nothing.
 */
package com.garnovan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * RelativeLayout che compare e scompare in dissolvenza.
 */
public class RLViewAnimator extends RelativeLayout {

	public RLViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A view in the INVISIBLE state also counts as hidden here and fades in.
	 */
	public void show() {
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
			startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		}
	}

	public void hide() {
		if (getVisibility() == VISIBLE) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
			setVisibility(GONE);
		}
	}
}
