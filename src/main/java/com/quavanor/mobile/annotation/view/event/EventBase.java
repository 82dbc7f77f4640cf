/*
 * Meta-annotation that applies only to annotation types, and every event annotation in this
 * package carries it.
 */
package com.quavanor.mobile.annotation.view.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.ANNOTATION_TYPE })
public @interface EventBase {
}
