/*
 * Exercises the voice button on ActivityAddHouse. A speech result is pushed through Robolectric's
 * ShadowSpeechRecognizer, and the tests check that the recognised text is appended to the estate
 * name and that the estate search against the stub server narrows to one estate. listening() taps
 * the voice button so a recognizer exists, speak() delivers a result to the latest recognizer, and
 * searched() polls the suggestion list. speak() therefore only works after listening().
 */
package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.WebHouse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 新建房源的语音按钮：识别出的文字接在楼盘名后面并去搜索楼盘
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

	/**
	 * Stub server that answers the estate search.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	/** ActivityAddHouse as the preview's 完成 opens it (toAddHousPage), its voice button tapped */
	private ActivityAddHouse listening() {
		// Both photo maps are empty, so the screen opens with no photos chosen.
		Bundle chosen = new Bundle();
		chosen.putSerializable(ActivityPhotosChoose.CHECKED_ENTITY, new HashMap<Integer, Images>());
		chosen.putSerializable(ActivityPhotosChoose.CHECKED_KEY, new HashMap<Integer, Boolean>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddHouse.class)
				.putExtra(ActivityPhotosChoose.INTENT_DATA, chosen);
		return listening(Robolectric.buildActivity(ActivityAddHouse.class, intent).setup().get());
	}

	private static ActivityAddHouse listening(ActivityAddHouse a) {
		a.findViewById(R.id.voice).performClick();
		// Runs the main looper so the work the click posted, which creates the recognizer, is done
		// before speak() looks it up.
		Screens.idle();
		return a;
	}

	private static void speak(String words) {
		Bundle results = new Bundle();
		// A single candidate, so the recognised text is exactly the words given.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(words)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		Screens.idle();
	}

	/** Waits for the estate search's list to show just the one estate of that name */
	private static void searched(ActivityAddHouse a, String estate) throws Exception {
		final ListView suggest = (ListView) a.findViewById(R.id.suggestList);
		// Polls because the suggestions arrive asynchronously from the server; passing needs
		// exactly one item, and its name must be the estate.
		Screens.waitFor(() -> suggest.getAdapter().getCount() == 1
				&& estate.equals(((WebHouse) suggest.getAdapter().getItem(0)).getHouseName()));
	}

	private static String name(ActivityAddHouse a) {
		return ((TextView) a.findViewById(R.id.search)).getText().toString();
	}

	@Test
	public void recognisedSpeechEndsInTheNameAndIsSearched() throws Exception {
		ActivityAddHouse a = listening();
		((TextView) a.findViewById(R.id.search)).setText("宝安");
		speak("花园");
		// The spoken 花园 is appended to the typed 宝安, not put in its place.
		assertEquals("宝安花园", name(a));

		// the estate search goes to the server, which knows one 宝安花园 (宝安 alone finds two)
		searched(a, "宝安花园");
	}

	@Test
	public void onTheEditPathTheNameSpokenAfterClearingIsSearched() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Screens.bindUploadService(app);
		ActivityHouseDetail detail = Screens.openDetailFromList(Screens.newHouse(app, "南山花园", 0));
		detail.findViewById(R.id.houseEdit).performClick();
		ActivityHouseEdit edit = Screens.next(detail, ActivityHouseEdit.class);
		edit.findViewById(R.id.houseNameView).performClick();
		ActivityAddHouse a = Screens.next(edit, ActivityAddHouse.class);
		assertEquals("南山花园", name(a));

		((TextView) a.findViewById(R.id.search)).setText("");
		listening(a);
		speak("宝安花园");
		searched(a, "宝安花园");
	}

	@Test
	public void aRecognitionErrorLeavesTheNameAsItWas() {
		ActivityAddHouse a = listening();
		((TextView) a.findViewById(R.id.search)).setText("南山");
		// A no-match error delivers no text, so the name typed before must stay unchanged.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		Screens.idle();
		assertEquals("南山", name(a));
	}
}
