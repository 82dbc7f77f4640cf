/*
 * Base activity that links a screen to UploadService through a pair of Messengers. bindService
 * both binds and starts the service. Once it is connected, onServiceConnected keeps the service
 * messenger and sends FLAG_UPLOAD_REGISTER with this activity's incoming messenger as replyTo.
 * Notices from the service arrive on IncommingHandler, which passes them to protected hooks that
 * do nothing here unless a subclass overrides them. Requests go out through sendMessage, which
 * drops them until the service messenger is set.
 */
package com.quavanor.mobile.fangpp.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.UploadConstants;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.service.UploadService;
import com.quavanor.mobile.fangpp.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class UploadHouseSourceActivity extends YunActivity {

    /**
     * The handler is created with the looper of the thread that constructs the activity, and the
     * messenger below wraps it so that service replies run there.
     */
    protected IncommingHandler mIncomingHandler = new IncommingHandler();
    /**
     * 上传信息的回调器
     */
    final Messenger mIncomingMessenger = new Messenger(mIncomingHandler);
    /**
     * 上传消息的发送器
     */
    Messenger mOutcomeMessenger;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        /**
         * service连接上后。
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This messenger is what sendMessage uses to reach the service; until this callback
            // runs, outgoing messages are dropped.
            mOutcomeMessenger = new Messenger(service);
            // Registers with the service and passes mIncomingMessenger as replyTo, so the service
            // can send notices back; a RemoteException is only printed.
            Message msg = Message.obtain(null, UploadConstants.FLAG_UPLOAD_REGISTER);
            msg.replyTo = mIncomingMessenger;
            try {
                mOutcomeMessenger.send(msg);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows a login prompt whose right button opens ActivityLogin for a result, passing flag
     * along; the left button does nothing.
     */
    public void showLoginDialog(final int flag) {
        FddDialog mcDialog = new FddDialog(mContext, true,
                new FddDialog.NorOnClickListener() {
                    @Override
                    public void leftButtonClick() {

                    }

                    @Override
                    public void rightButtonClick() {
                        startActivityForResult(ActivityLogin.class, flag);
                    }
                });
        mcDialog.setTitle("登录");
        mcDialog.setContentText("您还未登录，请先登录");
        mcDialog.show();

    }

    /**
     * 当绑定上service后
     */
    protected void hasBinded() {

    }

    protected void changeViews() {

    }

    protected void notifyDataSetChanged() {

    }

    protected void updateProgress(HouseEntity entity) {

    }

    @SuppressLint("HandlerLeak")
    /**
     * 消息处理
     */
    final class IncommingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Insert/progress-uploading and add notices both carry a List<HouseEntity> that
            // addHouseSourceToList merges. A state notice carries the upload history id in arg1
            // and a Bundle holding flag_result, and the all-finish notice carries a Boolean.
            switch (msg.what) {
                case UploadConstants.FLAG_UPLOAD_NOTICE_INSERT_OR_PROGRESS_UPLOADING:
                case UploadConstants.FLAG_UPLOAD_NOTICE_ADD:
                    addHouseSourceToList((List<HouseEntity>) msg.obj);
                    break;
                case UploadConstants.FLAG_UPLOAD_NOTICE_PROGRESS:
                    updateProgress((HouseEntity) msg.obj);
                    break;

                case UploadConstants.FLAG_UPLOAD_NOTICE_STATE:
                    Bundle bundle = (Bundle) msg.obj;
                    queryUploadItemStateResult(msg.arg1, bundle.getBoolean("flag_result"));
                    break;
                case UploadConstants.FLAG_UPLOAD_NOTICE_HAS_BIND:
                    hasBinded();
                    break;
                case UploadConstants.FLAG_UPLOAD_QUERY_STATE_RESULT:
                    queryUploadStateResult((List<HouseEntity>) msg.obj);
                    break;
                case UploadConstants.FLAG_UPLOAD_QUERY_ALL_FINISH_NOTICE:
                    queryAllFinishResult((Boolean) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 请求查询上传完成的结果
     */
    protected void queryAllFinishResult(boolean isFinished) {

    }

    /**
     * 请求单个item状态结果
     */
    protected void queryUploadItemStateResult(int uploadHistoryId,
                                              boolean hasFinished) {

    }

    /***
     * 请求查询上传的队列后的结果。
     */
    protected void queryUploadStateResult(final List<HouseEntity> houseSources) {
        // Only updates entries already in getAllDataList whose uploadHistoryId matches, copying
        // state into them in place; unmatched items are ignored. The views are refreshed whether
        // or not anything matched.
        List<HouseEntity> entitys = this.getAllDataList();
        if (!StringUtils.isEmpty(houseSources)) {

            for (int ii = houseSources.size() - 1; ii >= 0; ii--) {
                final HouseEntity temp = houseSources.get(ii);
                // 遍历列表，看本地的Entity是否有
                for (HouseEntity entity : entitys) {
                    if (temp.getUploadHistoryId() == entity.getUploadHistoryId()) {

                        entity.copyOf(temp);
                        break;
                    }

                }

            }
        }
        this.changeViews();
        this.notifyDataSetChanged();

    }

    /**
     * By default it returns a new empty list on each call, so the merges here only reach the shown
     * data when a subclass returns its own backing list.
     */
    protected List<HouseEntity> getAllDataList() {

        return new ArrayList<HouseEntity>();
    }

    /**
     * 比较，并把houseSources加进去队列中。
     */
    protected void addHouseSourceToList(final List<HouseEntity> houseSources) {
        List<HouseEntity> entitys = this.getAllDataList();
        if (!StringUtils.isEmpty(houseSources)) {
            // 逆向 处理后面的
            for (int ii = houseSources.size() - 1; ii >= 0; ii--) {
                // The incoming list is walked from its end and unknown items are inserted at index
                // 0, which keeps their order at the front: incoming [A, B] with neither present
                // gives [A, B, ...old items]. Items whose id is already known are updated in place
                // with copyOf instead of being added again.
                final HouseEntity temp = houseSources.get(ii);
                // 遍历列表，看本地的Entity是否有
                boolean hasAdd = true;
                for (HouseEntity entity : entitys) {
                    if (temp.getUploadHistoryId() == entity.getUploadHistoryId()) {

                        entity.copyOf(temp);
                        hasAdd = false;
                        break;
                    }

                }
                // 如果没有，就添加到最前面
                if (hasAdd) {
                    entitys.add(0, temp);
                }
            }
        }
        this.changeViews();
        this.notifyDataSetChanged();
    }

    /**
     * 在onResume里面操作
     */
    protected void bindService() {
        // BIND_AUTO_CREATE creates the service if needed, and the extra startService keeps it
        // running after unbindService is called in onPause.
        Intent intent = new Intent(this, UploadService.class);
        bindService(intent, mConnection, BIND_AUTO_CREATE);

        startService(intent);
    }

    /**
     * 在OnPause里面操作
     */
    protected void unbindService() {
        unbindService(mConnection);
    }

    protected void sendMessage(final Message msg) {
        // Messages are dropped while no service messenger has been received; a RemoteException is
        // printed and then ignored.
        if (mOutcomeMessenger != null) {
            try {
                mOutcomeMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送消息
     */
    protected void sendMessage(int what, Object obj) {

        if (mIncomingHandler != null) {
            // The message is obtained from the local handler only as a carrier; it is delivered to
            // the service through mOutcomeMessenger.
            sendMessage(mIncomingHandler.obtainMessage(what, obj));

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
