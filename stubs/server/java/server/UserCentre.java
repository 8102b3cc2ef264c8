package server;

/**
 * Part of the server stand-in: the user centre: profile, scan log, comment states, points log, settings (issue 12).
 */
final class UserCentre {
	static void register(final SpuuServer s) {
	}
}
