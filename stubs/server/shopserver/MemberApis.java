// Part of the stand-in shop server (see ShopServer): logging in and the member's messages.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

class MemberApis {

	static final String NOT_LOGGED_IN = "请登录";

	static void register(final ShopServer server) {
		final ShopData data = server.data;
		// act=login: username and password give a key for the member's calls
		server.api("login", null, new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				JsonObject member = data.member(request.get("username"));
				if (member == null || !member.get("member_passwd").getAsString().equals(request.get("password"))) {
					return ShopServer.error("用户名或密码错误");
				}
				JsonObject answer = new JsonObject();
				answer.addProperty("username", member.get("member_name").getAsString());
				answer.addProperty("key", data.login(member));
				return answer;
			}
		});
		// act=member_message&op=system_msg: the member's messages, page "curpage" (from 0) of "page",
		// with the number of unread ones; "message" is null when the member has none at all
		server.api("member_message", "system_msg", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				JsonObject member = data.session(request.get("key"));
				if (member == null) {
					return ShopServer.error(NOT_LOGGED_IN);
				}
				String memberId = member.get("member_id").getAsString();
				JsonArray own = new JsonArray();
				int unread = 0;
				for (JsonElement message : data.messages) {
					JsonObject entry = message.getAsJsonObject();
					if (entry.get("to_member_id").getAsString().equals(memberId)) {
						own.add(entry);
						if (entry.get("message_open").getAsString().equals("0")) {
							unread++;
						}
					}
				}
				JsonObject answer = page(own, request.getInt("curpage", 0), request.getInt("page", 10), "message");
				answer.addProperty("new_message_num", unread);
				if (own.size() == 0) {
					answer.add("message", JsonNull.INSTANCE);
				}
				return answer;
			}
		});
	}

	/** Page "curpage" (from 0) of "size" entries of the list, under "name", with browse_page */
	static JsonObject page(JsonArray list, int curpage, int size, String name) {
		JsonArray items = new JsonArray();
		for (long i = (long) curpage * size; i < list.size() && i < (long) (curpage + 1) * size; i++) {
			items.add(list.get((int) i));
		}
		JsonObject browsePage = new JsonObject();
		browsePage.addProperty("page_total", (int) ((list.size() + (long) size - 1) / size));
		browsePage.addProperty("hasmore", (long) (curpage + 1) * size < list.size());
		JsonObject answer = new JsonObject();
		answer.add(name, items);
		answer.add("browse_page", browsePage);
		return answer;
	}
}
