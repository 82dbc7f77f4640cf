/*
 * Lets the user edit a watermark name, a contact number and an on/off flag, keeps them in
 * SharedPrefUtil and submits them to the server. onResume reloads the stored values into the
 * views, so each return to the screen shows the last saved state. The save button in the title bar
 * checks the number with checkPhone, writes the values locally with saveToXml and then starts
 * commitToServer. A successful upload closes the screen; a failed one leaves it open with the
 * values already stored locally.
 */
package com.quavanor.mobile.fangpp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.mobile.util.RegexUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

public class ActivityWaterMark extends YunActivity {

	private EditText		etName;
	private EditText		etNumber;
	private TextView		tvEnable;
	private Button			btnSave;

	/**
	 * Holds the current submit task so that a new save, or onDestroy, can cancel it first.
	 */
	private BaseAsyncTaskShowException	waterMarkTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initViews();
	}

	private void initViews() {
		etName = (EditText) findViewById(R.id.watermark_name);
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		etNumber = (EditText) findViewById(R.id.watermark_number);
		etNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		tvEnable = (TextView) findViewById(R.id.watermark_show_water);
		tvEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state of this view is the enable flag itself: saveToXml stores it
				// and getMarkType sends it.
				tvEnable.setSelected(!tvEnable.isSelected());
			}
		});
	}

	/**
	 * @Description:初始化标题栏
	 */
	private void initTitle() {
		Button leftBtnView = (Button) titleLayout.createLeftBtn(R.string.cancel, null, R.color.title_btn_blue_color);
		leftBtnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tv = titleLayout.createTitleTextView(R.string.setting_water);
		tv.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
		btnSave = (Button) titleLayout.createRightBtn(R.string.save, null, R.color.title_btn_blue_color);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkPhone()) {
					// The local save runs before the upload, so the values stay in preferences
					// even when the request later fails.
					saveToXml();
					commitToServer();
				}
			}
		});
	}

	/**
	 * An empty number field passes, because getNumber gives null, so a name alone can be saved. A
	 * non-empty number must satisfy RegexUtils.isCellPhone, or a toast is shown and the save
	 * stops.
	 */
	protected boolean checkPhone() {
		boolean b = true;
		if (getNumber() != null && !RegexUtils.isCellPhone(getNumber())) {
			showToastShort("请输入正确的手机号");
			return false;
		}
		return b;
	}

	protected void commitToServer() {
		// Cancels an earlier submit still held in waterMarkTask before a new task replaces it.
		AndroidUtils.cancelTask(waterMarkTask);
		waterMarkTask = new BaseAsyncTaskShowException(this) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				toShowProgressMsg("正在提交");
			}

			@Override
			protected void onSuccess() {
				showToast("保存成功");
				toCloseProgressMsg();
				// Finishing only on success keeps the screen open after a failure, so the user can
				// try again.
				finish();
			}

			@Override
			protected void onFailed() {
			    super.onFailed();
			    
				toCloseProgressMsg();
			}

			@Override
			protected boolean doInBackground() throws Exception {
				// User id and session key come from the same preferences store. The content is the
				// joined name and number, and the mark type follows the toggle.
				SharedPrefUtil share = SharedPrefUtil.getInstance(ActivityWaterMark.this);
				ServerManager.getInstance(ActivityWaterMark.this).commitWaterMark(
						share.getUserId(), share.getSessionKey(), getContent(), getMarkType());
				return true;
			}
		};
		waterMarkTask.execute();
	}

	protected void saveToXml() {
		SharedPrefUtil share = SharedPrefUtil.getInstance(this);
		share.setWaterMarkName(etName.getText().toString().trim());
		share.setWaterMarkNum(getNumber());
		share.setWaterMareEnable(tvEnable.isSelected());
	}

	/**
	 * @Description:检测参数
	 */
	protected boolean check() {
		boolean b = false;
		if (getName() == null || getName().length() == 0) {
			showToastShort("请填写你的姓名");
		} else if (getNumber() == null || getNumber().length() == 0) {
			showToastShort("请填写你的联系方式");
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * Name "abc" with number "13800000000" gives "abc 13800000000". An empty name or number adds
	 * nothing.
	 */
	private String getContent() {
		String name = getName() == null ? "" : getName();
		return getNumber() == null ? name : (name + " " + getNumber()).trim();
	}

	private String getNumber() {
		String str = etNumber.getText().toString();
		// Null stands for an empty field. Whitespace-only text is not empty by this test, so "  "
		// trims to "" rather than to null.
		return str == null || str.length() == 0 ? null : str.trim();
	}

	private String getName() {
		String str = etName.getText().toString();
		return str == null || str.length() == 0 ? null : str.trim();
	}

	private FangpaipaiPbProto.FangpaipaiPb.ImageMarkType getMarkType() {
		return tvEnable.isSelected() ? FangpaipaiPbProto.FangpaipaiPb.ImageMarkType.MARK
				: FangpaipaiPbProto.FangpaipaiPb.ImageMarkType.UNMARK;
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Runs on every onResume, so text that was typed but not saved is replaced by the stored
	 * values when the activity comes back to the foreground.
	 */
	private void initData() {
		SharedPrefUtil share = SharedPrefUtil.getInstance(this);
		etName.setText(share.getWaterMarkName());
		etNumber.setText(share.getWaterMarkNum());
		tvEnable.setSelected(share.getWaterMareEnabled());
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending submit before the activity is torn down.
		AndroidUtils.cancelTask(waterMarkTask);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_watermark;
	}
}
