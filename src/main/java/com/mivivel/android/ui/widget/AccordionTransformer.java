package com.mivivel.android.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer that folds pages like an accordion: each page shrinks horizontally towards
 * its outer edge as it leaves.
 */
public class AccordionTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		// A page leaving to the left is pinned on its left edge, one leaving to the right on its
		// right edge.
		page.setPivotX(position < 0 ? 0 : page.getWidth());
		// Scale is 1 on screen and falls to 0 at position -1 or 1; position 0.25 gives scale 0.75.
		page.setScaleX(position < 0 ? 1f + position : 1f - position);
	}

}
