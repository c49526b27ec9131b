// Part of the stand-in shop server (see ShopServer): the home page's modules and the specials.
package shopserver;

import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class IndexApis {

	static void register(final ShopServer server) {
		final ShopData data = server.data;
		// act=index: the home page's modules (banner list, featured goods, ...)
		server.api("index", null, new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				return data.index;
			}
		});
		// act=index&op=special: a special's modules; the web page of it under mobile//index.php when a
		// browser asks for a page (Accept: text/html), as the web views do; the app's own calls there read the modules
		server.api("index", "special", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				JsonElement modules = data.specials.get(request.get("special_id"));
				JsonArray special = modules == null ? new JsonArray() : modules.getAsJsonArray();
				return request.path.contains("//") && request.accept.contains("text/html") ? page(special) : special;
			}
		});
	}

	/** The special as a web page: each picture of its modules, linked to its target where that is a page */
	private static ShopServer.Body page(JsonArray special) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		for (JsonElement module : special) {
			for (String block : new String[] { "adv_list", "home3", "goods" }) {
				JsonObject items = module.getAsJsonObject().getAsJsonObject(block);
				if (items == null) {
					continue;
				}
				for (JsonElement item : items.getAsJsonArray("item")) {
					JsonObject entry = item.getAsJsonObject();
					String image = entry.has("image") ? entry.get("image").getAsString() : entry.get("goods_image").getAsString();
					boolean link = entry.has("type") && entry.get("type").getAsString().equals("url");
					html.append(link ? "<a href=\"" + entry.get("data").getAsString() + "\">" : "<div>")
							.append("<img width=\"100%\" src=\"").append(image).append("\">")
							.append(link ? "</a>" : "</div>");
				}
			}
		}
		return new ShopServer.Body("text/html; charset=utf-8", html.append("</body></html>").toString()
				.getBytes(StandardCharsets.UTF_8));
	}
}
