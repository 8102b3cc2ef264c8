package server;

/**
 * Part of the server stand-in: card services: coupons, customer service, points, balance and purchases (issue 9).
 */
final class CardServices {
	static void register(final SpuuServer s) {
	}
}
