/*
 * Stand-in for the SlidingMenu library, which is not served by a registry: a
 * side menu (the behind view) under the content, which slides aside to show it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout behind;
	private final FrameLayout content;
	private int mode;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private boolean menuShowing;
	private boolean dragFromEdge;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 0: a drag from the content's left edge opens the menu; 2: no drag does. */
	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays in view while the menu shows. */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		if (menuShowing) {
			showMenu(false);
		}
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		content.setTranslationX(Math.max(getWidth() - behindOffset, 0));
		invalidate();
	}

	public void showContent() {
		menuShowing = false;
		behind.setVisibility(View.INVISIBLE);
		content.setTranslationX(0);
		invalidate();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			showMenu(false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			int edge = (int) (48 * getResources().getDisplayMetrics().density);
			dragFromEdge = !menuShowing && touchModeAbove == TOUCHMODE_MARGIN && downX <= edge;
			// a touch on the content beside the open menu closes it
			return menuShowing && downX >= content.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			return draggedOpen(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (menuShowing) {
				showContent();
			} else if (draggedOpen(ev)) {
				showMenu();
			}
			dragFromEdge = false;
		}
		return menuShowing || dragFromEdge;
	}

	/** Whether a drag that began at the left edge has gone far enough right to open the menu. */
	private boolean draggedOpen(MotionEvent ev) {
		return dragFromEdge && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && menuShowing) {
			int left = (int) content.getTranslationX();
			shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}
