/*
 * Horizontal scroll view that shows a left arrow image while scrolled away from the start and a
 * right arrow while the content reaches past the right edge. The arrows are re-checked after
 * setSomeParam, every scroll change and every layout. Until setSomeParam supplies the content
 * view, the check does nothing.
 */
package com.eldera.android.qulishi.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 可滚动的tab栏：左右两侧还有tab时显示对应的箭头
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	/**
	 * The scrolled content whose width is compared with the visible width; it is null until
	 * setSomeParam is called.
	 */
	private View view;
	private ImageView leftImage;
	private ImageView rightImage;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSomeParam(View view, ImageView leftImage,
			ImageView rightImage, Activity context) {
		this.view = view;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		showArrows();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showArrows();
	}

	private void showArrows() {
		if (view == null) {
			return;
		}
		leftImage.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
		// For example, scrollX 100, width 300 and content width 500 give 400 < 500, so the right
		// arrow shows; at scrollX 200 the sum is 500 and it hides.
		rightImage.setVisibility(getScrollX() + getWidth() < view.getWidth()
				? View.VISIBLE : View.GONE);
	}
}
