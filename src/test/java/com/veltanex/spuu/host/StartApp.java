package com.veltanex.spuu.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start: launches the app as its host does and prints what each screen shows.
 * -Dtap="text,text" taps those texts in turn ("field=text" types into the field with that id, "@start"
 * starts the app again); the screens that the app opens are launched in turn. The replacement server
 * (stubs/server) runs in the same JVM.
 */
@RunWith(HostRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.server();
		Activity a = settle(Host.start());
		print(a);
		for (String text : System.getProperty("tap", "").split(",")) {
			if (text.trim().isEmpty())
				continue;
			if (text.trim().equals("@start")) {
				System.out.println("-- start again");
				a = settle(Host.start());
				print(a);
				continue;
			}
			int eq = text.indexOf('=');
			if (eq > 0) {
				System.out.println("-- type " + text.trim());
				Host.type(a, text.substring(0, eq).trim(), text.substring(eq + 1));
				continue;
			}
			System.out.println("-- tap \"" + text.trim() + "\"");
			Host.tap(a, text.trim());
			a = settle(a);
			print(a);
		}
	}

	/** Grants what is asked and follows the screens that open, until none opens for 4 seconds. */
	private static Activity settle(Activity a) throws Exception {
		long quiet = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < quiet) {
			Host.grantRequested(a);
			Activity next = Host.follow();
			if (next != null) {
				a = next;
				quiet = System.currentTimeMillis() + 4000;
			}
			Thread.sleep(50);
			Host.idle();
		}
		return a;
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + (Host.dialog() != null ? " (dialog)" : ""));
		System.out.print(Host.texts(Host.screen(a)));
	}
}
