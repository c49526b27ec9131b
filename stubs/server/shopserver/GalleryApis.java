// Part of the stand-in shop server (see ShopServer): the picture library of the learning section
// (stubs/data/pictures.json): its classes in two levels, the picture sets of each class and the images of each set.
package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class GalleryApis {

	private JsonObject library;

	static void register(ShopServer server) {
		final GalleryApis gallery = new GalleryApis();
		server.onReset(() -> gallery.library = ShopServer.readJson("pictures.json").getAsJsonObject());
		// act=picture&op=picture_class: the subclasses of class "father_id" (the top level when it is absent),
		// in the order of their class_sort
		server.api("picture", "picture_class", request -> {
			String fatherId = request.params.containsKey("father_id") ? request.get("father_id") : "0";
			List<JsonObject> classes = new ArrayList<JsonObject>();
			for (JsonElement pictureClass : gallery.library.getAsJsonArray("classes")) {
				if (pictureClass.getAsJsonObject().get("father_id").getAsString().equals(fatherId)) {
					classes.add(pictureClass.getAsJsonObject());
				}
			}
			classes.sort(Comparator.comparingInt(c -> c.get("class_sort").getAsInt()));
			JsonArray list = new JsonArray();
			classes.forEach(list::add);
			JsonObject answer = new JsonObject();
			answer.add("class_list", list);
			return answer;
		});
		// act=picture&op=picture_list: the picture sets of class "class_id" (all of them when it is empty),
		// page "curpage" (from 1) of "page"
		server.api("picture", "picture_list", request -> {
			String classId = request.get("class_id");
			JsonArray sets = new JsonArray();
			for (JsonElement set : gallery.library.getAsJsonArray("pictures")) {
				if (classId.isEmpty() || set.getAsJsonObject().get("picture_class_id").getAsString().equals(classId)) {
					sets.add(set);
				}
			}
			return MemberApis.page(sets, request.getInt("curpage", 1) - 1, request.getInt("page", 10), "picture_list");
		});
		// act=picture&op=picture_detail: picture set "picture_id" and its images
		server.api("picture", "picture_detail", request -> {
			String pictureId = request.get("picture_id");
			for (JsonElement set : gallery.library.getAsJsonArray("pictures")) {
				if (set.getAsJsonObject().get("picture_id").getAsString().equals(pictureId)) {
					JsonArray images = new JsonArray();
					for (JsonElement image : gallery.library.getAsJsonArray("images")) {
						if (image.getAsJsonObject().get("image_picture_id").getAsString().equals(pictureId)) {
							images.add(image);
						}
					}
					JsonObject answer = new JsonObject();
					answer.add("picture_detail", set);
					answer.add("picture_image_list", images);
					return answer;
				}
			}
			return ShopServer.error("图集不存在");
		});
	}
}
