package shopserver;

/** For tests: what the stand-in server keeps for a member */
public class ShopState {

	/** The member buyer's list in the store "carts", "favorites" or "browse", as JSON */
	public static String of(ShopServer server, String store) {
		return of(server, "buyer", store);
	}

	/** The member's list in the store "carts", "favorites" or "browse", as JSON */
	public static String of(ShopServer server, String member, String store) {
		ShopData data = server.data;
		synchronized (data) {
			return data.of(store.equals("carts") ? data.carts : store.equals("favorites") ? data.favorites : data.browse,
					data.member(member)).toString();
		}
	}
}
