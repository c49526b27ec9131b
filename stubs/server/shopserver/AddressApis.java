// Part of the stand-in shop server (see ShopServer): the member's addresses (ShopData.addresses), the area
// tree they are picked from (stubs/data/areas.json: province > city > district), the member's invoices
// (ShopData.invoices) and the invoice contents a member may choose (stubs/data/invoice_contents.json).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class AddressApis {

	/** The fields of an address that address_add and address_edit take from the request */
	private static final String[] FIELDS = {"true_name", "mob_phone", "tel_phone", "city_id", "area_id", "area_info",
			"address", "is_default"};

	private JsonArray areas;
	private JsonArray invoiceContents;

	static void register(final ShopServer server) {
		final ShopData data = server.data;
		final AddressApis apis = new AddressApis();
		server.onReset(() -> {
			apis.areas = ShopServer.readJson("areas.json").getAsJsonArray();
			apis.invoiceContents = ShopServer.readJson("invoice_contents.json").getAsJsonArray();
		});
		// act=member_address&op=address_list: all the member's addresses
		server.memberApi("member_address", "address_list", (request, member) -> {
			JsonObject answer = new JsonObject();
			synchronized (data) {
				answer.add("address_list", data.of(data.addresses, member).deepCopy());
			}
			return answer;
		});
		// act=member_address&op=address_add: a new address, {"address_id": id}
		server.memberApi("member_address", "address_add", (request, member) -> {
			String error = apis.check(request);
			if (error != null) {
				return ShopServer.error(error);
			}
			synchronized (data) {
				int id = 0;
				for (String memberId : data.addresses.keySet()) {
					for (JsonElement address : data.addresses.getAsJsonArray(memberId)) {
						id = Math.max(id, address.getAsJsonObject().get("address_id").getAsInt());
					}
				}
				JsonObject address = new JsonObject();
				address.addProperty("address_id", String.valueOf(id + 1));
				address.addProperty("member_id", member.get("member_id").getAsString());
				JsonArray own = data.of(data.addresses, member);
				own.add(address);
				fill(own, address, request);
				JsonObject answer = new JsonObject();
				answer.addProperty("address_id", String.valueOf(id + 1));
				return answer;
			}
		});
		// act=member_address&op=address_edit: changes the member's address "address_id"
		server.memberApi("member_address", "address_edit", (request, member) -> {
			String error = apis.check(request);
			if (error != null) {
				return ShopServer.error(error);
			}
			synchronized (data) {
				JsonArray own = data.of(data.addresses, member);
				JsonObject address = ShopData.find(own, "address_id", request.get("address_id"));
				if (address == null) {
					return ShopServer.error("地址不存在");
				}
				fill(own, address, request);
				return 1;
			}
		});
		// act=member_address&op=address_del: deletes the member's address "address_id"
		server.memberApi("member_address", "address_del", (request, member) -> {
			synchronized (data) {
				JsonArray own = data.of(data.addresses, member);
				JsonObject address = ShopData.find(own, "address_id", request.get("address_id"));
				if (address == null) {
					return ShopServer.error("地址不存在");
				}
				own.remove(address);
				return 1;
			}
		});
		// act=member_address&op=area_list: the areas under "area_id" (the provinces without it), [] under a district
		server.memberApi("member_address", "area_list", (request, member) -> {
			JsonArray level = apis.areas;
			if (request.params.containsKey("area_id")) {
				JsonObject area = apis.area(apis.areas, request.get("area_id"));
				level = area == null || !area.has("children") ? new JsonArray() : area.getAsJsonArray("children");
			}
			JsonArray list = new JsonArray();
			for (JsonElement element : level) {
				JsonObject entry = new JsonObject();
				entry.add("area_id", element.getAsJsonObject().get("area_id"));
				entry.add("area_name", element.getAsJsonObject().get("area_name"));
				list.add(entry);
			}
			JsonObject answer = new JsonObject();
			answer.add("area_list", list);
			return answer;
		});
		// act=member_invoice&op=invoice_list: all the member's invoices
		server.memberApi("member_invoice", "invoice_list", (request, member) -> {
			JsonObject answer = new JsonObject();
			synchronized (data) {
				answer.add("invoice_list", data.of(data.invoices, member).deepCopy());
			}
			return answer;
		});
		// act=member_invoice&op=invoice_add: a new invoice for a person, or a company named "inv_title",
		// with one of the contents; {"inv_id": id}
		server.memberApi("member_invoice", "invoice_add", (request, member) -> {
			String title;
			if (request.get("inv_title_select").equals("person")) {
				title = "个人";
			} else if (request.get("inv_title_select").equals("company")) {
				title = request.get("inv_title").trim();
				if (title.isEmpty()) {
					return ShopServer.error("请填写公司名称");
				}
			} else {
				return ShopServer.error("请选择发票抬头");
			}
			if (!apis.invoiceContents.contains(new JsonPrimitive(request.get("inv_content")))) {
				return ShopServer.error("请选择发票内容");
			}
			synchronized (data) {
				int id = 0;
				for (String memberId : data.invoices.keySet()) {
					for (JsonElement invoice : data.invoices.getAsJsonArray(memberId)) {
						id = Math.max(id, invoice.getAsJsonObject().get("inv_id").getAsInt());
					}
				}
				JsonObject invoice = new JsonObject();
				invoice.addProperty("inv_id", String.valueOf(id + 1));
				invoice.addProperty("member_id", member.get("member_id").getAsString());
				invoice.addProperty("inv_title", title);
				invoice.addProperty("inv_content", request.get("inv_content"));
				data.of(data.invoices, member).add(invoice);
				JsonObject answer = new JsonObject();
				answer.addProperty("inv_id", String.valueOf(id + 1));
				return answer;
			}
		});
		// act=member_invoice&op=invoice_del: deletes the member's invoice "inv_id"
		server.memberApi("member_invoice", "invoice_del", (request, member) -> {
			synchronized (data) {
				JsonArray own = data.of(data.invoices, member);
				JsonObject invoice = ShopData.find(own, "inv_id", request.get("inv_id"));
				if (invoice == null) {
					return ShopServer.error("发票不存在");
				}
				own.remove(invoice);
				return 1;
			}
		});
		// act=member_invoice&op=invoice_content_list: the contents an invoice may have
		server.memberApi("member_invoice", "invoice_content_list", (request, member) -> {
			JsonObject answer = new JsonObject();
			answer.add("invoice_content_list", apis.invoiceContents.deepCopy());
			return answer;
		});
	}

	/** What is wrong with an address to add or edit: an empty field, or a city and district that don't go together */
	private String check(ShopServer.Request request) {
		if (request.get("true_name").trim().isEmpty() || request.get("mob_phone").trim().isEmpty()
				|| request.get("address").trim().isEmpty()) {
			return "请填写完整的收货信息";
		}
		JsonObject city = area(areas, request.get("city_id"));
		if (city == null || !areas.contains(city) || area(city.getAsJsonArray("children"), request.get("area_id")) == null) {
			return "请选择所在地区";
		}
		return null;
	}

	/** Writes the request's fields into the address; a new default takes the default from the member's others */
	private static void fill(JsonArray own, JsonObject address, ShopServer.Request request) {
		for (String field : FIELDS) {
			address.addProperty(field, request.get(field));
		}
		if (!address.get("is_default").getAsString().equals("1")) {
			address.addProperty("is_default", "0");
			return;
		}
		for (JsonElement other : own) {
			if (other != address) {
				other.getAsJsonObject().addProperty("is_default", "0");
			}
		}
	}

	/** The area with this id anywhere under the given level, or null */
	private JsonObject area(JsonArray level, String id) {
		if (level == null) {
			return null;
		}
		for (JsonElement element : level) {
			JsonObject area = element.getAsJsonObject();
			if (area.get("area_id").getAsString().equals(id)) {
				return area;
			}
			JsonObject found = area(area.getAsJsonArray("children"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
