/*
 * Runs a scan end to end: it launches the main screen, takes the scan screen's static instance,
 * and feeds the camera a frame holding a text code. It then checks which activity opens and what
 * code extra that activity carries.
 */
package com.veltanex.spuu.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.veltanex.spuu.activity.decoderesult.DecodeResultForOtherTextActivity;
import com.veltanex.spuu.host.Host;

import org.junit.Test;
import java.util.concurrent.Callable;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;

@RunWith(HostRunner.class)
public class ScanFrameTest {
	/** A guest's main screen opens on the Scan tab; the camera's preview frame is decoded for real. */
	@Test
	public void aPreviewFrameWithAQrCodeIsDecoded() throws Exception {
		Host.launch(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
		CaptureContinueActivity scan = CaptureContinueActivity.instance;
		Host.surfaceReady(scan.getWindow().getDecorView());
		// A one-element array lets the anonymous Callable hand the opened activity back, since
		// captured locals must be effectively final.
		final Activity[] result = new Activity[1];
		Host.cameraSees(scan, "扫码测试 hello", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Stores whatever Host.follow returns and reports whether it was non-null.
				return (result[0] = Host.follow()) != null;
			}
		});
		assertEquals(DecodeResultForOtherTextActivity.class, result[0].getClass());
		assertEquals("扫码测试 hello", result[0].getIntent().getStringExtra("code"));
	}
}
