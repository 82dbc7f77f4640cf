/*
 * Tags a method with an array of int ids for click events, and is kept at runtime under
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
public @interface OnClick {

	int[] value();

}
