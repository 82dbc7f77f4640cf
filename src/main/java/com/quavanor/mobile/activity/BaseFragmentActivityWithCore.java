/*
 * Provides a base FragmentActivity whose onCreate drives a fixed sequence of overridable hooks.
 * initInject and initExtras run before super.onCreate. After that comes setContentView with
 * getLayoutId, then initViews, then afterViews. View lookups assert that the view exists. UI work
 * and toasts are routed through AndroidUtils.runOnUiThreadSafety with this activity.
 */
package com.quavanor.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.mobile.util.AssertUtils;

public class BaseFragmentActivityWithCore extends FragmentActivity {

	public void afterViews() {
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * onCreate passes this value directly to setContentView, so a subclass must return a real
	 * layout id here.
	 */
	public int getLayoutId() {
		return 0;
	}

	/**
	 * Fails through AssertUtils.notNull when the id matches no view in the current content view,
	 * so it is usable only after setContentView.
	 */
	public <T extends View> T getView(int resourceId) {
		T view = findViewById(resourceId);
		AssertUtils.notNull(view,"找不到id对应的view.");
		return view;
	}

	public <T extends Fragment> T findFragmentById(int resourceId) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(resourceId);
		// The cast is unchecked, so asking for the wrong fragment type only fails with a
		// ClassCastException where the caller assigns the result.
		return (T)fragment;
	}
	
	protected <T extends View> T findViewByIdExist(int resourceId) {
		T view = findViewById(resourceId);
		AssertUtils.notNull(view,"找不到id对应的view.");
		return view;
	}


	public void initInject() {
	}

	public void initExtras() {
	}

	@SuppressWarnings("unchecked")
	public <T> T getExtras(String key) {
		Intent intent = getIntent();
		// The value is cast unchecked to T, so a type mismatch shows up at the caller's assignment
		// and not here.
		T o = (T)AndroidUtils.getExtrasFromIntent(intent,key);
		return o;
	}

	public void initViews() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These two hooks run before super.onCreate and before any content view exists, so they
		// must not look up views or rely on restored fragment state.
		initInject();
		initExtras();
		super.onCreate(savedInstanceState);
		// initViews and afterViews run after this call, so view lookups done in them can succeed.
		setContentView(getLayoutId());
		initViews();
		afterViews();
    }
	   protected boolean toCheckData() {   
	           return true;   
	   }  
	   
		public void runOnUiThreadSafety(Runnable action) {
			AndroidUtils.runOnUiThreadSafety(getActivity(),action);
		}

		/**
		 * Calls the same helper as runOnUiThreadSafety, not a Handler post.
		 */
		protected void postSafety(Runnable r) {
			AndroidUtils.runOnUiThreadSafety(getActivity(),r);
		}
		
		/**
		 * msg is final so the anonymous Runnable can capture it, and the toast is shown through
		 * postSafety.
		 */
		public void toShowToast(final String msg) {
			postSafety(new Runnable() {
				
				@Override
				public void run() {
					AndroidUtils.showMsg(getActivity() ,msg);	
				}
			});		
		}

}
