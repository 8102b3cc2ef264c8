/*
 * Two host-side tests: the first feeds made-up accelerometer samples through a shadowed
 * SensorManager into ShakeListener and counts its onShake callbacks before and after stop(). The
 * second writes a known byte pattern to a file and checks that FileUtils.FiletoBytes gives Base64
 * text that decodes back to the same bytes.
 */
package com.veltanex.spuu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.veltanex.spuu.activity.shack.ShakeListener;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.veltanex.spuu.host.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(HostRunner.class)
public class RulesTest {
	/**
	 * Counts onShake calls; the listener bumps it and the assertions read it.
	 */
	private final int[] shakes = new int[1];

	private Sensor accelerometer;

	private void sample(ShadowSensorManager sm, long ms, float x) {
		// Event timestamps are in nanoseconds, so ms is scaled by 1,000,000 (1100 ms becomes
		// 1,100,000,000 ns). Only x changes between samples, and z stays at gravity.
		SensorEvent e = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0, 9.8f })
				.setTimestamp(ms * 1000000L).build();
		sm.sendSensorEventToListeners(e);
	}

	@Test
	public void onlyAFastSwingCountsAsAShake() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sm = shadowOf(manager);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sm.addSensor(accelerometer);
		ShakeListener listener = new ShakeListener(RuntimeEnvironment.getApplication());
		listener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				shakes[0]++;
			}
		});
		sample(sm, 1000, 0);
		sample(sm, 1100, 2);    // a tilt: 2 m/s² in 100 ms
		sample(sm, 1120, 30);   // too soon after the last sample: skipped
		// Neither the small tilt nor the big jump 20 ms later may fire a shake.
		assertEquals(0, shakes[0]);
		sample(sm, 1200, 40);   // a swing: 38 m/s² in 100 ms
		// The skipped 1120 sample is what makes this a 38 m/s² change from 2. Had it been kept,
		// the step from 30 to 40 would be only 10.
		assertEquals(1, shakes[0]);
		listener.stop();
		// After stop() the sample is still sent to the shadow manager, but the count must stay at
		// 1.
		sample(sm, 1300, 0);
		assertEquals(1, shakes[0]);
	}

	@Test
	public void aFileGoesIntoAFormFieldAndComesBackWhole() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.amr");
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		// The helper returns Base64 text, so decoding it must give back every byte of the file in
		// order.
		assertArrayEquals(data, Base64.decodeBase64(FileUtils.FiletoBytes(f.getPath())));
	}
}
