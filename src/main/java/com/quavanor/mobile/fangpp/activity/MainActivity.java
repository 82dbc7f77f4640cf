/*
 * Home screen of the app. On creation it probes a camera picture size once, wires the home
 * buttons, configures the global ImageLoader and starts the city sync service. When it is opened
 * from the welcome flow, it also shows a sync reminder and checks for an app update. While it is
 * in the foreground it stays bound to the upload service through the parent class, and the
 * service's all-finished reply shows or hides a badge view. Tapping the QR button leads to login,
 * to the scanner, or to a QR login check sent over NetAsyncTask, whose reply bytes come back to
 * onPostExecute and are parsed as a FangpaipaiPb.
 */
package com.quavanor.mobile.fangpp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.UploadConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.compass.CompassActivity;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.manager.FddGrayReleaseManager;
import com.quavanor.mobile.fangpp.service.SyncCityService;
import com.quavanor.mobile.fangpp.service.UpdateService;
import com.quavanor.mobile.fangpp.service.UpdateVo;
import com.quavanor.mobile.fangpp.util.CameraHelper;
import com.quavanor.mobile.fangpp.util.HardwareUtils;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.util.xmlutil.SyncRemindUtil;
import com.quavanor.mobile.fangpp.widget.UpdateDialog;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;
import com.quavanor.mobile.manager.gray.UpdateRO;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;
import com.google.protobuf.GeneratedMessage;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.QqAuthTokenKeeper;
import com.tencent.tauth.Tencent;
import com.weibo.sina.AccessTokenKeeper;

import java.nio.IntBuffer;

/***
 * 首页
 */
public class MainActivity extends UploadHouseSourceActivity implements NetCallback, View.OnClickListener {

    /**
     * Request type passed to NetAsyncTask and matched again in onPostExecute, so the reply is
     * routed to handNetLoginResponse.
     */
    private static final int QRLOING_CHECK = 0;
    /**
     * Request code for the scanner started in launchScanner; onActivityResult only reads results
     * that carry this code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always falls outside the two-second window.
     */
    private long firstTime;
    /**
     * Camera-failure dialog, kept in a field so its right-button listener can dismiss the same
     * instance.
     */
    private FddDialog mcDialog;
    private View mHasUploadTagView;
    /**
     * Update prompt built in rlUpdate's onSuccess; it is held as a field so the second button's
     * listener can dismiss it.
     */
    private Dialog updateDialog;
    /**
     * Starting a new update check or gray-release request first cancels the task still held in the
     * matching field here.
     */
    private BaseAsyncTaskShowException checkUpdateTask;
    private BaseAsyncTaskShowException grayTask;
    /**
     * Replaced with a new helper on every getCameraInstance call.
     */
    private CameraHelper mCameraHelper;
    /** 常用的拍照数据大小 */
    private static int NOR_PIC_SIZE[] = { 2200000, 1330000 };

