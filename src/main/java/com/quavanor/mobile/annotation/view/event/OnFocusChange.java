/*
 * Tags a method with int ids for focus-change events, and it is retained at runtime and marked
 * @EventBase.
 */
package com.quavanor.mobile.annotation.view.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@EventBase
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface OnFocusChange {
	int[] value();

}
