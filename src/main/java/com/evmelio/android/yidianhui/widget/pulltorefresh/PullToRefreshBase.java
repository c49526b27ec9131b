/*
 * Vertical layout whose subclass supplies the content view, with a header above it and a footer
 * below it, both hidden by negative padding equal to the header's measured height.
 * onInterceptTouchEvent watches touches until the content sits at an edge and the user drags past
 * the touch slop. onTouchEvent then scrolls the whole layout by half the drag distance and
 * switches the header or footer between the pull and release labels. On release the layout either
 * snaps back or starts refreshing, and refreshing blocks new pulls until onRefreshComplete resets
 * the state and the scroll.
 */
package com.evmelio.android.yidianhui.widget.pulltorefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

/**
 * 拉动刷新的容器：头部、可刷新的View、尾部竖排，头尾用负的内边距藏起来，拉动时滚动整个容器露出它们。
 * 顶端下拉回调onRefresh和onDownRefresh，底端上拉回调onUpRefresh；mode属性决定允许哪个方向。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();

		void onUpRefresh();

		void onDownRefresh();
	}

	// 与attrs中mode的取值一致
	private static final int MODE_PULL_DOWN = 0x1;
	private static final int MODE_PULL_UP = 0x2;

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final float FRICTION = 2.0f;

	private T refreshableView;
	private View headerLayout;
	private View footerLayout;
	/**
	 * Used for both the header and the footer, since both inflate the same layout.
	 */
	private int headerHeight;
	/**
	 * A bit mask from XML: 1 allows pull down, 2 pull up and 3 both; it defaults to pull down.
	 */
	private int mode;
	/**
	 * The direction of the current drag, set when a drag starts and read by pullEvent and
	 * startRefreshing.
	 */
	private int currentMode;
	private int state = PULL_TO_REFRESH;
	private boolean pullDownEnabled = true;
	private boolean pullUpEnabled = true;
	private int touchSlop;
	private float initialY, lastY, lastX;
	private boolean beingDragged;
	private OnRefreshListener onRefreshListener;

	@SuppressWarnings("deprecation")
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN);

		refreshableView = createRefreshableView(context, attrs);
		// 它也读了本控件的属性，可见性由外层控制
		refreshableView.setVisibility(View.VISIBLE);
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		// Height 0 with weight 1 lets the content fill the remaining space, so the header and
		// footer keep their natural heights outside it.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		// Index 0 puts the header above the content and -1 appends the footer, giving header,
		// content, footer.
		headerLayout = addLoadingLayout(a, R.drawable.pulltorefresh_down_arrow, 0);
		footerLayout = addLoadingLayout(a, R.drawable.pulltorefresh_up_arrow, -1);
		a.recycle();

		// Measured unbounded before layout so its natural height is known for the padding; with an
		// 80px header, padding of -80 at top and bottom hides both.
		headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerLayout.getMeasuredHeight();
		setPadding(0, -headerHeight, 0, -headerHeight);
	}

	@SuppressWarnings("deprecation")
	private View addLoadingLayout(TypedArray a, int arrow, int index) {
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header, this, false);
		((ImageView) layout.findViewById(R.id.pull_to_refresh_image)).setImageResource(arrow);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			layout.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		ColorStateList color = a.getColorStateList(R.styleable.PullToRefresh_headerTextColor);
		if (color != null) {
			((TextView) layout.findViewById(R.id.pull_to_refresh_text)).setTextColor(color);
		}
		addView(layout, index);
		return layout;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 下拉刷新的开关 */
	public void setRefreshEnbled(boolean enabled) {
		pullDownEnabled = enabled;
	}

	/** 上拉加载的开关 */
	public void setPullToRefreshEnabled(boolean enabled) {
		pullUpEnabled = enabled;
	}

	public void onRefreshComplete() {
		state = PULL_TO_REFRESH;
		// Both layouts are reset because the state alone does not say which one was refreshing.
		showState(headerLayout, PULL_TO_REFRESH);
		showState(footerLayout, PULL_TO_REFRESH);
		// A scroll of 0 hides the header and footer again.
		scrollTo(0, 0);
	}

	private boolean canPullDown() {
		return pullDownEnabled && (mode & MODE_PULL_DOWN) != 0 && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return pullUpEnabled && (mode & MODE_PULL_UP) != 0 && isReadyForPullUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// No new pull can start until onRefreshComplete is called.
		if (state == REFRESHING) {
			return false;
		}
		float x = e.getX(), y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = y;
			lastX = x;
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			boolean down = canPullDown(), up = canPullUp();
			// When neither edge is ready, the baseline follows the finger, so the pull distance
			// counts from where the content reached its edge rather than from the first touch.
			if (!down && !up) {
				// 列表还在滚动，从这里重新量起
				initialY = lastY = y;
				lastX = x;
				break;
			}
			float dy = y - lastY;
			// A drag counts only if it passes the slop and is more vertical than horizontal, and
			// its direction must also match an allowed edge.
			if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(x - lastX)) {
				if (dy > 0 && down) {
					currentMode = MODE_PULL_DOWN;
					beingDragged = true;
				} else if (dy < 0 && up) {
					currentMode = MODE_PULL_UP;
					beingDragged = true;
				}
			}
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only a drag claimed in onInterceptTouchEvent is handled here; other touches pass on.
		if (!beingDragged) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			lastY = e.getY();
			pullEvent();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			// A release past the header height starts refreshing; otherwise the layout snaps back
			// with no callback.
			if (state == RELEASE_TO_REFRESH) {
				startRefreshing();
			} else {
				scrollTo(0, 0);
			}
			break;
		}
		return true;
	}

	private void pullEvent() {
		// Half the finger travel, with the sign clamped to the drag direction: dragging down 200px
		// scrolls to -100, and against an 80px header that is past the limit, so the label shows
		// release.
		int scroll = Math.round((initialY - lastY) / FRICTION);
		scroll = currentMode == MODE_PULL_DOWN ? Math.min(scroll, 0) : Math.max(scroll, 0);
		scrollTo(0, scroll);
		int newState = Math.abs(scroll) > headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		// The layout is only updated when the state actually changes, not on every move.
		if (newState != state) {
			state = newState;
			showState(currentMode == MODE_PULL_DOWN ? headerLayout : footerLayout, state);
		}
	}

	private void startRefreshing() {
		state = REFRESHING;
		if (currentMode == MODE_PULL_DOWN) {
			showState(headerLayout, REFRESHING);
			// Scrolling to exactly the header height keeps the header fully shown while
			// refreshing; the footer uses the same height with a positive scroll.
			scrollTo(0, -headerHeight);
			if (onRefreshListener != null) {
				// A pull down fires onRefresh and then onDownRefresh; a pull up fires only
				// onUpRefresh.
				onRefreshListener.onRefresh();
				onRefreshListener.onDownRefresh();
			}
		} else {
			showState(footerLayout, REFRESHING);
			scrollTo(0, headerHeight);
			if (onRefreshListener != null) {
				onRefreshListener.onUpRefresh();
			}
		}
	}

	private void showState(View layout, int state) {
		ImageView image = (ImageView) layout.findViewById(R.id.pull_to_refresh_image);
		// Refreshing swaps the arrow for the progress indicator, release turns the arrow 180
		// degrees, and pull shows it upright.
		image.setVisibility(state == REFRESHING ? View.INVISIBLE : View.VISIBLE);
		image.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		layout.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		((TextView) layout.findViewById(R.id.pull_to_refresh_text)).setText(state == REFRESHING
				? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
	}
}
