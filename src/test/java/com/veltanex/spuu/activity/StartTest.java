/*
 * Checks the first launch: the started activity is a SplashActivity showing the privacy-policy
 * text, and tapping the refuse button leaves it finishing.
 */
package com.veltanex.spuu.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.veltanex.spuu.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;

@RunWith(HostRunner.class)
public class StartTest {
	@Test
	public void launcherOpensTheSplashWithTheConsentDialogAndRefusingCloses() throws Exception {
		Activity splash = Host.start();
		assertTrue(splash instanceof SplashActivity);
		assertNotNull(Host.find(Host.screen(splash), "隐私政策"));
		Host.tap(splash, "不同意");
		assertTrue(splash.isFinishing());
	}
}
