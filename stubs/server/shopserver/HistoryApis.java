// Part of the stand-in shop server (see ShopServer): the member's favourites, browse history and the reading of a
// system message.
package shopserver;

import java.util.Iterator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HistoryApis {

	static void register(final ShopServer server) {
		final ShopData data = server.data;
		// act=member_favorites&op=favorites_list: page "curpage" (from 1) of "page" favourites, each with its goods;
		// the number of pages as the answer's page_total
		server.memberApi("member_favorites", "favorites_list", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				JsonArray list = new JsonArray();
				synchronized (data) {
					for (JsonElement entry : data.of(data.favorites, member)) {
						JsonObject goods = data.goods(entry.getAsJsonObject().get("goods_id").getAsString());
						if (goods != null) {
							JsonObject row = new JsonObject();
							row.add("fav_id", entry.getAsJsonObject().get("fav_id"));
							row.add("goods_id", goods.get("goods_id"));
							row.add("goods_name", goods.get("goods_name"));
							row.add("goods_price", goods.get("goods_price"));
							row.add("goods_image_url", goods.get("goods_image"));
							list.add(row);
						}
					}
				}
				JsonObject datas = MemberApis.page(list, request.getInt("curpage", 1) - 1, request.getInt("page", 10),
						"favorites_list");
				JsonObject answer = ShopServer.datas(datas);
				answer.addProperty("page_total", datas.remove("browse_page").getAsJsonObject().get("page_total").getAsString());
				return answer;
			}
		});
		// act=member_favorites&op=favorites_del: removes the member's favourite "fav_id"
		server.memberApi("member_favorites", "favorites_del", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				return remove(data, data.of(data.favorites, member), "fav_id", request.get("fav_id"))
						? "1" : ShopServer.error("该商品不在收藏中");
			}
		});
		// act=member_goodsbrowse&op=browse_list: page "curpage" (from 1) of "page" goods viewed, latest first
		server.memberApi("member_goodsbrowse", "browse_list", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				JsonArray list = new JsonArray();
				synchronized (data) {
					for (JsonElement entry : data.of(data.browse, member)) {
						JsonObject goods = data.goods(entry.getAsJsonObject().get("goods_id").getAsString());
						if (goods != null) {
							JsonObject row = new JsonObject();
							for (String field : new String[] { "goods_id", "goods_name", "goods_image", "goods_marketprice",
									"goods_promotion_price" }) {
								row.add(field, goods.get(field));
							}
							list.add(row);
						}
					}
				}
				return MemberApis.page(list, request.getInt("curpage", 1) - 1, request.getInt("page", 10), "browselist");
			}
		});
		// act=member_goodsbrowse&op=del: removes "goods_id" from the member's history
		server.memberApi("member_goodsbrowse", "del", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				return remove(data, data.of(data.browse, member), "goods_id", request.get("goods_id"))
						? "1" : ShopServer.error("该商品不在浏览记录中");
			}
		});
		// act=member_message&op=msg_info: the member's message "message_id", now read
		server.memberApi("member_message", "msg_info", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				synchronized (data) {
					for (JsonElement entry : data.messages) {
						JsonObject message = entry.getAsJsonObject();
						if (message.get("message_id").getAsString().equals(request.get("message_id"))
								&& message.get("to_member_id").equals(member.get("member_id"))) {
							message.addProperty("message_open", "1");
							return message;
						}
					}
				}
				return ShopServer.error("消息不存在");
			}
		});
	}

	/** Removes the entries whose field has this value; false when there was none */
	private static boolean remove(ShopData data, JsonArray list, String field, String value) {
		boolean removed = false;
		synchronized (data) {
			for (Iterator<JsonElement> it = list.iterator(); it.hasNext();) {
				if (it.next().getAsJsonObject().get(field).getAsString().equals(value)) {
					it.remove();
					removed = true;
				}
			}
		}
		return removed;
	}
}
