// Stand-in for the shop's API server, which cannot be had here: the list of its call areas.
package stubserver;

/**
 * The one place where each area of calls is registered. An area is a class with a constructor
 * taking the {@link Store} and a {@code register(StubServer)} method that adds its calls with
 * {@code s.get/post/put/delete(pattern, handler)}; a new area is one more line below.
 */
public class Apis {

	static void registerAll(StubServer s) {
		Store store = s.getStore();
		new HomeApi(store).register(s);
		new AccountApi(store).register(s);
		new SiteApi(store).register(s);
		new MineApi(store).register(s);
		new CommerceApi(store).register(s);
		new PayApi(store).register(s);
		new OrderApi(store).register(s);
	}
}
