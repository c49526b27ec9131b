// Part of the stand-in shop server (see ShopServer): the payment ways, paying the member's orders
// (ShopData.orders) and the member's vouchers (ShopData.vouchers). The payment provider cannot be had:
// the pay call stands in for it.
package shopserver;

import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PaymentApis {

	/** The payment ways a member may choose, as the app's payment screen knows them */
	static final List<String> PAYMENTS = Arrays.asList("alipay", "wxpay", "ydhpay", "quickpay");

	private final ShopData data;

	PaymentApis(ShopData data) {
		this.data = data;
	}

	static void register(final ShopServer server) {
		final ShopData data = server.data;
		final PaymentApis payments = new PaymentApis(data);
		// act=member_payment&op=payment_list: the payment ways, {"payment_list": [code, ...]}
		server.memberApi("member_payment", "payment_list", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				JsonObject answer = new JsonObject();
				answer.add("payment_list", ShopServer.GSON.toJsonTree(PAYMENTS));
				return answer;
			}
		});
		// act=member_payment&op=pay: pays the member's unpaid orders of pay_sn with payment_code
		server.memberApi("member_payment", "pay", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				if (!PAYMENTS.contains(request.get("payment_code"))) {
					return ShopServer.error("不支持该支付方式");
				}
				return payments.pay(member.get("member_id").getAsString(), request.get("pay_sn"),
						request.get("payment_code")) ? 1 : ShopServer.error("订单不存在或已支付");
			}
		});
		// act=member_voucher&op=voucher_list: all the member's vouchers on one page
		server.memberApi("member_voucher", "voucher_list", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				JsonObject list = new JsonObject();
				list.add("voucher_list", payments.vouchers(member.get("member_id").getAsString()));
				JsonObject answer = ShopServer.datas(list);
				answer.addProperty("page_total", 1);
				answer.addProperty("hasmore", false);
				return answer;
			}
		});
	}

	/** Marks the member's unpaid orders (state 10) of the pay_sn paid; false when there are none */
	boolean pay(String memberId, String paySn, String paymentCode) {
		boolean paid = false;
		synchronized (data) {
			for (JsonElement group : data.orders) {
				for (JsonElement element : group.getAsJsonObject().getAsJsonArray("order_list")) {
					JsonObject order = element.getAsJsonObject();
					if (order.get("pay_sn").getAsString().equals(paySn) && order.get("buyer_id").getAsString().equals(memberId)
							&& order.get("order_state").getAsString().equals("10")) {
						order.addProperty("order_state", "20");
						order.addProperty("state_desc", "待发货");
						order.addProperty("payment_code", paymentCode);
						paid = true;
					}
				}
			}
		}
		return paid;
	}

	JsonArray vouchers(String memberId) {
		synchronized (data) {
			JsonElement own = data.vouchers.get(memberId);
			return own == null ? new JsonArray() : own.getAsJsonArray().deepCopy();
		}
	}
}
