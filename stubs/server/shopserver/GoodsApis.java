// Part of the stand-in shop server (see ShopServer): the goods classes, the goods list and details, adding to the
// member's cart, favourites and browse history, and the group buys (flash sale). The classes (3 levels), the specs
// of the goods that have them and the group buys are in stubs/data/goods_class.json, goods_specs.json and
// groupbuys.json; the goods are ShopData's catalogue.
package shopserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class GoodsApis implements ShopServer.Reset {

	private final ShopData data;
	private JsonArray classes;
	private JsonObject specs;
	private JsonArray groupbuys;

	private GoodsApis(ShopData data) {
		this.data = data;
	}

	@Override
	public void reset() throws Exception {
		classes = ShopServer.readJson("goods_class.json").getAsJsonArray();
		specs = ShopServer.readJson("goods_specs.json").getAsJsonObject();
		groupbuys = ShopServer.readJson("groupbuys.json").getAsJsonArray();
		// special 7 (团购): the goods of the running group buys
		JsonArray items = new JsonArray();
		for (JsonObject buy : groupbuys("on", "")) {
			JsonObject item = new JsonObject();
			for (String name : new String[] { "goods_id", "goods_name", "goods_price", "goods_image" }) {
				item.add(name, buy.get(name));
			}
			item.add("goods_promotion_price", buy.get("groupbuy_price"));
			items.add(item);
		}
		JsonObject goods = new JsonObject();
		goods.add("item", items);
		JsonObject module = new JsonObject();
		module.add("goods", goods);
		JsonArray special = new JsonArray();
		special.add(module);
		data.specials.add("7", special);
	}

	static void register(final ShopServer server) {
		final GoodsApis apis = new GoodsApis(server.data);
		final ShopData data = server.data;
		server.onReset(apis);
		// act=goods_class: the top-level classes; with gc_id, that class's subclasses
		server.api("goods_class", null, new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				JsonArray list = request.get("gc_id").isEmpty() ? apis.classes : apis.children(apis.classes, request.get("gc_id"));
				JsonArray classList = new JsonArray();
				for (JsonElement entry : list == null ? new JsonArray() : list) {
					JsonObject copy = entry.getAsJsonObject().deepCopy();
					copy.remove("children");
					classList.add(copy);
				}
				JsonObject answer = new JsonObject();
				answer.add("class_list", classList);
				return answer;
			}
		});
		// act=goods&op=goods_list: the goods of class gc_id (at any level) or, without it, those whose name or
		// class name holds the keyword; page curpage (from 1) of "page", with hasmore and page_total beside datas
		server.api("goods", "goods_list", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				String keyword = request.get("keyword");
				Set<String> classes = new HashSet<String>();
				if (request.get("gc_id").isEmpty()) {
					apis.classesNamed(apis.classes, keyword, classes);
				} else {
					classes.add(request.get("gc_id"));
				}
				JsonArray found = new JsonArray();
				synchronized (data) {
					for (JsonElement entry : data.goods) {
						JsonObject goods = entry.getAsJsonObject();
						boolean match = classes.contains(MemberApis.field(goods, "gc_id_1", ""))
								|| classes.contains(MemberApis.field(goods, "gc_id_2", ""))
								|| classes.contains(MemberApis.field(goods, "gc_id_3", "")) || request.get("gc_id").isEmpty()
										&& goods.get("goods_name").getAsString().contains(keyword);
						if (match) {
							found.add(listEntry(goods));
						}
					}
				}
				JsonObject page = MemberApis.page(found, request.getInt("curpage", 1) - 1, request.getInt("page", 10),
						"goods_list");
				JsonObject answer = ShopServer.datas(page);
				answer.add("hasmore", page.getAsJsonObject("browse_page").get("hasmore"));
				answer.add("page_total", page.getAsJsonObject("browse_page").get("page_total"));
				page.remove("browse_page");
				return answer;
			}
		});
		// act=goods&op=goods_detail: the goods with its images, specs, running promotion and recommended goods
		server.api("goods", "goods_detail", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				JsonObject goods = data.goods(request.get("goods_id"));
				return goods == null ? ShopServer.error("商品不存在") : apis.details(goods);
			}
		});
		// act=member_cart&op=cart_add: adds "quantity" of the goods to the member's cart (a row per goods)
		server.memberApi("member_cart", "cart_add", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				JsonObject goods = data.goods(request.get("goods_id"));
				int quantity = request.getInt("quantity", 0);
				if (goods == null || quantity < 1) {
					return ShopServer.error("参数错误");
				}
				synchronized (data) {
					JsonArray cart = data.of(data.carts, member);
					JsonObject row = ShopData.find(cart, "goods_id", request.get("goods_id"));
					int num = quantity + (row == null ? 0 : row.get("goods_num").getAsInt());
					if (num > goods.get("goods_storage").getAsInt()) {
						return ShopServer.error("库存不足");
					}
					if (row == null) {
						row = new JsonObject();
						row.addProperty("cart_id", String.valueOf(nextId(data.carts, "cart_id")));
						row.addProperty("goods_id", request.get("goods_id"));
						cart.add(row);
					}
					row.addProperty("goods_num", String.valueOf(num));
				}
				return "1";
			}
		});
		// act=member_favorites&op=favorites_add: adds the goods to the member's favourites, once
		server.memberApi("member_favorites", "favorites_add", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				if (data.goods(request.get("goods_id")) == null) {
					return ShopServer.error("商品不存在");
				}
				synchronized (data) {
					JsonArray favorites = data.of(data.favorites, member);
					if (ShopData.find(favorites, "goods_id", request.get("goods_id")) != null) {
						return ShopServer.error("您已经收藏了该商品");
					}
					JsonObject favorite = new JsonObject();
					favorite.addProperty("fav_id", String.valueOf(nextId(data.favorites, "fav_id")));
					favorite.addProperty("goods_id", request.get("goods_id"));
					favorite.addProperty("fav_time", String.valueOf(System.currentTimeMillis() / 1000));
					favorites.add(favorite);
				}
				return "1";
			}
		});
		// act=member_goodsbrowse&op=addbrowse: puts goods "gid" first in the member's browse history
		server.memberApi("member_goodsbrowse", "addbrowse", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				if (data.goods(request.get("gid")) == null) {
					return ShopServer.error("商品不存在");
				}
				synchronized (data) {
					JsonArray browse = data.of(data.browse, member);
					for (int i = browse.size() - 1; i >= 0; i--) {
						if (browse.get(i).getAsJsonObject().get("goods_id").getAsString().equals(request.get("gid"))) {
							browse.remove(i);
						}
					}
					JsonObject entry = new JsonObject();
					entry.addProperty("goods_id", request.get("gid"));
					entry.addProperty("browsetime", String.valueOf(System.currentTimeMillis() / 1000));
					JsonArray latestFirst = new JsonArray();
					latestFirst.add(entry);
					latestFirst.addAll(browse);
					data.browse.add(member.get("member_id").getAsString(), latestFirst);
				}
				return "1";
			}
		});
		// act=goods_groupbuy&op=groupbuy_list: the running group buys (of session time_id, when given), page
		// curpage (from 0); status -1 while that session has not begun today, else 0
		server.api("goods_groupbuy", "groupbuy_list", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				return apis.groupbuyPage(request, "on", hour < request.getInt("time_id", 0) ? -1 : 0);
			}
		});
		// act=goods_groupbuy&op=groupbuy_soon: the group buys that have not begun
		server.api("goods_groupbuy", "groupbuy_soon", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				return apis.groupbuyPage(request, "soon", -1);
			}
		});
	}

	private JsonObject groupbuyPage(ShopServer.Request request, String state, int status) {
		JsonArray list = new JsonArray();
		for (JsonObject buy : groupbuys(state, request.get("time_id"))) {
			list.add(buy);
		}
		JsonObject page = MemberApis.page(list, request.getInt("curpage", 0), request.getInt("page", 10), "groupbuy_list");
		page.addProperty("status", status);
		return page;
	}

	/** The group buys in this state (of this session, unless it is ""), each with its goods' name, price and image */
	private List<JsonObject> groupbuys(String state, String timeId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement entry : groupbuys) {
			JsonObject buy = entry.getAsJsonObject().deepCopy();
			JsonObject goods = data.goods(buy.get("goods_id").getAsString());
			if (goods == null || !buy.get("state").getAsString().equals(state)
					|| !(timeId.isEmpty() || buy.get("time_id").getAsString().equals(timeId))) {
				continue;
			}
			for (String name : new String[] { "goods_name", "goods_price", "goods_image", "store_id", "store_name" }) {
				buy.add(name, goods.get(name));
			}
			buy.addProperty("groupbuy_price", String.format("%.2f", goods.get("goods_price").getAsDouble()
					* buy.get("discount").getAsDouble()));
			found.add(buy);
		}
		return found;
	}

	private JsonObject details(JsonObject goods) {
		String goodsId = goods.get("goods_id").getAsString();
		JsonObject info = new JsonObject();
		for (String name : new String[] { "goods_id", "goods_name", "goods_price", "goods_marketprice", "goods_salenum",
				"goods_storage", "store_id", "gc_id_1", "gc_id_2", "gc_id_3", "goods_jingle" }) {
			info.addProperty(name, MemberApis.field(goods, name, ""));
		}
		info.addProperty("promotion_price", MemberApis.field(goods, "goods_promotion_price", ""));
		info.addProperty("title", "");
		info.addProperty("upper_limit", "");
		for (JsonObject buy : groupbuys("on", "")) {
			if (buy.get("goods_id").getAsString().equals(goodsId)) {
				info.addProperty("promotion_price", buy.get("groupbuy_price").getAsString());
				info.addProperty("title", buy.get("groupbuy_name").getAsString());
				info.addProperty("upper_limit", buy.get("upper_limit").getAsString());
			}
		}
		JsonObject spec = goods.has("goods_commonid") ? specs.getAsJsonObject(goods.get("goods_commonid").getAsString()) : null;
		JsonObject answer = new JsonObject();
		info.add("spec_name", spec == null ? null : spec.get("spec_name"));
		info.add("spec_value", spec == null ? null : spec.get("spec_value"));
		answer.add("goods_info", info);
		answer.add("spec_list", spec == null ? null : spec.get("spec_list"));
		StringBuilder images = new StringBuilder(goods.get("goods_image").getAsString());
		if (goods.has("goods_images")) {
			for (JsonElement image : goods.getAsJsonArray("goods_images")) {
				images.append(',').append(image.getAsString());
			}
		}
		answer.addProperty("goods_image", images.toString());
		// recommended: up to 4 other goods of the same top-level class, other than this goods' specs
		JsonArray commend = new JsonArray();
		synchronized (data) {
			for (JsonElement entry : data.goods) {
				JsonObject other = entry.getAsJsonObject();
				if (commend.size() < 4 && MemberApis.field(other, "gc_id_1", "").equals(MemberApis.field(goods, "gc_id_1", ""))
						&& !other.get("goods_id").getAsString().equals(goodsId)
						&& !(goods.has("goods_commonid") && goods.get("goods_commonid").equals(other.get("goods_commonid")))) {
					JsonObject item = new JsonObject();
					for (String name : new String[] { "goods_id", "goods_name", "goods_price" }) {
						item.add(name, other.get(name));
					}
					item.add("goods_image_url", other.get("goods_image"));
					commend.add(item);
				}
			}
		}
		answer.add("goods_commend_list", commend);
		answer.addProperty("IsHaveBuy", "0");
		return answer;
	}

	/** Adds the ids of the classes (at every level) whose name holds the keyword */
	private void classesNamed(JsonArray list, String keyword, Set<String> ids) {
		for (JsonElement entry : list) {
			JsonObject node = entry.getAsJsonObject();
			if (!keyword.isEmpty() && node.get("gc_name").getAsString().contains(keyword)) {
				ids.add(node.get("gc_id").getAsString());
			}
			if (node.has("children")) {
				classesNamed(node.getAsJsonArray("children"), keyword, ids);
			}
		}
	}

	/** The subclasses of class gcId, searched at every level; null when there is no such class */
	private JsonArray children(JsonArray list, String gcId) {
		for (JsonElement entry : list) {
			JsonObject node = entry.getAsJsonObject();
			JsonArray children = node.has("children") ? node.getAsJsonArray("children") : new JsonArray();
			if (node.get("gc_id").getAsString().equals(gcId)) {
				return children;
			}
			JsonArray found = children(children, gcId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static JsonObject listEntry(JsonObject goods) {
		JsonObject item = new JsonObject();
		for (String name : new String[] { "goods_id", "goods_name", "goods_price", "goods_marketprice", "goods_salenum" }) {
			item.add(name, goods.get(name));
		}
		item.add("goods_image_url", goods.get("goods_image"));
		return item;
	}

	/** One more than the largest id under this name in every member's list of the store */
	private static int nextId(JsonObject store, String name) {
		int max = 0;
		for (String member : store.keySet()) {
			for (JsonElement entry : store.getAsJsonArray(member)) {
				max = Math.max(max, entry.getAsJsonObject().get(name).getAsInt());
			}
		}
		return max + 1;
	}
}
