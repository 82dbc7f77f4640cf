/*
 * Marks a field with a resource id and a ResType, and is retained at runtime so reflection can
 * read both values.
 */
package com.quavanor.mobile.annotation;

import com.quavanor.mobile.annotation.view.listener.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ResInject {
	int id();

	ResType type();
}
