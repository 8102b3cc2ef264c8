package server;

/**
 * Part of the server stand-in: the collection: items, give-aways, self-use, voice clips, message templates (issue 11).
 */
final class Collection {
	static void register(final SpuuServer s) {
	}
}
