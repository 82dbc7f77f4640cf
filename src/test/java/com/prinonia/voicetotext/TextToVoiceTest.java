/*
 * Constructs TextToVoice with a text, fires the engine's init callback with SUCCESS through the
 * Robolectric shadow, and expects exactly that text to have been spoken.
 */
package com.prinonia.voicetotext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TextToVoiceTest {

	@Test
	public void silentPlaybackHandsTheTextToTheSpeechEngine() {
		new TextToVoice(RuntimeEnvironment.getApplication(), "appid", "宝安新秀，三室两厅");

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Calls the listener the TextToSpeech was built with, as the engine would after a
		// successful init.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("宝安新秀，三室两厅", shadowOf(tts).getLastSpokenText());
	}
}
