/*
 * Builds one FangpaipaiPb request per server operation and sends it through a shared PPNetManager.
 * Each method therefore either returns a response whose status passed PPNetManager's success check
 * or throws BaseException. Methods fill a UserInfo, QrLogin, ImageMark, FPPHouse or WebHouse
 * sub-message as needed, tag the request with a BussinessType and, where a session exists, attach
 * the user id and session key. getInstance must run first, since it creates the static executor
 * that all requests use. Several methods return null without any network call when a required
 * argument is null.
 */
package com.quavanor.mobile.fangpp.net;

import android.content.Context;

import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.Builder;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.BussinessType;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.FPPHouse;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImageMark;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImageMarkType;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImgOperate;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.LoginType;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.QrLogin;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.UserInfo;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.WebHouse;

import java.util.List;

/**
 * The checked send path is inherited from PPNetManager, yet every request below calls netExecutor
 * rather than this object's own copy.
 */
public class ServerManager extends PPNetManager {

    /**
     * Shared instance tied to one application context; it is replaced together with netExecutor.
     */
    private static ServerManager instance_;
    /**
     * Static, so every ServerManager, including ones built with the public constructor, sends
     * through whichever executor getInstance last created.
     */
    private static PPNetManager netExecutor;

    public ServerManager(Context lContext) {
        super(lContext);
    }

