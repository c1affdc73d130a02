/*
 * ListView with a pull-down refresh header as row 0 and a footer that loads more on a tap or on an
 * upward drag at the end of the list. While dragging, the header grows by the finger's travel
 * divided by 1.8; releasing beyond the full header height starts a refresh, otherwise the header
 * collapses. The listener gets onRefresh and onLoadMore, and the host must call stopRefresh or
 * stopLoadMore afterwards, because each start is ignored while its busy flag stays set.
 */
package com.eldera.android.qulishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.android.qulishi.ui.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView，第0行为刷新头
 */
public class XListView extends ListView {
	/**
	 * Drag damping: 90 pixels of finger travel add 50 pixels of header height.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Pixels the finger must move upward from where it went down, with the last row visible,
	 * before a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private LinearLayout mHeaderView;
	private TextView mHeaderHintView, mHeaderTimeView;
	private int mHeaderViewHeight;
	private View mFooterView;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad, mPullRefreshing, mPullLoading, mIsFooterReady;
	/**
	 * -1 marks that no gesture is being tracked since the last up or cancel, so onTouchEvent seeds
	 * it from the next event it gets.
	 */
	private float mLastY = -1, mDownY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Full header height is 60dp in pixels, for example 120 at density 2.0; it is both the
		// open height while refreshing and the release threshold.
		mHeaderViewHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// The header starts at height 0 so it is hidden until pulled.
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.findViewById(R.id.xlistview_footer_content).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startLoadMore();
					}
				});
		// The footer stays hidden and load-more stays off until the host enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only on the first setAdapter, so later adapter changes do not stack
		// extra footers.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 显示刷新头并开始刷新
	 */
	public void startRefresh() {
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderVisibleHeight(mHeaderViewHeight);
		mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderVisibleHeight(0);
		mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		// Reads the height set by setHeaderVisibleHeight; before any layout params exist it counts
		// as 0.
		return mHeaderView.getLayoutParams() == null ? 0 : mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights clamp to 0, which is where an upward drag on an open header stops.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(height, 0));
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = mDownY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resizes the header only at the top of the list and not during a refresh, and only
			// while it is open or the finger moves down.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				// The hint switches to ready once the header is taller than its full height, so
				// releasing now would refresh.
				mHeaderHintView.setText(getHeaderVisibleHeight() > mHeaderViewHeight
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& mDownY - mLastY > PULL_LOAD_MORE_DELTA) {
				// Only the hint changes here; loading waits for the release.
				mFooterHintView.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		default:
			// Any action other than down or move, such as up or cancel, ends the gesture.
			mLastY = -1;
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& getHeaderVisibleHeight() > mHeaderViewHeight) {
				// At density 2.0, a drag of about 270 pixels opens the header to about 150, above
				// 120, so the release refreshes; about 180 pixels gives 100 and the header
				// collapses.
				startRefresh();
			} else if (!mPullRefreshing) {
				setHeaderVisibleHeight(0);
			}
			// Checked against the release position whether or not a refresh just started;
			// startLoadMore itself checks the enable flag and the busy flag.
			if (getLastVisiblePosition() == getCount() - 1
					&& mDownY - ev.getRawY() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			break;
		}
		// The event is always passed on, so normal list scrolling still happens.
		return super.onTouchEvent(ev);
	}

	/**
	 * Callbacks for the host; each should be followed by the matching stop call once the work
	 * ends.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
