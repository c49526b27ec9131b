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
	/** login key -> member */
	final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();

	@Override
	public synchronized void reset() throws Exception {
		index = ShopServer.readJson("index.json").getAsJsonArray();
		specials = ShopServer.readJson("specials.json").getAsJsonObject();
		members = ShopServer.readJson("members.json").getAsJsonArray();
		messages = ShopServer.readJson("messages.json").getAsJsonArray();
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
}
