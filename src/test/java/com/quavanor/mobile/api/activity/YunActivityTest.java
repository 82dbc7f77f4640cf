package com.quavanor.mobile.api.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.api.R;

@RunWith(RobolectricTestRunner.class)
public class YunActivityTest {

	/** A screen written the way the app's screens are: layout id, title in onCreate, injected view and click. */
	public static class TestScreen extends YunActivity {
		@ViewInject(R.id.tvMsg)
		TextView message;
		View clicked;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			titleLayout.createTitleTextView("标题");
			message.setText("内容");
		}

		@Override
		protected int getLayoutId() {
			return R.layout.confirm_dialog;
		}

		@OnClick({ R.id.btnOK })
		public void okClick(View v) {
			clicked = v;
		}
	}

	@Test
	public void screenShowsTitleBarAboveItsLayoutAndInjectedClickFires() {
		TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();

		TextView title = (TextView) screen.findViewById(R.id.middle_title_text);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("标题", title.getText().toString());
		assertSame(screen.findViewById(R.id.yun_title_bar_view), screen.titleLayout);
		assertEquals("内容", ((TextView) screen.findViewById(R.id.tvMsg)).getText().toString());

		Button ok = (Button) screen.findViewById(R.id.btnOK);
		ok.performClick();
		assertSame(ok, screen.clicked);
	}
}
