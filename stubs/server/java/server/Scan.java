package server;

/**
 * Part of the server stand-in: scanning: code checks, scan results, questionnaires, comments, ads (issue 7).
 */
final class Scan {
	static void register(final SpuuServer s) {
	}
}
