// Part of the stand-in shop server (see ShopServer): the picture sets of the gallery (stubs/data/pictures.json).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

class GalleryApis {

	private JsonArray pictures;

	static void register(ShopServer server) {
		final GalleryApis gallery = new GalleryApis();
		server.onReset(() -> gallery.pictures = ShopServer.readJson("pictures.json").getAsJsonArray());
		// act=picture&op=picture_list: the picture sets of class "class_id" (all of them when it is empty),
		// page "curpage" (from 1) of "page"
		server.api("picture", "picture_list", request -> {
			String classId = request.get("class_id");
			JsonArray sets = new JsonArray();
			for (JsonElement set : gallery.pictures) {
				if (classId.isEmpty() || set.getAsJsonObject().get("picture_class_id").getAsString().equals(classId)) {
					sets.add(set);
				}
			}
			return MemberApis.page(sets, request.getInt("curpage", 1) - 1, request.getInt("page", 10), "picture_list");
		});
	}
}
