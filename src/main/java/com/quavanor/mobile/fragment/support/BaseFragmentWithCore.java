/*
 * Base fragment that runs a fixed setup sequence for subclasses, which override the empty hooks to
 * fill it in. onCreate restores saved state when there is any, then calls initInject and
 * initExtras, and only then calls super.onCreate. onCreateView inflates the layout from
 * getLayoutId(), and onViewCreated then calls initViews followed by afterViews. The other helpers
 * read arguments, register broadcast receivers and post work to the UI thread through the host
 * activity, so they need the fragment to be attached.
 */
package com.quavanor.mobile.fragment.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavanor.mobile.activity.BaseFragmentActivity;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.mobile.util.AssertUtils;

public class BaseFragmentWithCore extends Fragment {
	public boolean isResultOK(int resultCode) {
		return Activity.RESULT_OK == resultCode;
	}

	public void afterViews() {
	};

	// //////////参数/////////////
	/**
	 * 参数取得
	 * 
	 * @param key
	 * @return
	 */
	public Object getArgument(String key) {
		Object result = null;
		Bundle b = getArguments();
		// A missing bundle, a missing key or a failed cast all leave the result null, so callers
		// cannot tell these cases apart.
		if (b != null && b.containsKey(key)) {
			try {
				result = b.getSerializable(key);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/********** 广播处理 *********/
	protected void registerReceiverLocal(BroadcastReceiver receiver,
			IntentFilter filter) {
		getLocalBroadcastManager().registerReceiver(receiver, filter);
	}

	protected void unregisterReceiverLocal(BroadcastReceiver receiver) {
		getLocalBroadcastManager().unregisterReceiver(receiver);
	}

	/**
	 * 获取消息广播管理器
	 * 
	 * @return
	 */
	protected LocalBroadcastManager getLocalBroadcastManager() {
		// The manager is looked up from getActivity() on every call, so registering or
		// unregistering while the fragment is detached has no context to use.
		return LocalBroadcastManager.getInstance(getActivity());
	}

	/**
	 * Unlike the local pair above, these register with the activity, so a receiver must be
	 * unregistered through this method and not through the local one.
	 */
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		getActivity().unregisterReceiver(receiver);
	}

	protected void registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * findViewById包装后，保证view存在
	 * 
	 * @param id
	 * @return
	 */
	protected <T extends View> T findViewByIdExist(int id) {
		// The cast is unchecked. Because findViewById returns null until the view exists, the
		// assertion catches both a wrong id and a call made before onCreateView.
		final T view = (T) this.findViewById(id);
		AssertUtils.notNull(view, "找不到id对应的view."); 
		return view;
	}

	/********** 处理流程的几个回调 *********/
	/**
	 * 获取activity对应的layout的id
	 * 
	 * @return
	 */
	public int getLayoutId() {
		// Subclasses must override this. The default 0 is passed straight to the inflater in
		// onCreateView.
		return 0;
	}

	/**
	 * 初始化注入
	 */
	public void initInject() {
	}

	/**
	 * 初始化外部传来的数据
	 */
	public void initExtras() {
	}

	/**
	 * 初始化View
	 */
	public void initViews() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// State is restored before initInject and initExtras run, so those hooks can already see
		// restored fields.
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}

		initInject();
		initExtras();

		super.onCreate(savedInstanceState);

	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the layout is inflated without a parent. Otherwise attachToRoot()
		// decides whether it is added; the default false leaves adding the view to the fragment
		// manager.
		return container != null ? inflater.inflate(getLayoutId(),
				container, attachToRoot()) : inflater
				.inflate(getLayoutId(), null);
	}

	protected boolean attachToRoot() {
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This runs after the view exists, so findViewById works here and in afterViews.
		initViews();

		afterViews();
	}

	// //////////////////////////////Utilities methods//////////////////////////////////

	/**
	 * 对需要网络的操作进行安全的线程切换，网络不可用或数据不合法时不执行
	 * 
	 * @param runnable
	 */
	public void postNetworkSafety(Runnable runnable) {
		// The network check comes first and short-circuits: when offline, a toast is shown and
		// toCheckData is never called.
		if (toCheckNetwork() && toCheckData()) {
			runOnUiThreadSafety(runnable);
		}
	}

	/**
	 * post操作的安全执行。
	 * 
	 * @param runnable
	 */
	@Deprecated
	public void postSafety(Runnable runnable) {
		runOnUiThreadSafety(runnable);
	}

	/**
	 * runOnUiThread安全执行，检查当前activity对象有效性
	 * 
	 * @param runnable
	 */
	public void runOnUiThreadSafety(Runnable runnable) {
		AndroidUtils.runOnUiThreadSafety(getActivity(), runnable);
	}

	/**
	 * 检查数据的合法性。默认认为都合法。
	 * 
	 * @return
	 */
	public boolean toCheckData() {
		return true;
	}

	/**
	 * 检查网络，true为有网络，false为无
	 * 
	 * @return
	 */
	public boolean toCheckNetwork() {
		boolean r = true;
		if (!AndroidUtils.isNetworkValid(getActivity())) {
			// The toast goes through runOnUiThreadSafety, so this check may be called from a
			// background thread.
			toShowToast("当前网络不可用");
			r = false;
		}
		return r;
	}

	public View findViewById(int id) {
		View v = getView();
		// The result is null before onCreateView and after onDestroyView, because getView() has no
		// view then.
		return v == null ? null : v.findViewById(id);
	}

	public void toShowToast(final String msg) {
		runOnUiThreadSafety(new Runnable() {

			@Override
			public void run() {
				AndroidUtils.showMsg(getActivity(), msg);
			}
		});
	}

	/**
	 * 获得上下文的BaseFragmentActivity，null为没有
	 * 
	 * @return
	 */
	public BaseFragmentActivity getFragmentActivity() {
		FragmentActivity a = this.getActivity();
		// instanceof is false for null, so a detached fragment also gets null.
		BaseFragmentActivity r = a instanceof BaseFragmentActivity ? (BaseFragmentActivity) a
				: null;
		return r;
	}
}
