/*
 * Walks an activity's class chain from its own class up to, but not including, Activity, and
 * applies annotations found in each class. Annotated fields get either a view looked up by id or a
 * resource read by type. Annotated methods become click or item-click listeners that call back
 * into the activity by reflection. Injection must run after the content view is set, because every
 * lookup goes through findViewById, and any view not found at that moment is skipped without
 * error.
 */
package com.quavanor.mobile.annotation.view;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.quavanor.mobile.annotation.ResInject;
import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.annotation.view.event.OnItemClick;
import com.quavanor.mobile.api.util.YLog;

/**
 * 注解注入: @ViewInject 的字段取页面里的 view, @ResInject 的字段取资源, @OnClick/@OnItemClick 的方法设为监听.
 * 从页面类一直往上找到 Activity 为止.
 */
public class ViewUtils {

	private static final String TAG = "ViewUtils";

	public static void inject(Activity activity) {
		// Superclasses are scanned as well, so fields and handlers declared in a shared base page
		// are injected too; stopping at Activity keeps framework classes out of the scan.
		for (Class<?> cls = activity.getClass(); cls != null && cls != Activity.class; cls = cls.getSuperclass()) {
			injectFields(activity, cls);
			injectMethods(activity, cls);
		}
	}

	private static void injectFields(Activity activity, Class<?> cls) {
		for (Field field : cls.getDeclaredFields()) {
			try {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					View view = activity.findViewById(viewInject.value());
					// A missing view leaves the field at its current value instead of failing.
					if (view != null) {
						field.setAccessible(true);
						field.set(activity, view);
					}
				}
				// A field carrying both annotations gets the view first and is then overwritten by
				// the resource.
				ResInject resInject = field.getAnnotation(ResInject.class);
				if (resInject != null) {
					Object res = getResource(activity.getResources(), resInject);
					if (res != null) {
						field.setAccessible(true);
						field.set(activity, res);
					}
				}
			} catch (IllegalAccessException | IllegalArgumentException e) {
				// a view of another type than the field is left out
				YLog.i(TAG, "inject " + field.getName() + ": " + e);
			}
		}
	}

	/**
	 * Maps the annotation's type to a Resources getter; a type without a case returns null, and
	 * the caller then leaves the field untouched.
	 */
	private static Object getResource(Resources res, ResInject inject) {
		switch (inject.type()) {
		case StringArray:
			return res.getStringArray(inject.id());
		}
		return null;
	}

	private static void injectMethods(final Activity activity, Class<?> cls) {
		for (final Method method : cls.getDeclaredMethods()) {
			// Making the method accessible here lets private handlers be invoked later from the
			// listeners.
			method.setAccessible(true);
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick != null) {
				// One method can serve several ids; each found view gets its own listener, and the
				// method is called with exactly one argument, the clicked view, so its signature
				// must take a single View.
				for (int id : onClick.value()) {
					View view = activity.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								invoke(activity, method, v);
							}
						});
					}
				}
			}
			OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
			if (onItemClick != null) {
				for (int id : onItemClick.value()) {
					View view = activity.findViewById(id);
					// Only AdapterView instances are wired; the handler is called with four
					// arguments (parent, view, position, row id) and must declare matching
					// parameters.
					if (view instanceof AdapterView) {
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
								invoke(activity, method, parent, v, position, rowId);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Unwraps reflection failures: a RuntimeException thrown by the handler is rethrown unchanged
	 * so its own stack trace shows, while checked causes and access errors are wrapped in a new
	 * RuntimeException.
	 */
	private static void invoke(Object target, Method method, Object... args) {
		try {
			method.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
