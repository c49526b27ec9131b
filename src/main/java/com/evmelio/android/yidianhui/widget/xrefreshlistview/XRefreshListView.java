/*
 * A ListView with a header whose height follows a downward drag at the top, and a footer whose
 * bottom margin follows an upward drag at the bottom. onTouchEvent turns each move into a damped
 * change of height or margin. On release it checks whether the drag passed its threshold, and if
 * it did, sets refreshing or loadingMore and calls the listener. The caller ends each phase with
 * stopRefresh or stopLoadMore. The state setters redraw the hint, arrow and spinner whenever a
 * size or a flag changes.
 */
package com.evmelio.android.yidianhui.widget.xrefreshlistview;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部是第0行（所以数据行从1开始），尾部是最后一行，点击尾部也会加载更多。
 */
public class XRefreshListView extends ListView {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/**
	 * Finger movement is divided by this value, so a 90 px drag changes the header height by 50
	 * px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 拉动阻尼

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	/**
	 * A value of -1 means no gesture is in progress; otherwise this holds the raw Y of the last
	 * event.
	 */
	private float lastY = -1;

	// 头部：外层随拉动改变高度，内容贴底显示
	private View headerBox;
	private View headerContent;
	private ImageView headerArrow;
	private View headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * The content height set in the layout XML. The header box has to be dragged past it to arm a
	 * refresh, and it is held at this height while a refresh runs.
	 */
	private int headerHeight;
	private boolean pullRefreshEnable = true;
	private boolean refreshing;

	// 尾部：拉动时加大内容的下边距
	private View footerView;
	private View footerContent;
	private View footerProgress;
	private TextView footerHint;
	private int loadMoreDelta;
	private boolean pullLoadEnable;
	private boolean loadingMore;
	private boolean footerAdded;

	public XRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		// The drag changes the layout height of this outer box, the content's parent, rather than
		// the content itself.
		headerBox = (View) headerContent.getParent();
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = headerContent.getLayoutParams().height;
		addHeaderView(header);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer's threshold is half the header height, so a 120 px header means 60 px of
		// margin arms a load.
		loadMoreDelta = headerHeight / 2;
		// Loading more starts out disabled, so the footer content stays gone until a caller
		// enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部要在最后一行，所以在设置适配器时加入
		if (!footerAdded) {
			// The flag keeps a second setAdapter call from adding the footer a second time.
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Enabling or disabling also clears loadingMore, without telling the listener.
		loadingMore = false;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(STATE_NORMAL);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// The time label shows the moment the refresh stopped, formatted with a pattern taken
			// from resources.
			headerTime.setText(new SimpleDateFormat(getContext().getString(
					R.string.xlistview_header_refresh_time)).format(new Date()));
			// refreshing is already false at this point, so collapsing to 0 puts the header back
			// in its normal state.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event after a release, or in a gesture whose DOWN was not seen, sets lastY so
		// that its delta is zero.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && getFirstVisiblePosition() == 0
					&& (headerBoxHeight() > 0 || deltaY > 0)) {
				// The header grows only while row 0 is shown and it is either already open or the
				// finger moves down. Once it is open, upward moves shrink it, and setHeaderHeight
				// stops it at 0.
				setHeaderHeight((int) (headerBoxHeight() + deltaY / OFFSET_RADIO));
				// Pinning the list at row 0 keeps the growing header from being scrolled out of
				// view.
				setSelection(0); // 拉头部时列表停在顶端
			} else if (pullLoadEnable && !loadingMore && getLastVisiblePosition() == getCount() - 1
					&& (footerMargin() > 0 || deltaY < 0)) {
				// The footer grows on upward moves, which have a negative delta, and only while no
				// load is running. A delta of -18 adds 10 px of margin.
				setFooterMargin((int) (footerMargin() - deltaY / OFFSET_RADIO));
			}
			break;
		// Any action other than DOWN or MOVE, such as UP or CANCEL, counts as a release.
		default: // 松手
			lastY = -1;
			if (headerBoxHeight() > 0) {
				// A release past headerHeight starts a refresh only if none is running. During a
				// refresh, releasing snaps the header back to headerHeight instead of closing it.
				if (!refreshing && headerBoxHeight() > headerHeight) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(refreshing ? headerHeight : 0);
				}
			}
			if (footerMargin() > 0) {
				// The threshold is read before the margin is reset, because the reset loses the
				// value.
				boolean load = footerMargin() > loadMoreDelta;
				setFooterMargin(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// The event still reaches ListView, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private int headerBoxHeight() {
		return headerBox.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		headerBox.getLayoutParams().height = height;
		headerBox.requestLayout();
		// While a refresh runs, height changes never move the header out of the loading state.
		if (refreshing) {
			setHeaderState(STATE_LOADING);
		} else {
			setHeaderState(height > headerHeight ? STATE_READY : STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees once releasing would start a refresh.
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
	}

	private int footerMargin() {
		return ((ViewGroup.MarginLayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin = margin;
		footerContent.requestLayout();
		// During a load, margin changes leave the loading text in place.
		if (!loadingMore) {
			setFooterState(margin > loadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		footerHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Both the footer tap and the drag release pass through this check, so a second trigger is
		// ignored until stopLoadMore or setPullLoadEnable clears loadingMore.
		if (pullLoadEnable && !loadingMore) {
			loadingMore = true;
			setFooterState(STATE_LOADING);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}
}
