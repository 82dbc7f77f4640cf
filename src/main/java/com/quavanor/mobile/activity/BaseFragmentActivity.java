package com.quavanor.mobile.activity;

/**
 * 带 Fragment 的页面基类
 */
public class BaseFragmentActivity extends BaseFragmentActivityWithCore {
}
