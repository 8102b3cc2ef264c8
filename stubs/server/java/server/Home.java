package server;

/**
 * Part of the server stand-in: the Home tab: promotion news, recommended brands, news pages (issue 6).
 */
final class Home {
	static void register(final SpuuServer s) {
	}
}