    /**
     * Probes how large a picture buffer the heap can hold by trying the entries of NOR_PIC_SIZE
     * from largest to smallest. It allocates an IntBuffer of size*4 ints at 4 bytes each, so the
     * first entry asks for 2200000*4 = 8,800,000 ints, about 35 MB. The size is saved to
     * preferences only when that allocation succeeds. An OutOfMemoryError moves on to the next
     * index by recursion, and once the index reaches the array length nothing is saved, so the
     * stored size stays 0.
     */
    private void checkPicSize(int count) {
        try {
            if (count < NOR_PIC_SIZE.length) {
                YLog.i(this, "check pic Size=" + count);
                IntBuffer buffer = IntBuffer.allocate(NOR_PIC_SIZE[count] * 4);

                SharedPrefUtil.getInstance(this.mContext).setCameraPicSize(
                        NOR_PIC_SIZE[count]);
                // Drops the probe buffer and asks for garbage collection, so the large allocation
                // is not kept alive.
                buffer = null;
                System.gc();
                YLog.i(this, "PIC_SIZE Size=" + NOR_PIC_SIZE[count]);
            }

        } catch (OutOfMemoryError err) {
            // 内存不足时尝试下一个较小的尺寸
            YLog.i(this, "check pic Size is out of=" + count);
            checkPicSize(count + 1);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored size of 0 means no probe has succeeded yet, so the probe runs on this start;
        // once a size is saved, later starts skip it.
        if (SharedPrefUtil.getInstance(this.mContext).getCameraPicSize() == 0) {
            checkPicSize(0);
        }

        // init wires every home button to onClick before any tap can arrive. The badge view is
        // looked up last, which is still before onResume binds the upload service and its reply
        // can reach queryAllFinishResult.
        this.init();
        // 初始化图片加载
        initImageLoaderConfiguration();
        // 下载城市信息
        this.toDownCity();
        // 检查是否需要上传
        this.checkUploadOrNot();
        // 检查是否是登录态
        checkWeiboLogin();
        checkQqboLogin();

        mHasUploadTagView = findViewById(R.id.has_upload_point);

    }

    @Override
    protected void onResume() {
        // Binding in onResume and unbinding in onPause keep the upload service bound only while
        // the screen is in the foreground, and each return refreshes the badge through hasBinded.
        super.onResume();
        // 请求上传任务信息
        bindService();

    }

    @Override
    protected void onPause() {
        super.onPause();

        unbindService();
    }

    /**
     * 当被绑定后
     */
    @Override
    protected void hasBinded() {

        // Runs when the handler receives FLAG_UPLOAD_NOTICE_HAS_BIND. It asks the upload service
        // whether every upload has finished; the answer arrives as
        // FLAG_UPLOAD_QUERY_ALL_FINISH_NOTICE and lands in queryAllFinishResult. The request is
        // dropped if the service messenger has not been set yet.
        sendMessage(UploadConstants.FLAG_UPLOAD_QUERY_ALL_FINISH, null);
    }

    /**
     * Shows the pending-upload badge only while uploads remain unfinished.
     */
    @Override
    protected void queryAllFinishResult(boolean isFinished) {
        if (isFinished) {
            mHasUploadTagView.setVisibility(View.GONE);
        } else {
            mHasUploadTagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For login type 3 it reads the stored token. When that token's session is no longer valid, it
     * marks the user logged out and clears the stored token; other login types are left alone.
     */
    private void checkWeiboLogin() {
        if (SharedPrefUtil.getInstance(this).getLoginType() == 3) {
            Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(this);
            if (!mAccessToken.isSessionValid()) {
                SharedPrefUtil.getInstance(this).setLogined(false);
                AccessTokenKeeper.clear(this);
            }
        }
    }

    /**
     * Same check for login type 2: an invalid session marks the user logged out and logs out the
     * local Tencent instance.
     */
    private void checkQqboLogin() {
        if (SharedPrefUtil.getInstance(this).getLoginType() == 2) {
            Tencent mTencent = QqAuthTokenKeeper.getInstance(this).getLocalTencent();
            if (!mTencent.isSessionValid()) {
                Log.e("MainActivity", "mTencent token invalid");
                SharedPrefUtil.getInstance(this).setLogined(false);
                mTencent.logout(this);
            }
        }
    }

    /***
     * 检查是否是从引导页跳转过来的，如果是，弹出上传提醒
     */
    private void checkUploadOrNot() {

        // 获取跳转的Intent
        Intent intent = this.getIntent();
        // Reads the welcome flag, which defaults to false, and then replaces the activity intent
        // with null, so later getIntent calls here cannot see the welcome extra again. Only a
        // start from the welcome flow shows the sync reminder and runs the update check.
        if (intent != null) {
            // 上传提醒
            boolean isFromWelcome = intent.getBooleanExtra("is_from_welcome",
                    false);
            setIntent(null);// 把后面的引导页的数据冲掉。
            if (isFromWelcome) {

                SyncRemindUtil syncRemindUtil = new SyncRemindUtil(this);
                syncRemindUtil.showRemindDialog();
                // 检查是否需要升级
                rlUpdate();

            }
        }
    }

    /***
     * 检查是否需要升级
     */
    public void rlUpdate() {

        // Cancels any update check still held before creating a new one.
        AndroidUtils.cancelTask(checkUpdateTask);
        checkUpdateTask = new BaseAsyncTaskShowException(this) {
            // Filled in onPreExecute before the background step reads it.
            private int currentAppVersionCode;

            // userId keeps its default of 0 and the city id is fixed at 3 when the gray-release
            // update is queried.
            private int userId;
            private int userCityId = 3;// 城市id

            private UpdateRO updateRO;

            // 进入请求
            @Override
            protected boolean doInBackground() throws Exception {

                // Asks the gray-release manager for update info, passing the product name, the
                // current version code as a string, the city and the user. Any exception is thrown
                // on to the base task.
                updateRO = GrayReleaseManager.getInstance_2(MainActivity.this.getActivity())
                        .updateGrayReleased("fangpp",
                                String.valueOf(currentAppVersionCode),
                                userCityId, userId);

                return true;
            }

            // 请求前
            @Override
            protected void onPreExecute() {
                // Reads the installed version code before the request, so doInBackground and
                // onSuccess compare against the same value.
                currentAppVersionCode = AndroidUtils
                        .getCurrentAppVersionCode(MainActivity.this.getActivity());
            }

            // 请求结果之后
            @Override
            protected void onFinished() {

                // Closes the progress message once the task has finished.
                MainActivity.this.toCloseProgressMsg();
            }

            @Override
            protected void onFailed() {

            }

            // 请求成功
            @Override
            protected void onSuccess() {
                // The server version is parsed from a string code, and the dialog appears only
                // when that version is strictly newer: a code of "105" against an installed 104
                // shows it, while "104" does not.
                int serverVersion = Integer.parseInt(updateRO.getCode());

                if (serverVersion > currentAppVersionCode) {
                    updateDialog = new UpdateDialog(
                            MainActivity.this.getActivity(), updateRO,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The first button starts UpdateService with the download URL
                                    // and name taken from the server reply.
                                    MainActivity.this
                                            .startService(UpdateService
                                                    .getIntent(
                                                            MainActivity.this
                                                                    .getActivity(),
                                                            new UpdateVo(
                                                                    updateRO.getUrl(),
                                                                    updateRO.getName())));
                                }
                            }, new View.OnClickListener() {

                        // The second button also finishes this activity when the update is forced;
                        // in both cases the dialog is dismissed.
                        @Override
                        public void onClick(View v) {

                            // 判断是否强制更新
                            if (updateRO.isForce()) {
                                MainActivity.this.finish();
                            }

                            updateDialog.dismiss();
                        }
                    });
                    updateDialog.show();
                }
            }
        };
        checkUpdateTask.execute();
    }

    /**
     * Hides the shared title bar and routes all six home buttons to this activity's onClick.
     */
    private void init() {
        // 隐藏公用头部
        titleLayout.setVisibility(View.GONE);

        ImageButton mCameraIBtn = (ImageButton) findViewById(R.id.ibtn_to_pz);
        ImageButton mPcIBtn = (ImageButton) findViewById(R.id.ibtn_to_pc);
        ImageButton mFyIBtn = (ImageButton) findViewById(R.id.ibtn_to_fy);
        ImageView mCompassIBtn = (ImageView) findViewById(R.id.ibtn_compasss);
        ImageView mSettingIBtn = (ImageView) findViewById(R.id.ibtn_setting);
        findViewById(R.id.ibtn_upload_dequeue).setOnClickListener(this);
        mCameraIBtn.setOnClickListener(this);
        mCompassIBtn.setOnClickListener(this);
        mSettingIBtn.setOnClickListener(this);
        mFyIBtn.setOnClickListener(this);
        mPcIBtn.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    /**
     * 同步城市信息
     */
    public void toDownCity() {
        // Starts SyncCityService through an application-context intent; this happens on every
        // onCreate.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SyncCityService.class);
        startService(intent);
    }

    /**
     * 添加点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_upload_dequeue:
                launchUploadDequeue();
                break;

            // 显示指南针
            case R.id.ibtn_compasss:

                // The compass screen opens only when HardwareUtils reports a usable compass;
                // otherwise a long toast is shown.
                if (HardwareUtils.isCompassUse(mContext)) {
                    startActivity(CompassActivity.class);
                } else {
                    showToastLong("指南针不可用！");

                }
                break;

            // 设置
            case R.id.ibtn_setting:
                startActivity(ActivitySetting.class);
                break;

            case R.id.ibtn_to_fy:
                startActivity(ActivityMyHouseX.class);
                break;
            // 拍照
            case R.id.ibtn_to_pz:
                startActivity(ActivityCamera.class);
                break;
            // 二维码登录
            case R.id.ibtn_to_pc:
                // Opens camera 0 only to test that it can be opened, then releases it at once.
                // When opening fails, getCameraInstance has already shown an error dialog and
                // returns null, so nothing else happens.
                Camera camera = getCameraInstance(0);
                if (camera != null) {
                    camera.release();
                    // A user who is not logged in is sent to the login screen; logged-in users
                    // continue below.
                    if (!SharedPrefUtil.getInstance(this).getIsLogined()) {
                        // 如果没有登录，就引到登录Activity
                        startActivity(ActivityLogin.class);
                    } else {
                        // When both a saved server URL and saved server content exist, the saved
                        // QR session is checked with the server; when either is empty, the scanner
                        // starts instead. With no network, a short toast is shown and the method
                        // returns.
                        if (!SharedPrefUtil.getInstance(this).getServerUrl()
                                .equals("")
                                && !SharedPrefUtil.getInstance(this)
                                .getServerContent().equals("")) {
                            // 检查网络
                            if (!AndroidUtils.isNetworkValid(this)) {
                                showToastShort("请打开网络");
                                return;
                            }
                            // 扫码验证码登录
                            if (!SharedPrefUtil.getInstance(this)
                                    .getSessionKey().equals("")) {
                                // The QR login check is built from the user id, the session key
                                // and the saved server URL; when the session key is empty, no
                                // request is sent.
                                int userId = SharedPrefUtil
                                        .getInstance(this).getUserId();
                                String sessionKey = SharedPrefUtil
                                        .getInstance(this).getSessionKey();
                                String content = SharedPrefUtil
                                        .getInstance(this).getServerUrl();
                                FangpaipaiPbProto.FangpaipaiPb pb = PBFactory.QRCodeLoginCheck(
                                        userId, sessionKey, content);
                                toShowProgressMsg("");
                                // The progress message shown just above is closed when the reply
                                // comes back, including for a null reply or a parse error.
                                new NetAsyncTask(this, this, QRLOING_CHECK)
                                        .execute(new GeneratedMessage[] { pb });
                            }

                        } else {
                            // 扫码登录
                            launchScanner();
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * NO_HISTORY keeps the scanner out of the back stack once the user leaves it; its result comes
     * back with SCANNIN_GREQUEST_CODE.
     */
    private void launchScanner() {
        Intent intent = new Intent(this, ActivityQRScan.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    private void launchUploadDequeue() {
        Intent intent = new Intent(this, ActivityUploadHistory.class);
        startActivity(intent);

    }

    /**
     * 打开摄像头
     */
    private Camera getCameraInstance(int cameraId) {
        // Returns the opened camera, or null if opening fails. A failure is caught, printed and
        // shown in a one-button dialog, with the left button hidden and the right one dismissing
        // it.
        Camera c = null;
        mCameraHelper = new CameraHelper(this);
        try {
            c = mCameraHelper.openCamera(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            mcDialog = new FddDialog(this, true,
                    new FddDialog.NorOnClickListener() {
                        @Override
                        public void leftButtonClick() {

                        }

                        @Override
                        public void rightButtonClick() {
                            mcDialog.dismiss();
                        }
                    });
            mcDialog.setContentText(R.string.camera_open_exception);
            mcDialog.setRightButtonText(R.string.ok);

            // 隐藏取消按钮
            Button lBtn = (Button) mcDialog.getView().findViewById(
                    R.id.leftBtn);
            if (lBtn != null) {
                lBtn.setVisibility(View.GONE);
            }
            mcDialog.show();
        }
        return c;
    }

    /**
     * Handles the scanner result. Only RESULT_OK with flag_result equal to -1 stores flag_data as
     * the server content; a missing flag reads as Integer.MAX_VALUE and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    int flag_data = data.getIntExtra("flag_result",
                            Integer.MAX_VALUE);
                    if (flag_data == -1) {
                        SharedPrefUtil.getInstance(this).setServerContent(
                                data.getStringExtra("flag_data"));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Overridable source of the gray-release manager used by toTryToGray.
     */
    protected FddGrayReleaseManager getFddGrayReleaseManager() {
        return FddGrayReleaseManager.getInstance_3(this);
    }

    /**
     * Cancels any held gray-release task, then starts one that asks the manager to request and
     * cache an IP in the background. Success and failure are only logged.
     */
    protected void toTryToGray() {

        AndroidUtils.cancelTask(grayTask);
        grayTask = new BaseAsyncTaskShowException(this) {
            @Override
            protected boolean doInBackground() throws Exception {
                MainActivity.this.getFddGrayReleaseManager().requestIpAndCache();
                return true;
            }

            @Override
            protected void onFailed() {
                YLog.d("MainActivity", "灰度失败");
            }

            @Override
            protected void onSuccess() {
                YLog.d("MainActivity", "灰度成功");
            }
        };
        grayTask.execute();
    }

    /**
     * 图片加载
     */
    public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
        // Shared image options: default_bg is shown while loading, for an empty URI and on
        // failure, and the view is reset before each load. Images are cached in memory and on
        // disk, and RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. The builder is
        // returned unbuilt, so callers can change options before calling build().
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.showStubImage(R.drawable.default_bg);
        builder.showImageForEmptyUri(R.drawable.default_bg);// 设置图片Uri为空或是错误的时候显示的图片
        builder.showImageOnFail(R.drawable.default_bg);
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);// 内存消耗降低二分之一，而且显示效果看不出差别
        builder.displayer(new SimpleBitmapDisplayer());
        return builder;
    }

    /**
     * Configures the process-wide ImageLoader singleton, using the default options above for every
     * display.
     */
    private void initImageLoaderConfiguration() {
        Context context = getApplicationContext();
        DisplayImageOptions displayImageOptions = MainActivity.getDefaultDisplayImageOptionsBuilder()
                .build();

        ImageLoaderConfiguration.Builder configurationBuilder = new ImageLoaderConfiguration.Builder(
                context);
        // Bitmaps in the memory cache are limited to 200x200, and those in the disk cache to
        // 800x1024, re-encoded as JPEG at quality 40.
        configurationBuilder.memoryCacheExtraOptions(200, 200);
        configurationBuilder.discCacheExtraOptions(800, 1024,
                Bitmap.CompressFormat.JPEG, 40, null);
        configurationBuilder.memoryCache(new WeakMemoryCache());
        // Five loader threads run at NORM_PRIORITY - 1, which is 4.
        configurationBuilder.threadPoolSize(5);
        configurationBuilder.threadPriority(Thread.NORM_PRIORITY - 1);
        // Keeps only one cached size per image URI in memory.
        configurationBuilder.denyCacheImageMultipleSizesInMemory();
        // The memory cache is 2*1024*1024 = 2,097,152 bytes, and the disk cache is 128*1024*1024 =
        // 134,217,728 bytes.
        configurationBuilder.memoryCacheSize(2 * 1024 * 1024);
        configurationBuilder.discCacheSize(128 * 1024 * 1024);
        configurationBuilder
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator());
        configurationBuilder.imageDownloader(new BaseImageDownloader(context));
        configurationBuilder.imageDecoder(new BaseImageDecoder(true));
        configurationBuilder.defaultDisplayImageOptions(displayImageOptions);
        configurationBuilder.writeDebugLogs();
        ImageLoaderConfiguration conf = configurationBuilder.build();
        ImageLoader.getInstance().init(conf);
    }

    /**
     * NetCallback entry for NetAsyncTask replies. A null body is treated as a timeout: the
     * progress message is closed and the time-out toast is shown.
     */
    @Override
    public void onPostExecute(final byte[] resultData, final int requestType) {

        if (resultData == null) {
            Log.i("二维码验证", "二维码网络请求null");
            toCloseProgressMsg();
            // 超时提示
            showToastShort(R.string.time_out);
            return;
        }
        try {
            // Only QRLOING_CHECK is handled. Parse errors are printed, the progress is closed and
            // the user is told.
            FangpaipaiPbProto.FangpaipaiPb fandPb = FangpaipaiPbProto.FangpaipaiPb.parseFrom(resultData);
            switch (requestType) {
                case QRLOING_CHECK:
                    handNetLoginResponse(fandPb);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            toCloseProgressMsg();
            showToastShort(R.string.time_out);
        }
    }

    /* 处理网络返回的请求 */
    private void handNetLoginResponse(FangpaipaiPbProto.FangpaipaiPb fandPb) {
        // Closes the progress message first, then branches on the status code. An empty code is
        // treated as a timeout, any code other than FLAG_REQUEST_SUCCESS shows the server message,
        // and success handles the returned content.
        toCloseProgressMsg();
        FangpaipaiPbProto.FangpaipaiPb.ResponseStatus status = fandPb.getResponseStatus();

        if (status.getCode().equals("")) {
            // 超时提示
            showToastShort(R.string.time_out);
        } else if (!status.getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
            // 服务器错误.提示
            showToast(status.getMsg());
        } else {
            // 获取服务器返回的内容
            String serverUrl = fandPb.getQrLogin().getContent();
            // 保存到本地后启动二维码登录后的Activity
            SharedPrefUtil sharedPrefUtil = SharedPrefUtil
                    .getInstance(this);
            // Non-empty content is saved and the post-login screen opens. Empty content clears
            // both the saved server content and URL, so the next QR tap fails the both-non-empty
            // test in onClick and goes to the scanner; the scanner is also launched right away
            // here.
            if (serverUrl != null && !serverUrl.equals("")) {
                sharedPrefUtil.setServerContent(serverUrl);
                startActivity(ActivityQRLoginOut.class);
            } else {
                // 如果返回的内容是空，就重新扫码
                sharedPrefUtil.setServerContent("");
                sharedPrefUtil.setServerUrl("");
                launchScanner();
            }

        }

    }

    @Override
    public void onPreExecute() {

    }

    /**
     * 这里获取到网络请求的百分比
     */
    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onBackPressed() {
        // Exiting needs two presses within 2000 ms. A press at t shows the toast and records t; a
        // press at t+1500 exits, while one at t+2500 shows the toast again and becomes the new
        // reference. Before exiting, updateSynceByLocalHouseId(0) is called on HouseDb, and then
        // System.exit(0) ends the process.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            showToast("再按一次退出程序");
            firstTime = secondTime;
        } else {
            new HouseDb(this).updateSynceByLocalHouseId(0);
            System.exit(0);
        }
    }

    /**
     * Confirmation dialog whose positive button finishes this activity; the negative button has no
     * listener and only closes the dialog.
     */
    private void showExitDialog() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);
        builder.setTitle("提示");
        builder.setMessage("确定退出房拍拍?");
        builder.setPositiveButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });

        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
