/*
 * Binds flash-sale entries to rows with a title, sale price, struck-through original price,
 * picture, buy button and sale progress, and passes buy taps to PanicBuyingClickListener. A single
 * status value, set by setStatus, applies to every row. A status of -1 shows the start time and a
 * disabled button. Any other value shows progress, with the button enabled only while buyers
 * remain below the virtual quantity. The row's view holder lives under the tag_save key, so the
 * plain tags of the row and button can carry the entry for onClick, which only buyable rows get.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.bean.TimeLimitedBuyBean.TimeLimitedBuyChildren;
import com.evmelio.android.yidianhui.util.SystemInfo;

import java.util.List;

/***
 * 限时抢购Adapter
 * */
public class TimeLimitedBuyAdapter extends BaseAdapter implements View.OnClickListener {

	private List<TimeLimitedBuyChildren> groupbuyList;
	private TimeLimitedBuyView buyView;
	private Context mContext;
	private AQuery query;
	private PanicBuyingClickListener panicBuyingClickListener;
	/**
	 * status is shared by all rows and read on every bind, so a change takes effect when rows are
	 * next drawn.
	 */
	private int status, time;

	public void setStatus(int status) {
		this.status = status;
	}

	public TimeLimitedBuyAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setGroupbuyList(List<TimeLimitedBuyChildren> groupbuyList) {
		this.groupbuyList = groupbuyList;
	}

	@Override
	public int getCount() {
		return groupbuyList != null ? groupbuyList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groupbuyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeLimitedBuyChildren tlbc = (TimeLimitedBuyChildren) getItem(position);
		if (convertView == null) {
			buyView = new TimeLimitedBuyView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.time_limited_buy, null);
			buyView.buying_count = (TextView) convertView.findViewById(R.id.buying_count);
			buyView.percent = (TextView) convertView.findViewById(R.id.percent);
			buyView.percent_progressbar = (ProgressBar) convertView.findViewById(R.id.percent_progressbar);
			buyView.timer_btn = (Button) convertView.findViewById(R.id.timer_btn);
			buyView.timer_goods_item_pic = (ImageView) convertView.findViewById(R.id.timer_goods_item_pic);
			buyView.timer_goods_price = (TextView) convertView.findViewById(R.id.timer_goods_price);
			buyView.timer_goods_promotion_price = (TextView) convertView.findViewById(R.id.timer_goods_promotion_price);
			buyView.timer_remark = (TextView) convertView.findViewById(R.id.timer_remark);
			buyView.title = (TextView) convertView.findViewById(R.id.timer_goods_title);
			buyView.buying_pro_layout = (LinearLayout) convertView.findViewById(R.id.buying_pro_layout);
			query = new AQuery(convertView);

			// The holder goes under tag_save because the plain tag is cleared and reused for the
			// entry below.
			convertView.setTag(R.id.tag_save, buyView);
		} else {
			buyView = (TimeLimitedBuyView) convertView.getTag(R.id.tag_save);
		}

		buyView.title.setText(tlbc.goods_name);
		buyView.timer_goods_promotion_price.setText("￥" + tlbc.groupbuy_price);
		buyView.timer_goods_price.setText("￥" + tlbc.goods_price);
		buyView.timer_goods_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		query.id(buyView.timer_goods_item_pic).image(tlbc.goods_image, true, true, 200, R.drawable.default_bg2)
				.dataChanged();
		// Only a buyable row gets the click listener and the item below; a recycled row drops them.
		convertView.setOnClickListener(null);
		convertView.setTag(null);
		/** 未开始 */
		if (status == -1) {
			buyView.buying_count.setText("");
			buyView.timer_btn.setText("未开抢");
			buyView.timer_remark.setText(tlbc.start_time_text + "抢购");
			buyView.timer_remark.setVisibility(View.VISIBLE);
			buyView.buying_pro_layout.setVisibility(View.GONE);
			buyView.timer_btn.setEnabled(false);
		} else {
			// The row is sold out when buyer_count reaches virtual_quantity, for example 50 of 50.
			// The button is disabled, but progress is still shown.
			if (tlbc.buyer_count >= tlbc.virtual_quantity) {
				buyView.timer_btn.setText("抢光了");
				buyView.timer_btn.setEnabled(false);
			} else {
				// Both the row and the button carry the entry, so a tap on either can pass it on
				// in onClick.
				convertView.setOnClickListener(this);
				convertView.setTag(tlbc);
				buyView.timer_btn.setText("马上抢");
				buyView.timer_btn.setTag(tlbc);
				buyView.timer_btn.setEnabled(true);
				buyView.timer_btn.setOnClickListener(this);
			}
			buyView.timer_remark.setVisibility(View.GONE);
			buyView.buying_pro_layout.setVisibility(View.VISIBLE);
			percent(tlbc);
		}
		return convertView;
	}

	/**
	 * Fills the progress bar, bought count and percentage text from buy_quantity against
	 * virtual_quantity, writing into the holder last bound in getView.
	 */
	private void percent(TimeLimitedBuyChildren tlbc) {
		// Below the virtual quantity, the figure comes from SystemInfo.accuracy with precision
		// argument 2. At or above it, the figure is 100, so 120 bought out of 100 shows 100%.
		int percent = tlbc.buy_quantity <= tlbc.virtual_quantity && tlbc.buy_quantity != tlbc.virtual_quantity ? SystemInfo
		        .accuracy(tlbc.buy_quantity, tlbc.virtual_quantity, 2) : 100;
		buyView.percent_progressbar.setProgress(percent);
		buyView.buying_count.setText("已抢" + tlbc.buy_quantity + "件");
		buyView.percent.setText("已抢购" + percent + "%");
	}

	public void setPanicBuyingClickListener(PanicBuyingClickListener panicBuyingClickListener) {
		this.panicBuyingClickListener = panicBuyingClickListener;
	}

	private class TimeLimitedBuyView {
		TextView title;// 标题
		TextView timer_goods_promotion_price;// 显示价格
		TextView timer_goods_price;// 原价
		ImageView timer_goods_item_pic;// 图片
		TextView timer_remark;// 限制条件
		Button timer_btn;// 抢购按钮
		TextView percent;// 进度比例
		TextView buying_count;// 抢购数
		ProgressBar percent_progressbar;// 进度条
		LinearLayout buying_pro_layout;// 进度条父布局
	}

	@Override
	public void onClick(View v) {
		// Both the row id and the button id hand the entry in the clicked view's plain tag to
		// panicBuying. Other ids are ignored.
		switch (v.getId()) {
		case R.id.time_limited_item_layout:
		case R.id.timer_btn:
			if (panicBuyingClickListener != null) {
				panicBuyingClickListener.panicBuying((TimeLimitedBuyChildren) v.getTag());
			}
			break;

		}
	}

	public interface PanicBuyingClickListener {
		public void panicBuying(TimeLimitedBuyChildren timeLimitedBuyChildren);
	}
}
