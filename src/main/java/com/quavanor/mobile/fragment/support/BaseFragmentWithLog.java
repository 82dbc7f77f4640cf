/*
 * Fragment base that writes a debug log line for each lifecycle callback and each setup hook, then
 * hands off to BaseFragmentWithCore. The logging overrides of initInject, initExtras, initViews
 * and afterViews replace the empty hooks, so a subclass that overrides them without calling super
 * loses those log lines. Because each callback logs before calling super, the "onCreate" line
 * precedes the restore, inject and extras lines that Core's onCreate triggers.
 */
package com.quavanor.mobile.fragment.support;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavanor.mobile.activity.BaseFragmentActivity;
import com.quavanor.mobile.util.LogUtils;

public class BaseFragmentWithLog extends BaseFragmentWithCore {
	/**
	 * getClass() gives the runtime subclass, so each concrete fragment logs under its own tag and
	 * not this class's.
	 */
	private final String TAG = LogUtils.getTag(getClass());

	@Override
	public void afterViews() {
		debug("afterViews");
	}

	public void debug(String msg) {
		LogUtils.debug(TAG, msg);
	}

	public void warn(String msg) {
		LogUtils.warn(TAG, msg);
	}

	@Override
	public Object getArgument(String key) {
		Object r = super.getArgument(key);
		// A missing key is logged as "key=null", since super returns null in that case.
		debug(key + "=" + r);
		return r;
	}

	@Override
	public void initExtras() {
		debug("initExtras");
	}

	@Override
	public void initInject() {
		debug("initInject");
	}

	@Override
	public void initViews() {
		debug("initViews");
	}

	// //////////////////////生命周期//////////////////////
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		debug("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		debug("onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		debug("onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		debug("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Core's onCreate then calls the overridden hooks, so "onRestoreInstanceState",
		// "initInject" and "initExtras" follow in that order.
		debug("onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		debug("onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		debug("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		debug("onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		debug("onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		debug("onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		debug("onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		debug("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		debug("onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		debug("onStop");
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Core then calls initViews and afterViews, so their log lines follow this one.
		debug("onViewCreated");
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		debug("onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);

	}

	/**
	 * 获得上下文的BaseFragmentActivity，null为没有
	 * 
	 * @return
	 */
	@Override
	public BaseFragmentActivity getFragmentActivity() {
		BaseFragmentActivity r = super.getFragmentActivity();
		// This warns both when the host activity is of another type and when the fragment is
		// detached, since super returns null in both cases.
		if (r == null) {
			this.warn("The fragment's activity is not BaseFragmentActivity. May be something is wrong.");
		}
		return r;
	}
}
