// Part of the stand-in shop server (see ShopServer): the member's account (logging in and out,
// registering, WeChat sign-in, passwords, profile, avatar) and the member's messages.
package shopserver;

import java.util.Base64;
import java.util.Random;
import java.util.UUID;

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
				return loggedIn(data, member);
			}
		});
		// act=login&op=register: a new member with a free name and e-mail is made and logged in
		server.api("login", "register", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				String name = request.get("username").trim(), email = request.get("email").trim();
				if (name.isEmpty() || request.get("password").isEmpty() || email.isEmpty()) {
					return ShopServer.error("用户名、密码和邮箱不能为空");
				}
				if (!request.get("password").equals(request.get("password_confirm"))) {
					return ShopServer.error("两次输入的密码不一致");
				}
				synchronized (data) {
					if (data.member(name) != null) {
						return ShopServer.error("用户名已存在");
					}
					for (JsonElement entry : data.members) {
						if (email.equalsIgnoreCase(entry.getAsJsonObject().get("member_email").getAsString())) {
							return ShopServer.error("邮箱已存在");
						}
					}
					return loggedIn(data, addMember(data, name, request.get("password"), email));
				}
			}
		});
		// act=login&op=find_password: a member name with its e-mail gets a new password, mailed to that
		// e-mail (here: printed), and the answer 1
		server.api("login", "find_password", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				JsonObject member = data.member(request.get("username"));
				if (member == null || request.get("email").isEmpty()
						|| !request.get("email").equalsIgnoreCase(member.get("member_email").getAsString())) {
					return ShopServer.error("手机号码与邮箱不匹配");
				}
				String password = String.valueOf(100000 + new Random().nextInt(900000));
				synchronized (data) {
					member.addProperty("member_passwd", password);
				}
				System.out.println("stand-in mail to " + request.get("email") + ": new password " + password);
				return 1;
			}
		});
		// act=login&op=wx_app_login: the member bound to the WeChat openid, made from its nickname,
		// sex and picture at the first sign-in, is logged in
		server.api("login", "wx_app_login", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				String openid = request.get("openid");
				if (openid.isEmpty()) {
					return ShopServer.error("微信授权失败");
				}
				JsonObject member = null;
				synchronized (data) {
					for (JsonElement entry : data.members) {
						JsonElement bound = entry.getAsJsonObject().get("member_wxopenid");
						if (bound != null && bound.getAsString().equals(openid)) {
							member = entry.getAsJsonObject();
						}
					}
					if (member == null) {
						String nickname = request.get("nickname").isEmpty() ? "微信用户" : request.get("nickname");
						member = addMember(data, nickname, UUID.randomUUID().toString(), "");
						member.addProperty("member_wxopenid", openid);
						member.addProperty("member_sex", request.get("sex"));
						if (!request.get("headimgurl").isEmpty()) {
							member.addProperty("member_avatar", request.get("headimgurl"));
						}
					}
				}
				return loggedIn(data, member);
			}
		});
		// act=logout: the key ends
		server.api("logout", null, new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				synchronized (data) {
					if (data.sessions.remove(request.get("key")) == null) {
						return ShopServer.error(NOT_LOGGED_IN);
					}
				}
				return 1;
			}
		});
		// act=member_index: the member's name, avatar, pre-deposit, recharge-card balance and points
		server.memberApi("member_index", null, new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				JsonObject info = new JsonObject();
				info.addProperty("user_name", member.get("member_name").getAsString());
				if (member.has("member_avatar")) {
					info.add("avator", member.get("member_avatar"));
				}
				info.addProperty("predepoit", field(member, "available_predeposit", "0.00"));
				info.addProperty("available_rc_balance", field(member, "available_rc_balance", "0.00"));
				info.addProperty("point", field(member, "member_points", "0"));
				JsonObject answer = new JsonObject();
				answer.add("member_info", info);
				return answer;
			}
		});
		// act=member_information&op=get_information: the member's profile
		server.memberApi("member_information", "get_information", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				JsonObject info = new JsonObject();
				for (String name : new String[] { "member_name", "member_truename", "member_sex", "member_birthday" }) {
					info.addProperty(name, field(member, name, ""));
				}
				if (member.has("member_avatar")) {
					info.add("avator", member.get("member_avatar"));
				}
				JsonObject answer = new JsonObject();
				answer.add("member_info", info);
				return answer;
			}
		});
		// act=member_information&op=edit_information: saves the true name, sex (1 male, 2 female, 3 secret)
		// and birthday (yyyy-M-d)
		server.memberApi("member_information", "edit_information", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				synchronized (data) {
					member.addProperty("member_truename", request.get("member_truename"));
					member.addProperty("member_sex", request.get("member_sex"));
					member.addProperty("member_birthday", request.get("birthday"));
				}
				return 1;
			}
		});
		// act=member_information&op=upload: the picture "pic" becomes the member's avatar, served by op=avatar
		server.memberApi("member_information", "upload", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				byte[] picture = request.files.get("pic");
				if (picture == null || picture.length == 0) {
					return ShopServer.error("没有上传图片");
				}
				String url = "http://www.shop.example/mobile/index.php?act=member_information&op=avatar&member_id="
						+ member.get("member_id").getAsString() + "&v=" + System.nanoTime();
				synchronized (data) {
					member.addProperty("member_avatar_png", Base64.getEncoder().encodeToString(picture));
					member.addProperty("member_avatar", url);
				}
				JsonObject answer = new JsonObject();
				answer.addProperty("avatar_url", url);
				return answer;
			}
		});
		// act=member_information&op=avatar&member_id=..: the member's uploaded picture
		server.api("member_information", "avatar", new ShopServer.Api() {
			@Override
			public Object call(ShopServer.Request request) {
				synchronized (data) {
					for (JsonElement entry : data.members) {
						JsonObject member = entry.getAsJsonObject();
						if (member.get("member_id").getAsString().equals(request.get("member_id"))
								&& member.has("member_avatar_png")) {
							return new ShopServer.Body("image/png",
									Base64.getDecoder().decode(member.get("member_avatar_png").getAsString()));
						}
					}
				}
				return null;
			}
		});
		// act=member_security&op=modify_pwd: the right original password is replaced by the new one
		server.memberApi("member_security", "modify_pwd", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
				if (request.get("password").isEmpty() || !request.get("password").equals(request.get("confirm_password"))) {
					return ShopServer.error("两次输入的密码不一致");
				}
				synchronized (data) {
					if (!member.get("member_passwd").getAsString().equals(request.get("original_password"))) {
						return ShopServer.error("原始密码错误");
					}
					member.addProperty("member_passwd", request.get("password"));
				}
				return 1;
			}
		});
		// act=member_message&op=system_msg: the member's messages, page "curpage" (from 0) of "page",
		// with the number of unread ones; "message" is null when the member has none at all
		server.memberApi("member_message", "system_msg", new ShopServer.MemberApi() {
			@Override
			public Object call(ShopServer.Request request, JsonObject member) {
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

	/** The field of an entry (a member, a goods) as text, or the default when the entry has none */
	static String field(JsonObject entry, String name, String defaultValue) {
		return entry.has(name) ? entry.get(name).getAsString() : defaultValue;
	}

	/** The answer of a login: the member's name and a new key */
	static JsonObject loggedIn(ShopData data, JsonObject member) {
		JsonObject answer = new JsonObject();
		answer.addProperty("username", member.get("member_name").getAsString());
		answer.addProperty("key", data.login(member));
		return answer;
	}

	/** Adds a member with the next member_id; a name already taken gets that id appended */
	static JsonObject addMember(ShopData data, String name, String password, String email) {
		synchronized (data) {
			int id = 0;
			for (JsonElement entry : data.members) {
				id = Math.max(id, entry.getAsJsonObject().get("member_id").getAsInt());
			}
			id++;
			JsonObject member = new JsonObject();
			member.addProperty("member_id", String.valueOf(id));
			member.addProperty("member_name", data.member(name) == null ? name : name + id);
			member.addProperty("member_passwd", password);
			member.addProperty("member_email", email);
			data.members.add(member);
			return member;
		}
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
