/*
 * Feeds a ListView with fixed question-and-answer pairs about points, one pair per row. Each row
 * shows the question over its answer, both taken by position from two parallel string arrays.
 */
package com.evmelio.android.yidianhui.ui.personal.integral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

/**
 * @ClassName: IntegralListAdapter
 *
 * @Description 积分规则适配器
 */
public class IntegralListAdapter extends BaseAdapter {
	
	private Context mContext;//声明上下文
	/**
	 * Parallel to answer by index, with six entries each. getCount uses this array's length, so
	 * both arrays must stay the same length or getView will go out of bounds.
	 */
	private String[] question = new String[] { "绘积分是什么？", "绘积分有什么作用？", "绘积分的适用范围？",
			"绘积分如何使用？", "绘积分的有效期？", "绘积分在退货时会返还吗？" };//声明问题
	private String[] answer = new String[] {
			"绘积分是艺点绘用户购买艺点绘产品的回馈，用户购买成功商品即获得积分。1人民币=1绘积分。",
			"绘积分可以用来抵用现金。100绘积分抵扣1人民币。",
			"绘积分仅可在艺点绘使用，如用户账号暂停使用，则艺点绘将取消该用户账号内绘积分相关使用权益。",
			"100绘积分抵扣1人民币使用。每单最多用绘积分抵扣订单金额的50%。消费时可使用绘积分的数量是100的整数倍，如100、200、300等绘积分数。如拥有绘积分小于100，则不可在结算页面使用绘积分。",
			"用户获得但未使用的绘积分，将在下一个自然年底过期，艺点绘将定期对过期绘积分进行作废处理。例2015年12月31日将清空2014年度客户获得但未使用的绘积分。",
			"使用绘积分支付的商品发生退货时，直接进行作废处理，不再返还。" };//声明答案
	/**
	 * @param mContext
	 */
	public IntegralListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return question.length;
	}

	@Override
	public Object getItem(int position) {
		// Only the question text is returned as the item, not its answer.
		return question[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the item root's layout parameters are not applied from
			// the ListView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_integral_item, null);
		}
		TextView tvQuestion = (TextView) convertView.findViewById(R.id.question);
		TextView tvAnswer = (TextView) convertView.findViewById(R.id.answer);
		// The same position indexes both arrays, which keeps each question with its own answer.
		tvQuestion.setText(question[position]);
		tvAnswer.setText(answer[position]);
		return convertView;
	}

}
