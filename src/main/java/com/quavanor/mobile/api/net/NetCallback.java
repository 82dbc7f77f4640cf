package com.quavanor.mobile.api.net;

/**
 * NetAsyncTask 的回调, 都在主线程执行
 */
public interface NetCallback {

	void onPreExecute();

	/**
	 * @param data 服务器回复的原始数据, 网络失败时为 null
	 * @param requestCode 创建任务时给的请求码
	 */
	void onPostExecute(byte[] data, int requestCode);

	void onProgressUpdate(int percent);
}
