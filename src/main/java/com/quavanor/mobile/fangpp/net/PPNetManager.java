/*
 * Wraps the base network call so every protobuf exchange is logged and checked before the caller
 * sees it. The response must be a FangpaipaiPb whose status code equals
 * CommonConstants.FLAG_REQUEST_SUCCESS. Otherwise a BaseException is thrown, carrying the server
 * message or a format-error text, so callers only ever receive successful responses.
 */
package com.quavanor.mobile.fangpp.net;

import android.content.Context;
import android.text.TextUtils;

import com.quavanor.mobile.api.exception.BaseException;
import com.quavanor.mobile.api.net.BaseNetManager;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ResponseStatus;
import com.google.protobuf.Message;
import com.quavanor.mobile.fangpp.CommonConstants;

public class PPNetManager extends BaseNetManager {

    private static final String TAG = "PPNetManager";

    public PPNetManager(Context lContext) {
        super(lContext);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T extends Message>T executeNetworkInvokeSimple(T message, boolean uploadFlag) {
        // only the message type is logged, the content may carry passwords
        YLog.d(TAG, "调用接口请求数据:\n" + message.getDescriptorForType().getFullName() );
        T rec=(T) super.executeNetworkInvokeSimple(message, uploadFlag);
        if(rec instanceof FangpaipaiPb) {
            ResponseStatus status = ((FangpaipaiPb) rec).getResponseStatus();
            YLog.d(TAG, "调用接口返回结果:\n" + rec );
            String code=status.getCode();
            String msg=status.getMsg();
            YLog.d(TAG, "结果描述："+msg);
            // An empty code counts as failure, and the server's own message becomes the exception
            // text; only a matching code falls through to the return.
            if(!TextUtils.isEmpty(code)&&code.equals(CommonConstants.FLAG_REQUEST_SUCCESS)){
            }else{
                throw new BaseException(status.getMsg());
            }
        } else {
            throw new BaseException("数据格式错误");
        }
        return rec;
    }
}
