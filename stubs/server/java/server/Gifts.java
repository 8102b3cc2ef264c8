package server;

/**
 * Part of the server stand-in: gifts, prizes, the lottery, surveys and stores (issue 10).
 */
final class Gifts {
	static void register(final SpuuServer s) {
	}
}
