/*
 * Gives a short beep and a vibration for a successful scan or a shake. updatePrefs reads the
 * ringer mode to decide whether to make a sound and creates the ToneGenerator when needed.
 * playBeepSoundAndVibrate then uses that state, sounding only when the beep is allowed and a
 * generator exists, and always asking the vibrator service to vibrate when that service is
 * present. The Activity is used both for system services and for volume control.
 */
package com.veltanex.spuu.sping.service;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

/**
 * 扫码成功、摇一摇时的提示：一声短促的"嘀"加一次振动，和扫码器一样。
 * 铃声模式不是"正常"时不出声（静音/振动模式），振动照常。
 */
public final class BeepManager {

	private static final String TAG = BeepManager.class.getSimpleName();

	private static final int BEEP_VOLUME = 50; // ToneGenerator 音量 0~100
	private static final int BEEP_DURATION = 150; // ms
	private static final long VIBRATE_DURATION = 200L; // ms

	/**
	 * Supplies the system services and the volume stream setting, so this object must not outlive
	 * the Activity.
	 */
	private final Activity activity;
	/**
	 * Created lazily in updatePrefs; it stays null if creation failed or the mode was not normal.
	 */
	private ToneGenerator toneGenerator;
	/**
	 * Recomputed on each updatePrefs call from the current ringer mode.
	 */
	private boolean playBeep;

	public BeepManager(Activity activity) {
		this.activity = activity;
		// Run in the constructor so that the first call to playBeepSoundAndVibrate already knows
		// the ringer mode.
		updatePrefs();
	}

	/**
	 * 重新读取铃声模式，决定是否出声；需要出声时准备好发声器。
	 */
	public void updatePrefs() {
		AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// A null AudioManager counts as normal mode, so the beep is still attempted.
		playBeep = audioService == null
				|| audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// The generator is created only once; if the mode later leaves normal, playBeep becomes
		// false and the generator is kept but not used.
		if (playBeep && toneGenerator == null) {
			// 让音量键调节的是提示音所在的音乐音量
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
			} catch (RuntimeException e) {
				// 有的机器音频初始化失败，这时只振动
				Log.w(TAG, "ToneGenerator init failed", e);
				toneGenerator = null;
			}
		}
	}

	public void playBeepSoundAndVibrate() {
		// Both checks are needed: playBeep can be true while creating the generator failed.
		if (playBeep && toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration does not depend on the ringer mode, so silent and vibrate modes still vibrate.
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
