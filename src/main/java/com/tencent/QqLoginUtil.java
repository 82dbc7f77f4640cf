package com.tencent;

/**
 * 腾讯QQ 登录工具
 */
public class QqLoginUtil {
}
