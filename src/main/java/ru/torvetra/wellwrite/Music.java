package ru.torvetra.wellwrite;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/** Short answer sounds: a high tone for a right answer, a low one for a wrong answer. */
public class Music {
	private static ToneGenerator tone;

	/**
	 * One generator is made on first use and shared by both sounds; 80 is its volume on
	 * ToneGenerator's 0 to 100 scale.
	 */
	private static ToneGenerator Tone() {
		if (tone == null)
			tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		return tone;
	}

	public static void playPlus(Context context) {
		Tone().startTone(ToneGenerator.TONE_PROP_ACK, 150);
	}

	public static void playMinus(Context context) {
		Tone().startTone(ToneGenerator.TONE_PROP_NACK, 300);
	}
}
