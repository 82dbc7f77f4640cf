/*
 * Integer codes for an upload item's state and for the kinds of upload messages, plus the key for
 * attached data. The states use 0, 1 and 3 to 5, and no state uses 2. The FLAG_DATA value here is
 * the same string as the one in CommonConstants.
 */
package com.quavanor.mobile.fangpp;

/**
 * States and flags share one int space without overlap: states sit at 0 to 5 and flags at 17 to 25
 * and 32 to 39, so a new code must avoid all of these.
 */
public class UploadConstants {
	// 上传状态
	/** 等待上传 */
	public final static int STATE_NONE = 0;
	/** 已上传 */
	public final static int STATE_UPLOAD_FINISHED = 1;
	/** 上传失败 */
	public final static int STATE_UPLOAD_FAILED = 3;
	/** 等待 */
	public final static int STATE_UPLOAD_WAITING = 4;
	/** 上传中 */
	public final static int STATE_UPLOADING = 5;
	// 调用标识
	/** 发送上传进程即时状态以亮度UI */
	public final static int FLAG_UPLOAD_NOTICE_PROGRESS = 22;
	public final static int FLAG_UPLOAD_QUERY_NEW_DATA = 24;
	public final static int FLAG_UPLOAD_REUPLOAD = 21;
	/**删除数据标识**/
	public final static int FLAG_UPLOAD_DELETE=19;
	/**请求上传**/
	public final static int FLAG_UPLOAD_NOTICE_INSERT_OR_PROGRESS_UPLOADING = 20;
	/** 全流程上传 */
	public final static int FLAG_UPLOAD_ALL_DATA = 23;
	/**上传数据标识**/
	public final static int FLAG_UPLOAD_REGISTER = 17;
	/**上传数据取消标识**/
	public final static int FLAG_UPLOAD_UNREGISTER = 18;
	/**
	 * Highest value in the first flag block; the query and notice flags that follow start again at
	 * 32.
	 */
	public final static int FLAG_UPLOAD_NOTICE_ADD = 25;
	/** 查询所有监听器进度 */
	public final static int FLAG_UPLOAD_QUERY_ALL_PROGRESS = 32;
	/** 查询是否完成 */
	public final static int FLAG_UPLOAD_QUEYR_FINISH = 33;
	/** 查询item状态 */
	public final static int FLAG_UPLOAD_NOTICE_STATE = 34;
	/** 取消全流程中的item */
	public final static int FLAG_UPLOAD_CANCEL_ITEM = 35;
	/** 是否绑定完成 */
	public final static int FLAG_UPLOAD_NOTICE_HAS_BIND = 36;
	/** 查询 FLAG_UPLOAD_ALL_DATA 的状态反馈结果 */
	public final static int FLAG_UPLOAD_QUERY_STATE_RESULT = 37;
	/** 所有监听器是否完成了 FLAG_UPLOAD_ALL_DATA */
	public final static int FLAG_UPLOAD_QUERY_ALL_FINISH = 38;
	/** 通知所有监听器完成了 FLAG_UPLOAD_ALL_DATA */
	public final static int FLAG_UPLOAD_QUERY_ALL_FINISH_NOTICE = 39;
	/**接口数据标识**/
	public final static String FLAG_DATA="flag_data";
}
