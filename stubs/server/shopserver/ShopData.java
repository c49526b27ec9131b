// Part of the stand-in shop server (see ShopServer): its data in memory, seeded from stubs/data.
package shopserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ShopData implements ShopServer.Reset {

	JsonArray index;
	JsonObject specials;
	JsonArray members;
	JsonArray messages;
	/** The catalogue: each goods with its fields, as the details call gives them (goods.json) */
	JsonArray goods;
	/** Per member id, the cart's rows: {"cart_id", "goods_id", "goods_num"} (carts.json) */
	JsonObject carts;
	/** Per member id, the favourites: {"fav_id", "goods_id", "fav_time"} (favorites.json) */
	JsonObject favorites;
	/** Per member id, the goods viewed, latest first: {"goods_id", "browsetime"} (browse.json) */
	JsonObject browse;
	/** Per member id, the addresses: {"address_id", "true_name", "mob_phone", "tel_phone", "area_id", "city_id",
	 * "area_info", "address", "is_default"} (addresses.json) */
	JsonObject addresses;
	/** Per member id, the invoices: {"inv_id", "inv_title", "inv_content"} (invoices.json) */
	JsonObject invoices;
	/** The order groups, latest first: {"pay_sn", "add_time", "pay_amount", "order_list"[] of orders with their
	 * "extend_order_goods"} (orders.json); buy_step2 adds, payment, cancel and receipt change the states */
	JsonArray orders;
	/** Per member id, the vouchers (vouchers.json); voucher_state "1" usable, "2" used, "3" expired */
	JsonObject vouchers;
	/** login key -> member */
	final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();

	@Override
	public synchronized void reset() throws Exception {
		index = ShopServer.readJson("index.json").getAsJsonArray();
		specials = ShopServer.readJson("specials.json").getAsJsonObject();
		members = ShopServer.readJson("members.json").getAsJsonArray();
		messages = ShopServer.readJson("messages.json").getAsJsonArray();
		goods = ShopServer.readJson("goods.json").getAsJsonArray();
		carts = ShopServer.readJson("carts.json").getAsJsonObject();
		favorites = ShopServer.readJson("favorites.json").getAsJsonObject();
		browse = ShopServer.readJson("browse.json").getAsJsonObject();
		addresses = ShopServer.readJson("addresses.json").getAsJsonObject();
		invoices = ShopServer.readJson("invoices.json").getAsJsonObject();
		orders = ShopServer.readJson("orders.json").getAsJsonArray();
		vouchers = ShopServer.readJson("vouchers.json").getAsJsonObject();
		sessions.clear();
	}

	synchronized JsonObject member(String username) {
		for (JsonElement member : members) {
			if (member.getAsJsonObject().get("member_name").getAsString().equals(username)) {
				return member.getAsJsonObject();
			}
		}
		return null;
	}

	synchronized String login(JsonObject member) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, member);
		return key;
	}

	/** The member logged in with this key, or null */
	synchronized JsonObject session(String key) {
		return sessions.get(key);
	}

	/** The goods with this id, or null */
	synchronized JsonObject goods(String goodsId) {
		return find(goods, "goods_id", goodsId);
	}

	/** The entry of the list whose field has this value, or null */
	static JsonObject find(JsonArray list, String field, String value) {
		for (JsonElement element : list) {
			if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** The member's list in a per-member store (carts, favorites, browse, addresses, invoices, vouchers), made empty when it has none */
	synchronized JsonArray of(JsonObject store, JsonObject member) {
		String memberId = member.get("member_id").getAsString();
		if (!store.has(memberId)) {
			store.add(memberId, new JsonArray());
		}
		return store.getAsJsonArray(memberId);
	}
}
