// Part of the stand-in shop server (see ShopServer): the member's cart (ShopData.carts) and buying it.
// buy_step1 gives the chosen rows per store with the member's default address and invoice; change_address
// gives each store's freight for the address's area (stubs/data/freight.json: free from a store total on);
// buy_step2 makes one unpaid order per store under one pay_sn (ShopData.orders), takes a usable voucher off
// its store's order and empties those cart rows. Also the goods recommended under the cart ("猜你喜欢").
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CartApis implements ShopServer.Reset {

	/**
	 * The server's ShopData, shared with the other API classes. Every helper here that reads or
	 * changes it (rows, stores, cartGoods, inCart, buy) is called only from inside a synchronized
	 * (data) block.
	 */
	private final ShopData data;
	/** {"free_limit", "free_message", "default", "areas": {area_id: freight}} */
	private JsonObject freight;

	CartApis(ShopData data) {
		this.data = data;
	}

	/**
	 * Re-reads freight.json. It locks this instance, as freight(double, String) does, so a freight
	 * lookup sees the table that the latest reset wrote.
	 */
	@Override
	public synchronized void reset() throws Exception {
		freight = ShopServer.readJson("freight.json").getAsJsonObject();
	}

	/**
	 * Makes one CartApis that every action registered here shares. The member APIs receive the
	 * member the server resolved for the request; goods_commend looks up the session itself,
	 * because a key is optional there.
	 */
	static void register(final ShopServer server) {
		final ShopData data = server.data;
		final CartApis cart = new CartApis(data);
		// freight is assigned only in reset. buy_step1, change_address and buy_step2 all read it,
		// so they depend on reset having run.
		server.onReset(cart);
		// act=member_cart&op=cart_list: the cart's rows with their goods and sums
		server.memberApi("member_cart", "cart_list", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				synchronized (data) {
					JsonArray list = new JsonArray();
					// The total adds up each row's goods_sum, which is already rounded to cents.
					// For example, 25.0 and 9.99 give "35.00" through money.
					double sum = 0;
					for (JsonElement row : data.of(data.carts, member)) {
						JsonObject goods = data.goods(row.getAsJsonObject().get("goods_id").getAsString());
						// A row whose goods_id data.goods cannot resolve is left out of both the
						// list and the total.
						if (goods != null) {
							JsonObject item = cart.cartGoods(row.getAsJsonObject(), goods);
							sum += item.get("goods_sum").getAsDouble();
							list.add(item);
						}
					}
					JsonObject answer = new JsonObject();
					answer.add("cart_list", list);
					answer.addProperty("sum", money(sum));
					return answer;
				}
			}
		});
		// act=member_cart&op=cart_edit_quantity: sets a row's quantity (cart_id, quantity)
		server.memberApi("member_cart", "cart_edit_quantity", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				// Any quantity below 1, including the default 0, is refused before the data lock
				// is taken.
				int quantity = request.getInt("quantity", 0);
				if (quantity < 1) {
					return ShopServer.error("商品数量不正确");
				}
				synchronized (data) {
					JsonObject row = row(data.of(data.carts, member), request.get("cart_id"));
					if (row == null) {
						return ShopServer.error("购物车中无此商品");
					}
					// The quantity is stored as text, like the other row fields. The answer is the
					// recomputed row, so the app receives the new goods_sum.
					row.addProperty("goods_num", String.valueOf(quantity));
					return cart.cartGoods(row, data.goods(row.get("goods_id").getAsString()));
				}
			}
		});
		// act=member_cart&op=cart_del: removes a row (cart_id); answers 1
		server.memberApi("member_cart", "cart_del", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				synchronized (data) {
					JsonArray rows = data.of(data.carts, member);
					JsonObject row = row(rows, request.get("cart_id"));
					if (row == null) {
						return ShopServer.error("购物车中无此商品");
					}
					rows.remove(row);
					return 1;
				}
			}
		});
		// act=member_buy&op=buy_step1: the rows of cart_id ("cartId|num,...") per store, the address, the invoice
		server.memberApi("member_buy", "buy_step1", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				synchronized (data) {
					// If even one cart id in the selection is not in this member's cart, the whole
					// request is refused.
					List<JsonObject> rows = cart.rows(member, request.get("cart_id"));
					if (rows == null) {
						return ShopServer.error("购物车中无此商品");
					}
					Map<String, JsonObject> stores = cart.stores(rows);
					StringBuilder freightHash = new StringBuilder();
					JsonObject storeCartList = new JsonObject();
					for (Map.Entry<String, JsonObject> store : stores.entrySet()) {
						JsonObject entry = store.getValue();
						// freight here is only a flag: "0" when the store total reaches
						// free_limit, otherwise "1". The amounts come later from change_address.
						boolean free = entry.get("store_goods_total").getAsDouble() >= cart.freight.get("free_limit").getAsDouble();
						entry.addProperty("freight", free ? "0" : "1");
						entry.addProperty("freight_message", cart.freight.get("free_message").getAsString());
						storeCartList.add(store.getKey(), entry);
						// Builds freight_hash as "storeId:total" pairs joined by commas, for
						// example "3:80.5,7:200.0". change_address later splits it on "," and ":".
						freightHash.append(freightHash.length() == 0 ? "" : ",").append(store.getKey()).append(':')
								.append(entry.get("store_goods_total").getAsString());
					}
					JsonObject answer = new JsonObject();
					answer.add("store_cart_list", storeCartList);
					answer.addProperty("freight_hash", freightHash.toString());
					// Derived only from the cart_id text, so the same selection always gives the
					// same value.
					answer.addProperty("vat_hash", Integer.toHexString(request.get("cart_id").hashCode()));
					answer.addProperty("available_predeposit", "0.00");
					answer.addProperty("ifshow_offpay", false);
					JsonObject address = null;
					for (JsonElement entry : data.of(data.addresses, member)) {
						// Takes the first address, then lets any later address with is_default "1"
						// replace it. With addresses [A, B(default), C], B is chosen. A member
						// with no addresses gets an empty array instead of an object.
						if (address == null || "1".equals(entry.getAsJsonObject().get("is_default").getAsString())) {
							address = entry.getAsJsonObject();
						}
					}
					answer.add("address_info", address == null ? new JsonArray() : address);
					JsonObject invoice = new JsonObject();
					JsonArray invoices = data.of(data.invoices, member);
					// Without invoices, only content is sent, with no inv_id. Otherwise the
					// member's first invoice is used, shown as "title content".
					if (invoices.size() == 0) {
						invoice.addProperty("content", "不需要发票");
					} else {
						JsonObject first = invoices.get(0).getAsJsonObject();
						invoice.addProperty("inv_id", first.get("inv_id").getAsString());
						invoice.addProperty("content", first.get("inv_title").getAsString() + " " + first.get("inv_content").getAsString());
					}
					answer.add("inv_info", invoice);
					return answer;
				}
			}
		});
		// act=member_buy&op=change_address: each store's freight (freight_hash from buy_step1) to area_id
		server.memberApi("member_buy", "change_address", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				// This action takes no data lock. It reads only the request and the freight table,
				// and that table has its own lock.
				JsonObject content = new JsonObject();
				JsonObject offpay = new JsonObject();
				for (String store : request.get("freight_hash").split(",")) {
					String[] parts = store.split(":");
					// Parts that do not split into exactly two pieces are skipped. An empty
					// freight_hash therefore gives an empty content object. Each store is marked
					// "0" for cash on delivery.
					if (parts.length == 2) {
						content.addProperty(parts[0], money(cart.freight(Double.parseDouble(parts[1]), request.get("area_id"))));
						offpay.addProperty(parts[0], "0");
					}
				}
				JsonObject answer = new JsonObject();
				answer.addProperty("state", "success");
				answer.add("content", content);
				answer.addProperty("allow_offpay", "0");
				answer.add("allow_offpay_batch", offpay);
				answer.addProperty("offpay_hash", "0");
				answer.addProperty("offpay_hash_batch", "0");
				return answer;
			}
		});
		// act=member_buy&op=buy_step2: the orders of cart_id to address_id, with "voucher" =
		// "voucher_store_id|store_id|price"; answers the new pay_sn
		server.memberApi("member_buy", "buy_step2", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				synchronized (data) {
					// The whole purchase runs under the data lock, so order numbers, voucher state
					// and cart removal all change together.
					return cart.buy(member, request);
				}
			}
		});
		// act=goods&op=goods_commend: the catalogue's goods that are not in the member's cart (key optional)
		server.api("goods", "goods_commend", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				// When session gives null, no cart is consulted and every catalogue goods is
				// recommended.
				JsonObject member = data.session(request.get("key"));
				synchronized (data) {
					JsonArray list = new JsonArray();
					for (JsonElement element : data.goods) {
						JsonObject goods = element.getAsJsonObject();
						// Matching is by goods_id, so goods that are already in the cart are left
						// out whatever their quantity.
						if (member == null || cart.inCart(member, goods.get("goods_id").getAsString()) == null) {
							JsonObject item = new JsonObject();
							item.add("goods_id", goods.get("goods_id"));
							item.add("goods_name", goods.get("goods_name"));
							item.addProperty("goods_price", price(goods));
							item.add("goods_image_url", goods.get("goods_image"));
							list.add(item);
						}
					}
					JsonObject answer = new JsonObject();
					answer.add("goods_commend_list", list);
					return answer;
				}
			}
		});
	}

	/**
	 * Checks the rows, then the address, then the voucher, before changing anything, so a refused
	 * request leaves data as it was. It then numbers and writes one order per store, puts the new
	 * pay group first in data.orders and removes the bought rows from the cart.
	 */
	private Object buy(JsonObject member, ShopServer.Request request) {
		List<JsonObject> rows = rows(member, request.get("cart_id"));
		if (rows == null) {
			return ShopServer.error("购物车中无此商品");
		}
		JsonObject address = ShopData.find(data.of(data.addresses, member), "address_id", request.get("address_id"));
		if (address == null) {
			return ShopServer.error("请选择收货地址");
		}
		Map<String, JsonObject> stores = stores(rows);
		// no voucher comes as "" or "null|null|0.0"
		String[] voucherParts = request.get("voucher").split("\\|");
		JsonObject voucher = null;
		// The split uses "\\|" because String.split takes a regex. An empty string gives one part,
		// and a first part of "null" means no voucher.
		if (voucherParts.length == 3 && !voucherParts[0].isEmpty() && !"null".equals(voucherParts[0])) {
			// Only the member's vouchers in state "1" whose voucher_store_id and store_id both
			// match are candidates. If several match, the last one is used.
			for (JsonElement entry : data.of(data.vouchers, member)) {
				JsonObject own = entry.getAsJsonObject();
				if (own.get("voucher_store_id").getAsString().equals(voucherParts[0])
						&& own.get("store_id").getAsString().equals(voucherParts[1]) && "1".equals(own.get("voucher_state").getAsString())) {
					voucher = own;
				}
			}
			JsonObject store = voucher == null ? null : stores.get(voucher.get("store_id").getAsString());
			// The voucher is refused when none matched, when its store has no goods in this
			// purchase, or when the store total is below voucher_limit. For example, a limit of
			// 100 against a total of 99.9 is refused.
			if (store == null || store.get("store_goods_total").getAsDouble() < voucher.get("voucher_limit").getAsDouble()) {
				return ShopServer.error("代金券不可用");
			}
		}
		long paySn = 0;
		long orderSn = 0;
		int orderId = 0;
		// The new numbers are one above the highest found across all members' order groups. With
		// no orders at all, pay_sn and the first order_id and order_sn are each 1.
		for (JsonElement group : data.orders) {
			paySn = Math.max(paySn, group.getAsJsonObject().get("pay_sn").getAsLong());
			for (JsonElement order : group.getAsJsonObject().getAsJsonArray("order_list")) {
				orderSn = Math.max(orderSn, order.getAsJsonObject().get("order_sn").getAsLong());
				orderId = Math.max(orderId, order.getAsJsonObject().get("order_id").getAsInt());
			}
		}
		paySn++;
		// Unix seconds, shared by the group and all its orders.
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		JsonArray orderList = new JsonArray();
		double payAmount = 0;
		for (Map.Entry<String, JsonObject> store : stores.entrySet()) {
			JsonObject entry = store.getValue();
			double goodsAmount = entry.get("store_goods_total").getAsDouble();
			// Freight is worked out per store for the chosen address's area.
			double shipping = freight(goodsAmount, address.get("area_id").getAsString());
			JsonObject order = new JsonObject();
			order.addProperty("order_id", String.valueOf(++orderId));
			order.addProperty("order_sn", String.valueOf(++orderSn));
			order.addProperty("pay_sn", String.valueOf(paySn));
			order.add("buyer_id", member.get("member_id"));
			order.addProperty("store_id", store.getKey());
			order.add("store_name", entry.get("store_name"));
			order.addProperty("add_time", now);
			order.addProperty("goods_amount", money(goodsAmount));
			order.addProperty("shipping_fee", money(shipping));
			double amount = goodsAmount + shipping;
			// The voucher is taken off only its own store's order. orderId has already been
			// incremented, so the voucher records this new order. For example, goods 120 + freight
			// 0 − voucher 10 gives "110.00".
			if (voucher != null && voucher.get("store_id").getAsString().equals(store.getKey())) {
				amount -= voucher.get("voucher_price").getAsDouble();
				voucher.addProperty("voucher_state", "2");
				voucher.addProperty("voucher_state_text", "已使用");
				voucher.addProperty("voucher_order_id", String.valueOf(orderId));
			}
			order.addProperty("order_amount", money(amount));
			// Every new order starts as unpaid (state "10") with online payment.
			order.addProperty("order_state", "10");
			order.addProperty("state_desc", "待付款");
			order.addProperty("payment_code", "online");
			order.add("address_id", address.get("address_id"));
			JsonArray goodsList = new JsonArray();
			for (JsonElement element : entry.getAsJsonArray("goods_list")) {
				JsonObject goods = element.getAsJsonObject();
				JsonObject orderGoods = new JsonObject();
				// The order line reuses the cart row's id as its rec_id.
				orderGoods.addProperty("rec_id", goods.get("cart_id").getAsString());
				orderGoods.add("goods_id", goods.get("goods_id"));
				orderGoods.add("goods_name", goods.get("goods_name"));
				orderGoods.add("goods_price", goods.get("goods_price"));
				orderGoods.add("goods_num", goods.get("goods_num"));
				orderGoods.add("goods_pay_price", goods.get("goods_total"));
				orderGoods.add("goods_image_url", goods.get("goods_image_url"));
				goodsList.add(orderGoods);
			}
			order.add("extend_order_goods", goodsList);
			orderList.add(order);
			// Adds the unrounded order amounts; money formats the sum once, in the group.
			payAmount += amount;
		}
		JsonObject group = new JsonObject();
		group.addProperty("pay_sn", String.valueOf(paySn));
		group.addProperty("add_time", now);
		group.addProperty("pay_amount", money(payAmount));
		group.add("order_list", orderList);
		// Builds a new array with the new group in front of the old ones, so data.orders lists the
		// newest purchase first.
		JsonArray orders = new JsonArray();
		orders.add(group);
		orders.addAll(data.orders);
		data.orders = orders;
		// Only the rows that were bought leave the cart; any other rows stay.
		for (JsonObject row : rows) {
			data.of(data.carts, member).remove(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("pay_sn", String.valueOf(paySn));
		return answer;
	}

	/** The member's cart rows of "cartId|num,cartId|num", or null when one is not in the cart */
	private List<JsonObject> rows(JsonObject member, String cartIds) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (String cartId : cartIds.split(",")) {
			// Only the part before "|" is used. The quantity comes from the stored row, not from
			// the request.
			JsonObject row = row(data.of(data.carts, member), cartId.split("\\|")[0]);
			if (row == null) {
				return null;
			}
			rows.add(row);
		}
		return rows;
	}

	/** Per store id, in the rows' order: {store_name, store_goods_total, goods_list: [cart goods with goods_total]} */
	private Map<String, JsonObject> stores(List<JsonObject> rows) {
		// The LinkedHashMap keeps stores in the order their first row appears. That order is used
		// for freight_hash, the store list and the order ids.
		Map<String, JsonObject> stores = new LinkedHashMap<String, JsonObject>();
		for (JsonObject row : rows) {
			JsonObject goods = cartGoods(row, data.goods(row.get("goods_id").getAsString()));
			goods.addProperty("goods_total", money(goods.get("goods_sum").getAsDouble()));
			String storeId = goods.get("store_id").getAsString();
			JsonObject store = stores.get(storeId);
			if (store == null) {
				store = new JsonObject();
				store.add("store_name", goods.get("store_name"));
				store.addProperty("store_goods_total", 0);
				store.add("goods_list", new JsonArray());
				stores.put(storeId, store);
			}
			// The running total is rounded to cents after each row to keep floating-point drift
			// out. For example, 0.1 + 0.2 is stored as 0.3, not 0.30000000000000004.
			store.addProperty("store_goods_total", Math.round((store.get("store_goods_total").getAsDouble()
					+ goods.get("goods_sum").getAsDouble()) * 100) / 100.0);
			store.getAsJsonArray("goods_list").add(goods);
		}
		return stores;
	}

	/** A store's freight to an area: free from the limit on, else the area's or the default one */
	private synchronized double freight(double storeTotal, String areaId) {
		// The check is at-or-above: with a free_limit of 99, a total of 99.0 ships free. Otherwise
		// the areas map is keyed by the area_id text, and default covers any area not listed.
		if (storeTotal >= freight.get("free_limit").getAsDouble()) {
			return 0;
		}
		JsonObject areas = freight.getAsJsonObject("areas");
		return (areas.has(areaId) ? areas.get(areaId) : freight.get("default")).getAsDouble();
	}

	/** A cart row as the app lists it */
	private JsonObject cartGoods(JsonObject row, JsonObject goods) {
		JsonObject item = new JsonObject();
		item.add("cart_id", row.get("cart_id"));
		item.add("goods_id", goods.get("goods_id"));
		item.add("goods_name", goods.get("goods_name"));
		item.addProperty("goods_price", price(goods));
		item.add("goods_num", row.get("goods_num"));
		item.add("goods_image_url", goods.get("goods_image"));
		item.add("store_id", goods.get("store_id"));
		item.add("store_name", goods.get("store_name"));
		// goods_sum is price × quantity rounded to cents. For example, "3.33" × 3 gives 9.99.
		item.addProperty("goods_sum", Math.round(Double.parseDouble(price(goods)) * row.get("goods_num").getAsInt() * 100) / 100.0);
		return item;
	}

	private JsonObject inCart(JsonObject member, String goodsId) {
		// Returns the member's first cart row of these goods, or null.
		return ShopData.find(data.of(data.carts, member), "goods_id", goodsId);
	}

	private static JsonObject row(JsonArray rows, String cartId) {
		return ShopData.find(rows, "cart_id", cartId);
	}

	/** The price the goods sell at: the promotion price where there is one */
	private static String price(JsonObject goods) {
		// The promotion price is used whenever the goods have that field; otherwise the regular
		// price.
		return (goods.has("goods_promotion_price") ? goods.get("goods_promotion_price") : goods.get("goods_price")).getAsString();
	}

	static String money(double amount) {
		// Locale.ROOT keeps "." as the decimal separator on any device, and the format always
		// gives two places. For example, 34.5 becomes "34.50".
		return String.format(Locale.ROOT, "%.2f", amount);
	}
}
