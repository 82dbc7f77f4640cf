/*
 * Resource kinds that @ResInject can request; ViewUtils switches on this value to pick the
 * Resources getter.
 */
package com.quavanor.mobile.annotation.view.listener;

/**
 * @ResInject 注入的资源类型
 */
public enum ResType {
	StringArray
}
