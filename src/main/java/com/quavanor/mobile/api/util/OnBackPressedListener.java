/*
 * Callback that YunActivity calls when its progress dialog is cancelled.
 */
package com.quavanor.mobile.api.util;

/**
 * 按返回键时的回调
 */
public interface OnBackPressedListener {

	void onBackPressedListener();
}