    public static ServerManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A different application context object rebuilds both the instance and netExecutor;
        // otherwise the cached pair is reused.
        if (instance_ == null || instance_.mContext != applicationContext) {
            instance_ = new ServerManager(applicationContext);
            netExecutor = new PPNetManager(applicationContext);
        }
        return instance_;
    }

    public FangpaipaiPb login() {
        return null;
    }

    /**
     * Sends REG_AUTH_CODE with only the phone in UserInfo; a null phone returns null and no
     * request is made.
     */
    public FangpaipaiPb getRegisterAuthCode(String phone) {
        FangpaipaiPb fpp = null;
        Builder fpb = FangpaipaiPb.newBuilder();
        UserInfo.Builder ub = UserInfo.newBuilder();
        if (phone != null) {
            ub.setPhone(phone);
            fpb.setBussinessType(BussinessType.REG_AUTH_CODE);
            fpb.setUserInfo(ub.build());
            fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        }
        return fpp;
    }

    /**
     * Same shape as getRegisterAuthCode, but tagged AUTH_CODE.
     */
    public FangpaipaiPb getAuthCode(String phone) {
        FangpaipaiPb fpp = null;
        Builder fpb = FangpaipaiPb.newBuilder();
        UserInfo.Builder ub = UserInfo.newBuilder();
        if (phone != null) {
            ub.setPhone(phone);
            fpb.setBussinessType(BussinessType.AUTH_CODE);
            fpb.setUserInfo(ub.build());
            fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        }
        return fpp;
    }

    /**
     * Only phone is checked for null; authCode is passed straight to the UserInfo setter under
     * VERIFY_AUTH_CODE.
     */
    public FangpaipaiPb checkAuthCode(String phone, String authCode) {
        FangpaipaiPb fpp = null;
        Builder fpb = FangpaipaiPb.newBuilder();
        UserInfo.Builder ub = UserInfo.newBuilder();
        if (phone != null) {
            ub.setPhone(phone);
            ub.setAuthCode(authCode);
            fpb.setBussinessType(BussinessType.VERIFY_AUTH_CODE);
            fpb.setUserInfo(ub.build());
            fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        }
        return fpp;
    }

    /**
     * Sends QR_ISLOGIN with the user id, session key and the token in QrLogin; there is no null
     * guard, so every call reaches the network.
     */
    public FangpaipaiPb checkQRCode(int uid, String sessionKey, String token) {
        FangpaipaiPb fpp = null;
        Builder fpb = FangpaipaiPb.newBuilder();
        fpb.setBussinessType(BussinessType.QR_ISLOGIN);
        fpb.setUseriId(uid).setSessionKey(sessionKey);
        QrLogin.Builder qrLoginBuilder = QrLogin.newBuilder();
        qrLoginBuilder.setQrCodeMessage(token);
        // setQrLogin takes the builder itself, so the QrLogin message is built at this point.
        fpb.setQrLogin(qrLoginBuilder);
        fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        return fpp;
    }

    /**
     * Both phone and password must be non-null, otherwise null is returned unsent; the request is
     * tagged REGIST.
     */
    public FangpaipaiPb commitRegist(String phone, String pwd) {
        FangpaipaiPb fpp = null;
        Builder fpb = FangpaipaiPb.newBuilder();
        UserInfo.Builder ub = UserInfo.newBuilder();
        if (phone != null && pwd != null) {
            ub.setPhone(phone);
            ub.setPassword(pwd);
            fpb.setBussinessType(BussinessType.REGIST);
            fpb.setUserInfo(ub.build());
            fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        }
        return fpp;
    }

    /**
     * Same payload as commitRegist, tagged SET_NEW_PWD instead.
     */
    public FangpaipaiPb commitForgetPwd(String phone, String pwd) {
        FangpaipaiPb fpp = null;
        Builder fpb = FangpaipaiPb.newBuilder();
        UserInfo.Builder ub = UserInfo.newBuilder();
        if (phone != null && pwd != null) {
            ub.setPhone(phone);
            ub.setPassword(pwd);
            fpb.setBussinessType(BussinessType.SET_NEW_PWD);
            fpb.setUserInfo(ub.build());
            fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        }
        return fpp;
    }

    /**
     * The old password goes in password and the new one in password2. Only oldPwd, newPwd and
     * userId are null-checked, not sessionKey, and the login type is fixed to FANG_PAIPAI.
     */
    public FangpaipaiPb commitModifyPwd(String oldPwd, String newPwd, Integer userId, String sessionKey) {
        FangpaipaiPb fpp = null;
        Builder fpb = FangpaipaiPb.newBuilder();
        UserInfo.Builder ub = UserInfo.newBuilder();
        if (oldPwd != null && newPwd != null && userId != null) {
            ub.setPassword(oldPwd);
            ub.setPassword2(newPwd);
            fpb.setBussinessType(BussinessType.MODIFY_PWD);
            fpb.setUseriId(userId);
            fpb.setUserInfo(ub.build());
            fpb.setLoginType(LoginType.FANG_PAIPAI);
            fpb.setSessionKey(sessionKey);
            fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        }
        return fpp;
    }

    /**
     * fppLogin and fddAgentLogin differ only in the LoginType passed to login.
     */
    public FangpaipaiPb fppLogin(String userName, String password) {
        return login(userName, password, LoginType.FANG_PAIPAI);
    }

    public FangpaipaiPb fddAgentLogin(String userName, String password) {
        return login(userName, password, LoginType.FANG_AGENT);
    }

    /**
     * Shared by the two password logins: username and password go in UserInfo under LOGIN, plus
     * the caller's login type; null credentials return null.
     */
    private FangpaipaiPb login(String userName, String password, LoginType loginType) {
        FangpaipaiPb fpp = null;
        Builder fpb = FangpaipaiPb.newBuilder();
        UserInfo.Builder ub = UserInfo.newBuilder();
        if (userName != null && password != null) {
            ub.setUserName(userName);
            ub.setPassword(password);
            fpb.setBussinessType(BussinessType.LOGIN);
            fpb.setUserInfo(ub.build());
            fpb.setLoginType(loginType);
            fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        }
        return fpp;
    }

    public FangpaipaiPb qqLogin(String thirdUid) {
        return thirdLogin(thirdUid, LoginType.QQ);
    }

    public FangpaipaiPb sinaWeiboLogin(String thirdUid) {
        return thirdLogin(thirdUid, LoginType.SINA_WEIBO);
    }

    /**
     * Third-party login sends only the external uid in UserInfo under LOGIN, with the QQ or
     * SINA_WEIBO type; no password is involved.
     */
    private FangpaipaiPb thirdLogin(String thirdUid, LoginType loginType) {
        FangpaipaiPb fpp = null;
        Builder fpb = FangpaipaiPb.newBuilder();
        UserInfo.Builder ub = UserInfo.newBuilder();
        if (thirdUid != null) {
            ub.setThridUUid(thirdUid);
            fpb.setBussinessType(BussinessType.LOGIN);
            fpb.setUserInfo(ub.build());
            fpb.setLoginType(loginType);
            fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        }
        return fpp;
    }

    /**
     * Sends the watermark text and type as an ImageMark under IMG_MARK.
     */
    public FangpaipaiPb commitWaterMark(int uid, String sessionKey, String content,
                                        ImageMarkType markType) {
        FangpaipaiPb fpp = null;
        ImageMark.Builder imb = ImageMark.newBuilder();
        // A null content is replaced by an empty string, so the setter always receives a value.
        if (content == null)
            imb.setContent("");
        else
            imb.setContent(content);
        imb.setImageMarkType(markType);
        FangpaipaiPb.Builder fpb = FangpaipaiPb.newBuilder();
        fpb.setBussinessType(BussinessType.IMG_MARK);
        fpb.setUseriId(uid);
        fpb.setSessionKey(sessionKey);
        fpb.setImageMark(imb.build());
        fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), false);
        return fpp;
    }

    /**
     * Sends every house in fppHouses under QR_DOWNLOAD together with the QR token; this method and
     * commitSyncData are the only calls made with uploadFlag true.
     */
    public FangpaipaiPb commitHouseSourceList(int uid, String sessionKey, String token, List<FPPHouse> fppHouses) {
        FangpaipaiPb fpp = null;
        FangpaipaiPb.Builder fpb = FangpaipaiPb.newBuilder();
        fpb.setBussinessType(BussinessType.QR_DOWNLOAD);
        fpb.setSessionKey(sessionKey);
        fpb.setUseriId(uid);
        fpb.addAllFPPHouses(fppHouses);
        QrLogin.Builder qrLoginBuilder = QrLogin.newBuilder();
        qrLoginBuilder.setQrCodeMessage(token);
        fpb.setQrLogin(qrLoginBuilder);
        fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), true);
        return fpp;
    }

    /**
     * Syncs one house under SYNC_HOUSE_INFO; loginType is an int code converted by getLoginType,
     * and the token travels in QrLogin.
     */
    public FangpaipaiPb commitSyncData(int uid, String sessionKey, int loginType, FPPHouse fppHouse, String token, int exportType) {
        FangpaipaiPb fpp = null;
        FangpaipaiPb.Builder fpb = FangpaipaiPb.newBuilder();
        fpb.setBussinessType(BussinessType.SYNC_HOUSE_INFO);
        fpb.setSessionKey(sessionKey);
        fpb.setUseriId(uid);
        fpb.setLoginType(getLoginType(loginType));
        fpb.setFPPHouse(fppHouse);
        QrLogin.Builder qrLoginBuilder = QrLogin.newBuilder();
        qrLoginBuilder.setQrCodeMessage(token);
        // 表示是同步还是下载
        qrLoginBuilder.setIsSnycOrDown(exportType);
        fpb.setQrLogin(qrLoginBuilder);
        WebHouse.Builder wb = WebHouse.newBuilder();
        // A WebHouse is always attached, but its id is copied only when positive; with an id of 0
        // or less, an empty WebHouse is sent.
        if(fppHouse.getWebHouseId() > 0){
            wb.setWebHouseId(fppHouse.getWebHouseId());
        }
        fpb.setWebHouse(wb.build());
        fpp = netExecutor.executeNetworkInvokeSimple(fpb.build(), true);
        return fpp;
    }

    /**
     * Maps the int codes 0 to 3 to FANG_PAIPAI, FANG_AGENT, QQ and SINA_WEIBO; any other value,
     * such as -1 or 7, falls back to FANG_PAIPAI.
     */
    private LoginType getLoginType(int type) {
        LoginType loginType;
        switch (type) {
            case 0:
                loginType = LoginType.FANG_PAIPAI;
                break;
            case 1:
                loginType = LoginType.FANG_AGENT;
                break;
            case 2:
                loginType = LoginType.QQ;
                break;
            case 3:
                loginType = LoginType.SINA_WEIBO;
                break;
            default:
                loginType = LoginType.FANG_PAIPAI;
        }
        return loginType;

    }

    /**
     * Sends a single ImgOperate for the house under SYNC_HOUSE_IMG; the FPPHouse carries only its
     * id, and uploadFlag stays false.
     */
    public FangpaipaiPb commitSyncImage(int uid, String sessionKey, int loginType, int fppHouseId, ImgOperate imgOperate) {
        FangpaipaiPb fpp = null;
        FPPHouse.Builder fpb = FPPHouse.newBuilder();
        fpb.setFPPHouseId(fppHouseId);
        FangpaipaiPb.Builder fpp2 = FangpaipaiPb.newBuilder();
        fpp2.setBussinessType(BussinessType.SYNC_HOUSE_IMG);
        fpp2.setSessionKey(sessionKey);
        fpp2.setUseriId(uid);
        fpp2.setLoginType(getLoginType(loginType));
        fpp2.setFPPHouse(fpb.build());
        fpp2.setImgOperate(imgOperate);
        fpp = netExecutor.executeNetworkInvokeSimple(fpp2.build(), false);
        return fpp;
    }


    /**
     * Batch form of commitSyncImage with the same SYNC_HOUSE_IMG type. Here the FPPHouse also
     * carries the name and creation timestamp, all operations are added at once, and QrLogin holds
     * the token and exportType.
     */
    public FangpaipaiPb commitSyncImageList(int uid, String sessionKey, int loginType,
                                            int fppHouseId, List<ImgOperate> imgOperateList, String token, int exportType,
                                            String houseName, long createTime) {
        FangpaipaiPb fpp = null;
        FPPHouse.Builder fpb = FPPHouse.newBuilder();
        fpb.setFPPHouseId(fppHouseId);
        fpb.setCreateTimestamp(createTime);
        fpb.setName(houseName);
        FangpaipaiPb.Builder fpp2 = FangpaipaiPb.newBuilder();
        fpp2.setBussinessType(BussinessType.SYNC_HOUSE_IMG);
        fpp2.setSessionKey(sessionKey);
        QrLogin.Builder qrLoginBuilder = QrLogin.newBuilder();
        qrLoginBuilder.setQrCodeMessage(token).setIsSnycOrDown(exportType);
        fpp2.setUseriId(uid);
        fpp2.setQrLogin(qrLoginBuilder);
        fpp2.setLoginType(getLoginType(loginType));
        fpp2.setFPPHouse(fpb.build());
        fpp2.addAllImgOperates(imgOperateList);
        fpp = netExecutor.executeNetworkInvokeSimple(fpp2.build(), false);

        return fpp;
    }
}
