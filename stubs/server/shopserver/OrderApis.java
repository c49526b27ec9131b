// Part of the stand-in shop server (see ShopServer): the member's orders (ShopData.orders) listed by state
// and paged, cancelling an unpaid one, confirming receipt of a sent one, and a sent order's parcel
// tracking (stubs/data/logistics.json: shipping_code -> {express_name, deliver_info}).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class OrderApis implements ShopServer.Reset {

	private final ShopData data;
	private JsonObject logistics;

	OrderApis(ShopData data) {
		this.data = data;
	}

	@Override
	public synchronized void reset() throws Exception {
		logistics = ShopServer.readJson("logistics.json").getAsJsonObject();
	}

	static void register(final ShopServer server) {
		final ShopData data = server.data;
		final OrderApis orders = new OrderApis(data);
		server.onReset(orders);
		// act=member_order&op=order_list: the member's orders of state_type (all when empty), latest first,
		// "page" of them a page, page "curpage" from 1; with getpayment=true also the payment ways
		server.memberApi("member_order", "order_list", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				String state = request.get("state_type");
				JsonArray groups = new JsonArray();
				synchronized (data) {
					// each order in a group of its own: the app's list shows the first order of a group only
					for (JsonElement element : data.orders) {
						for (JsonElement order : element.getAsJsonObject().getAsJsonArray("order_list")) {
							if (order.getAsJsonObject().get("buyer_id").getAsString().equals(member.get("member_id").getAsString())
									&& (state.isEmpty() || order.getAsJsonObject().get("order_state").getAsString().equals(state))) {
								JsonObject group = new JsonObject();
								group.add("pay_sn", order.getAsJsonObject().get("pay_sn"));
								group.add("add_time", order.getAsJsonObject().get("add_time"));
								group.add("pay_amount", order.getAsJsonObject().get("order_amount"));
								JsonArray own = new JsonArray();
								own.add(order.deepCopy());
								group.add("order_list", own);
								groups.add(group);
							}
						}
					}
				}
				int size = Math.max(1, request.getInt("page", 10));
				int curpage = Math.max(1, request.getInt("curpage", 1));
				JsonArray page = new JsonArray();
				for (int i = (curpage - 1) * size; i < groups.size() && i < curpage * size; i++) {
					page.add(groups.get(i));
				}
				JsonObject list = new JsonObject();
				list.add("order_group_list", page);
				if ("true".equals(request.get("getpayment"))) {
					JsonArray payments = new JsonArray();
					for (String code : PaymentApis.PAYMENTS) {
						JsonObject payment = new JsonObject();
						payment.addProperty("payment_code", code);
						payment.addProperty("payment_name", code);
						payments.add(payment);
					}
					list.add("payment_list", payments);
				}
				JsonObject answer = ShopServer.datas(list);
				answer.addProperty("page_total", (groups.size() + (long) size - 1) / size);
				answer.addProperty("hasmore", curpage * size < groups.size());
				return answer;
			}
		});
		// act=member_order&op=order_cancel: an unpaid order (order_id) is cancelled
		server.memberApi("member_order", "order_cancel", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				return orders.change(member, request, "10", "0", "已取消", "订单不能取消");
			}
		});
		// act=member_order&op=order_receive: a sent order (order_id) is received
		server.memberApi("member_order", "order_receive", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				return orders.change(member, request, "30", "40", "已完成", "订单不能确认收货");
			}
		});
		// act=member_order&op=search_deliver: a sent order's parcel: {express_name, shipping_code, deliver_info[]}
		server.memberApi("member_order", "search_deliver", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				synchronized (data) {
					JsonObject order = orders.order(member, request.get("order_id"));
					String code = order == null || !order.has("shipping_code") ? "" : order.get("shipping_code").getAsString();
					synchronized (orders) {
						if (!orders.logistics.has(code)) {
							return ShopServer.error("暂无物流信息");
						}
						JsonObject parcel = orders.logistics.getAsJsonObject(code).deepCopy();
						parcel.addProperty("shipping_code", code);
						return parcel;
					}
				}
			}
		});
	}

	/** Moves the member's order from one state to another; answers 1, or the error when it is not in that state */
	private Object change(JsonObject member, ShopServer.Request request, String from, String to, String desc, String error) {
		synchronized (data) {
			JsonObject order = order(member, request.get("order_id"));
			if (order == null || !order.get("order_state").getAsString().equals(from)) {
				return ShopServer.error(error);
			}
			order.addProperty("order_state", to);
			order.addProperty("state_desc", desc);
			return 1;
		}
	}

	private JsonObject order(JsonObject member, String orderId) {
		for (JsonElement group : data.orders) {
			for (JsonElement element : group.getAsJsonObject().getAsJsonArray("order_list")) {
				JsonObject order = element.getAsJsonObject();
				if (order.get("order_id").getAsString().equals(orderId)
						&& order.get("buyer_id").getAsString().equals(member.get("member_id").getAsString())) {
					return order;
				}
			}
		}
		return null;
	}
}
