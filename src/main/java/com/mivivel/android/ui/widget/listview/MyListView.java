package com.mivivel.android.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.mivivel.android.R;

/**
 * ListView with pull-down refresh (a header that grows as it is pulled) and load more at the
 * bottom (a footer that loads when reached or tapped).
 */
public class MyListView extends ListView {

	/** Header states. */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/** The header grows by the finger move divided by this. */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	private MyListViewListener mListViewListener;
	private Scroller mScroller;
	/**
	 * -1 means no position recorded; it is reset on UP and CANCEL and picked up again by the next
	 * event.
	 */
	private float mLastY = -1;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private View mHeaderProgressBar;
	private TextView mHeaderHint;
	/**
	 * Fixed height of the header content from the layout; releasing a pull past it starts a
	 * refresh.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header starts 0 high; its content stays aligned to the bottom as it grows. The list
		// measures a row 0 high at its full height, so the height is set inside a holder.
		mHeaderView = inflater.inflate(R.layout.mylistview_header, null);
		LinearLayout headerHolder = new LinearLayout(context);
		headerHolder.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		// Not selectable, and it counts in getHeaderViewsCount, which onScroll subtracts from the
		// rows.
		addHeaderView(headerHolder, null, false);

		mFooterView = inflater.inflate(R.layout.mylistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.loading);
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);

		// Set on super; a caller's later setOnScrollListener replaces this listener, and with it
		// the load on reaching the bottom.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reaching the last row while the user scrolls loads more, unless the header is
				// being pulled or the list holds no rows of its own.
				if (mScrollState != SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading && !mPullRefreshing
						&& getVisibleHeight() == 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
					// The idle check keeps layout passes, such as new adapter data, from starting
					// a load; only a drag or fling does.
					startLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, after any footer the caller added before the first adapter.
		if (!mIsFooterReady) {
			// The flag keeps repeated setAdapter calls from adding the footer twice.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling drops any load in progress, so the footer shows its hint again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterLoading(false);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// startLoadMore ignores taps while a load runs.
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void setMyListViewListener(MyListViewListener l) {
		mListViewListener = l;
	}

	/** Ends a refresh: the header shrinks back out of sight. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** Ends a load: the footer shows its hint again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	private void startLoadMore() {
		// Only one load at a time; the owner must call stopLoadMore before another can start.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Negative heights from an upward pull or the scroller are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		mHeaderView.getLayoutParams().height = height;
		mHeaderView.requestLayout();
	}

	private void setHeaderState(int state) {
		// Skips the view updates when the state is unchanged.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.mylistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// The arrow points down while pulling and turns up once a release would refresh.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? R.string.mylistview_header_hint_updating
					: R.string.mylistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void updateHeaderHeight(float delta) {
		// The delta is already divided by OFFSET_RADIO: a 90 px finger move grows the header 50
		// px. The cast drops fractions.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// While refreshing, the state stays REFRESHING.
			setHeaderState(getVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list on its top row so the growing header stays in view.
		setSelection(0);
	}

	/** Slides the header to its full content height while refreshing, else out of sight. */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		if (height == finalHeight) {
			return;
		}
		// Animates from the current height to finalHeight, for example 300 to 0 over 400 ms;
		// computeScroll applies each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// The redraw is what makes computeScroll run.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An event with no recorded position starts from its own y, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top row a downward pull grows the header. An upward move shrinks it only
			// while it shows; otherwise the list scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Refreshes only if released past the full content height; a shorter pull just
				// retracts.
				if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs on every release at the top, whether or not a refresh started.
				resetHeaderHeight();
			}
			break;
		}
		// super still gets every event, so scrolling and row clicks keep working alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setVisibleHeight(mScroller.getCurrY());
			// Keeps computeScroll running each frame until the scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}

	/** Receives the refresh and load-more requests of the list. */
	public interface MyListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
