/*
 * Shares content to Weibo in one of two ways: through the installed Weibo client via the share
 * SDK, or by posting directly with the inherited request method. The ShareListener overload of
 * sendContent uses the client when it is installed, sending a webpage message with a thumbnail.
 * Otherwise it posts the description, link and image to the upload endpoint and turns the SDK
 * callbacks into ShareListener success or failure. The other two methods always post directly.
 */
package com.weibo.sina;

import android.content.Context;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @description 新浪微博分享
 */
public class SinaShareAPI extends AbsOpenAPI {
	
	/**
	 * Called only on the direct-post fallback; when the Weibo client handles the share, neither
	 * method is called.
	 */
	public interface ShareListener {
		void onSuccess();
		void onFailure();
	}

    String TAG = "ShareAPI";

	/**
	 * POST 发表一条微博
	 */
	static final String IMAGE_URL = "https://upload.api.weibo.com/2/statuses/upload.json";
	static final String UPLOAD_RUL_TEXT = "https://api.weibo.com/2/statuses/upload_url_text.json";
	
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	public SinaShareAPI(Context context, Oauth2AccessToken accessToken) {
		super(accessToken);
		// The share API object is created once here and reused by each client check in
		// sendContent.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, Constants.APP_KEY);
	}
	
	
	public void sendContent(String content, String mUrl,String imageUrl,
			RequestListener listener) {
		YLog.d(this, imageUrl);
		WeiboParameters params = new WeiboParameters();
		// Content and link are joined with no separator, so any space between them must already be
		// part of one of the strings.
		params.add("status", content + mUrl);
		// Sent as pic to the upload endpoint, whereas sendImageUrl sends its image link as url to
		// upload_url_text.
		params.add("pic", imageUrl);
		request(IMAGE_URL, params, "POST", listener);
	}
	
	public void sendImageUrl(String content, String mUrl,String imageUrl,
			RequestListener listener) {
		YLog.d(this, imageUrl);
		WeiboParameters params = new WeiboParameters();
		params.add("status", content + mUrl);
		params.add("url", imageUrl);
		request(UPLOAD_RUL_TEXT, params, "POST", listener);
	}
	
	public void sendContent(String title,String desc, String MUrl, String imagePath, ShareListener listener) {
		if (mWeiboShareAPI != null && mWeiboShareAPI.isWeiboAppInstalled()) {//安装客户端
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds is the transaction id, so two sends in the same
			// millisecond share one id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = getWebpageObj(title,desc, MUrl, imagePath);
			// No ShareListener callback fires on this path.
			mWeiboShareAPI.sendRequest(request);
		} else {
			WeiboParameters params = new WeiboParameters();
			
			RequestListener request = new RequestListener() {
				@Override
				public void onComplete(String response) {
					listener.onSuccess();
				}
				
				@Override
				public void onIOException(IOException e) {
					listener.onFailure();
				}
				
				@Override
				public void onError(WeiboException e) {
					listener.onFailure();
				}

				@Override
				public void onComplete4binary(ByteArrayOutputStream responseOS) {
					
				}
			};
			
			params.add("status", desc + MUrl);
			params.add("pic", imagePath);
			request(IMAGE_URL, params, "POST", request);
		}
	}
	
	private WeiboMultiMessage getWebpageObj(String title,String desc, String MUrl, String imagePath){
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		
		// 2. 设置webpage数据
		WebpageObject mediaObject = new WebpageObject();
		
		// A fresh GUID identifies each media object built here.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = desc;
		mediaObject.setThumbImage(FileUtils.readBitmap(imagePath, 8));
		mediaObject.actionUrl = MUrl;
		
		
		weiboMessage.mediaObject = mediaObject;
		
		return weiboMessage;
	}
	
}
