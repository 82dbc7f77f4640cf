/*
 * Uploads locally saved house records, with their images, to the server and reports progress to
 * one bound client through Messenger messages. startUpload loads rows waiting in the upload
 * history database into mPacketInfoSet as per-group packets. startUploadPacketInfo takes one
 * packet at a time and commits it as a list, then startUploadTask sends each house's text data in
 * an UploadAsyncTask. On success, uploadHouseSourcePic fills mCurrentUploadImages for
 * UploadImageThread, which uploads each image, commits the image list and calls startUploadTask
 * for the next house. Results are written to both databases, and the service stops itself once the
 * packet queue is empty and no client is registered.
 */
package com.quavanor.mobile.fangpp.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quavanor.mobile.api.YunApplication;
import com.quavanor.mobile.api.util.ImageUtils;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.UploadConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.db.UploadHistoryDBManager;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;
import com.quavanor.mobile.manager.uploadfile.ProgressListener;
import com.quavanor.mobile.manager.uploadfile.UploadFileManager;
import com.quavanor.mobile.manager.uploadfile.UploadFileRO;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.service.BaseService;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.FPPHouse;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImgOperate;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 上传service。注意，服务是运行在同一个线程的方法中的消息队列。
 */
public class UploadService extends BaseService {

    private static final String TAG = "may";

    /**
     * mCommitListTask commits a whole packet and mSyncDataTask commits one house's text data. Each
     * is set to null in its own callbacks and by cancelTask or cancelCommitPacketTask, so a null
     * field means no such task is in flight.
     */
    private BaseAsyncTaskShowException mCommitListTask, mSyncDataTask;

    /**
     * activity向service传数据
     */
    private IncommingHandler mHandler = new IncommingHandler();

    /**
     * onBind returns this Messenger's binder, so every client request arrives as a Message handled
     * by IncommingHandler on the thread that created mHandler.
     */
    private Messenger mMessenger = new Messenger(mHandler);

    // ***********以下为可公用变量*********
    private HouseDb mHouseDBManager = null;

    private UploadHistoryDBManager mUploadHistoryDBManager = null;

    /**
     * Houses of the packet currently being processed. startUploadTask takes them from the head one
     * by one, and a packet of one house with exportType 1 is pushed on directly.
     */
    private LinkedList<HouseEntity> mNeedUploadData = new LinkedList<HouseEntity>();

    /**
     * Images of the house on UploadImageThread still to be uploaded. The list is also the monitor
     * the worker waits on between houses, and uploadHousePicForeach and stopUploadThread notify
     * it.
     */
    final LinkedList<ImageEntity> mCurrentUploadImages = new LinkedList<ImageEntity>();

    /**
     * Images of the current house that finished uploading, or were uploaded earlier but never
     * committed. commitHasUploadImages sends these to the server once the image queue runs dry.
     */
    final LinkedList<ImageEntity> mSuccessUploadImages = new LinkedList<ImageEntity>();

    /**
     * Pending packets, each a list of houses sharing one group id, as built by
     * loadWaitForUploading. startUploadPacketInfo polls the head.
     */
    final LinkedList<LinkedList<HouseEntity>> mPacketInfoSet = new LinkedList<LinkedList<HouseEntity>>();

    /**
     * Group ids of multi-house packets whose list commit failed. When the packet queue empties
     * with a client bound, one summary toast is shown and the set is cleared.
     */
    final HashSet<Long> mUploadPacketState = new HashSet<Long>();

    /**
     * 循环上传图片
     */
    private boolean mIsCycelUploadImg = true;

    /**
     * 图片上传管理器
     */
    UploadFileManager mUploadManager = null;

    /**
     * 是否已经上传完毕。但这个标志只标志的是所有的打包数据上传完毕，如果需要打包的多次上传，是无法判别的。
     */
    private boolean mHasFinishUpload = true;

    /**
     * Created lazily by uploadHousePicForeach and reused for later houses. Between houses it stays
     * parked in mCurrentUploadImages.wait().
     */
    private UploadImageThread mUploadImageThread = null;

    // message
    public static final String ACTION_UPLOAD_START = "com.quavanor.mobile.fangpp.service.UploadService.StartUpload";

    /**
     * Any broadcast with this action calls forceStopService and then stopSelf through
     * mStopServiceReceiver.
     */
    public static final String ACTION_STOP_SERVICE = "com.quavanor.mobile.fangpp.service.UploadService.StopService";

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "service--->onBind.");
        // Clients talk to the service only through this binder. Replies go back through the
        // Messenger the client supplies in its register message.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "service--->onCreate.");

        // Both database managers and the shared UploadFileManager are created here, before any
        // message or broadcast can reach the upload methods that use them.
        mHouseDBManager = new HouseDb(this);
        mUploadHistoryDBManager = new UploadHistoryDBManager(this);
        mUploadManager = UploadFileManager.getInstance(this);

        // start uploadHouse
        IntentFilter mFilter = new IntentFilter(ACTION_UPLOAD_START);
        // Any ACTION_UPLOAD_START broadcast runs startUpload on the receiver's thread, just as a
        // FLAG_UPLOAD_ALL_DATA message would. Both receivers are unregistered in onDestroy.
        registerReceiver(mReceiver, mFilter);

        // recieve Stop SErvice
        IntentFilter stopServiceFilter = new IntentFilter(ACTION_STOP_SERVICE);
        registerReceiver(mStopServiceReceiver, stopServiceFilter);
    }

    void sendMessage(Message msg) {
        // Until a client sends FLAG_UPLOAD_REGISTER, mClient is null and every notification is
        // dropped without error, so uploads carry on with no listener.
        if (mClient != null) {// 当service已经启动时，activity没有启动之前，这个service是没有客户端的

            try {
                // Send message to client asynchronusly
                mClient.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    void sendMessage(int flag, Object obj) {
        // Uses mHandler only to obtain a Message carrying the flag and object, then forwards it to
        // the client.
        sendMessage(mHandler.obtainMessage(flag, obj));
    }

    Messenger mClient;

    @SuppressLint("HandlerLeak")
    final class IncommingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches client requests by msg.what. Unknown codes are ignored.
            switch (msg.what) {
                case UploadConstants.FLAG_UPLOAD_ALL_DATA:// 开始上传, 这个时候才真正启动线程
                    startUpload();
                    break;
                case UploadConstants.FLAG_UPLOAD_CANCEL_ITEM:// 取消上传
                    // The cancel request must carry the upload history id as an Integer in obj, or
                    // this cast throws ClassCastException.
                    cancelItem((Integer) msg.obj);
                    break;
                case UploadConstants.FLAG_UPLOAD_QUERY_NEW_DATA:// 加载新数据
                    loadNewAddData();
                    break;
                case UploadConstants.FLAG_UPLOAD_REGISTER:// 记录客户端消息
                    // Only one client is kept, so a later register replaces the earlier reply
                    // Messenger.
                    mClient = msg.replyTo;
                    UploadService.this.sendMessage(UploadConstants.FLAG_UPLOAD_NOTICE_HAS_BIND, null);
                    Log.i(TAG, "service--->activity register service.");
                    break;
                case UploadConstants.FLAG_UPLOAD_UNREGISTER:// 取消客户端消息
                    // After unregistering, checkUpload stops the service only if mHasFinishUpload
                    // is true. Otherwise startUploadPacketInfo stops it later, when the packet
                    // queue empties.
                    mClient = null;
                    checkUpload();
                    break;
                case UploadConstants.FLAG_UPLOAD_QUEYR_FINISH:// 单条记录是否上传完毕
                    // The id to check travels in arg1 and may be either an upload history id or a
                    // local house id.
                    queryHasFinished(msg.arg1);
                    break;
                case UploadConstants.FLAG_UPLOAD_QUERY_ALL_FINISH:// 是否所有的上传任务都完成
                    queryAllHasFinished();
                    break;
                case UploadConstants.FLAG_UPLOAD_QUERY_ALL_PROGRESS:// 所有的数据
                    queryAllProgress();
                    break;
            }
        }
    }

    /**
     * 取消指定的上传任务
     * 
     * @param uploadId
     */
    void cancelItem(int uploadId) {
        // The house is looked for in the waiting queue, then in each packet, then in the text
        // task, then in the image thread. The first place that holds it ends the search.
        boolean isDelete = false;
        synchronized (mNeedUploadData) {
            isDelete = removeItemIfHas(mNeedUploadData, uploadId);
        }

        synchronized (mPacketInfoSet) {
            if (!isDelete && !mPacketInfoSet.isEmpty()) {
                for (List<HouseEntity> list : mPacketInfoSet) {
                    // Only the first packet that holds the id loses the house, because the loop
                    // breaks as soon as one removal succeeds.
                    isDelete = removeItemIfHas(list, uploadId);

                    if (isDelete) {// 提前跳出
                        break;
                    }
                }
            }
        }

        HouseEntity entity = null;

        // If the house was not queued, a matching house held by the text task is flagged as
        // cancelled. Failing that, a matching house held by the image thread is flagged.
        if (!isDelete && mSyncDataTask != null) {
            entity = ((UploadAsyncTask) mSyncDataTask).getHouseEntity();

            if (entity != null && entity.getUploadHistoryId() == uploadId) {
                entity.isCancel = true;
                isDelete = true;
            }
        }

        if (!isDelete && mUploadImageThread != null) {
            entity = mUploadImageThread.getHouseEntity();

            if (entity != null && entity.getUploadHistoryId() == uploadId) {
                entity.isCancel = true;
                isDelete = true;
            }
        }

        // A house removed from a queue leaves entity null, so state 3 is written to both databases
        // only for a house held by the text task or the image thread.
        if (isDelete && entity != null) {
            entity.setUploadState(3);
            mHouseDBManager.updateByLocalHouseId(entity, entity.getLocalId());
            mUploadHistoryDBManager.updateByUploadHistoryId(entity, entity
                    .getUploadHistoryId());
        }
    }

    private boolean removeItemIfHas(List<HouseEntity> list, int uploadId) {
        // Removes only the first house whose upload history id equals uploadId and returns whether
        // one was removed. For example, given ids 7, 9 and 9 with uploadId 9, only the second
        // entry goes and the result is true.
        Iterator<HouseEntity> it = list.iterator();
        boolean isCancel = false;
        while (it.hasNext()) {
            HouseEntity entity = it.next();
            if (entity.getUploadHistoryId() == uploadId) {
                isCancel = true;
                it.remove();
                Log.i(TAG, "cancelItem--->isCanceled.");
                break;
            }
        }
        return isCancel;
    }

    /**
     * 停止service
     */
    void forceStopService() {
        // Puts every house the service still holds back into state 3 in both databases, so a later
        // start must resubmit them. It then stops the worker's current house and the text task.
        Log.i(TAG, "UploadService force stop.");

        HouseEntity entity = null;
        // 此时等待的对象重新启动需要重新提交

        // 等待队列
        if (mNeedUploadData != null) {
            // Draining with poll under the lock empties the waiting queue as each house is reset.
            synchronized (mNeedUploadData) {
                while ((entity = mNeedUploadData.poll()) != null) {
                    resetHouseEntity(entity);
                }
            }

        }

        // 打包队列
        if (!mPacketInfoSet.isEmpty()) {
            // Every packet is polled off in turn and each of its houses is reset.
            LinkedList<HouseEntity> next = null;
            for (;;) {
                next = mPacketInfoSet.poll();
                if (next == null) {
                    break;
                }

                for (HouseEntity e : next) {
                    resetHouseEntity(e);
                }
            }
        }

        // 等待上传的图片队列
        if (mCurrentUploadImages != null) {
            synchronized (mCurrentUploadImages) {
                // Clearing the image queue means the worker finds nothing left to upload the next
                // time it takes the lock.
                mCurrentUploadImages.clear();
            }
        }

        // 	此时处理图片正在上传线程
        if (mUploadImageThread != null) {
            // The house whose images are being uploaded is also reset. Its reference stays on the
            // thread until clearData runs.
            entity = mUploadImageThread.getHouseEntity();
            if (entity != null) {
                resetHouseEntity(entity);
            }
        }
        
        if (mUploadImageThread != null) {
            // An interrupt wakes a worker blocked in wait(). run catches the exception and keeps
            // looping while mIsCycelUploadImg is true.
            mUploadImageThread.interrupt();
        }

        if (mSyncDataTask != null) {
            entity = ((UploadAsyncTask) mSyncDataTask).getHouseEntity();

            if (entity.getUploadState() != 1) {// 此时此数据没有上传成功, 并且可能还没提交至服务器.
                resetHouseEntity(entity);
            }

            cancelTask();
        }

        // These bulk updates run last and rewrite any rows still marked as waiting or uploading in
        // both tables, covering houses that were not held in memory.
        mHouseDBManager.updateWaitingAndUploading2Default();
        mUploadHistoryDBManager.updateWaitingAndUploading2Default();
    }

    private void resetHouseEntity(HouseEntity entity) {
        // Writes state 3 to the house table by local id and to the history table by history id,
        // without notifying the client.
        entity.setUploadState(3);
        mHouseDBManager.updateByLocalHouseId(entity, entity.getLocalId());
        mUploadHistoryDBManager.updateByUploadHistoryId(entity, entity
                .getUploadHistoryId());
    }

    /**
     * 开始真正的服务
     */
    void startUpload() {
        // 需要将现在正在等待进行上传的数据加载到列表中

        List<HouseEntity> data = loadWaitForUploading();

        // loadWaitForUploading has already queued the newly waiting rows as packets by the time
        // they are logged here.
        Log.i(TAG, "service--->startUpload data: " + data);

        if (data != null) {

            // The rows are copied into an ArrayList before being sent as the message object, so
            // the client receives them as an ArrayList.
            ArrayList<HouseEntity> newData = new ArrayList<HouseEntity>();
            newData.addAll(data);
            sendMessage(UploadConstants.FLAG_UPLOAD_NOTICE_INSERT_OR_PROGRESS_UPLOADING, newData);

            // startUploadPacketInfo starts only when every worker is idle. If an upload is already
            // running, the new packets wait until the current chain reaches an empty queue.
            startUploadPacketInfo();
        }
    }

    /**
     * 提交一批list到服务器, 可能成功, 可能会失败
     * 
     * @param set
     */
    void commitHouseSourceList(final LinkedList<HouseEntity> set) {
        // Replaces the waiting queue with this packet, commits the whole packet to the server, and
        // on success starts the per-house uploads.
        Log.i(TAG, "service--->commitHouseSourceList, commit packet data, size: " + set.size());
        
        
        // Any earlier packet commit is cancelled and its field cleared before the queue is
        // overwritten, so only one packet commit is in flight.
        cancelCommitPacketTask();
        mNeedUploadData.clear();
        mNeedUploadData.addAll(set);
        mCommitListTask = new BaseAsyncTaskShowException(this) {

            @Override
            protected void onSuccess() {
                // The field is cleared before startUploadTask runs, so a later
                // startUploadPacketInfo call does not see this finished task as busy.
                mCommitListTask = null;
                startUploadTask();
                Log.i(TAG, "commit upload house source success.");
            }

            @Override
            protected void onFailed() {
                super.onFailed();
                // A failed packet commit marks every house in it as failed, in both databases and
                // to the client, before the queue is emptied.
                if (!mNeedUploadData.isEmpty()) {
                    for (HouseEntity entity : mNeedUploadData) {
                        resetHouseEntity(entity);
                        sendUploadFailedMessage(entity);
                    }
                    
                    // 提示只有进行一次弹框
                    if (mNeedUploadData.size() == 1) {
                        // A single-house packet gets its failure toast now. A larger packet only
                        // records its group id (taken from the first house), so one combined toast
                        // appears when all packets are done.
                        showUploadFailedToast(mNeedUploadData.getFirst().getHouseName());
                    } else {
                        mUploadPacketState.add(mNeedUploadData.getFirst().getGroupId());
                    }

                    mNeedUploadData.clear();
                }
                
                Log.i(TAG, "commit upload house source failed.");
                mCommitListTask = null;
                // Whether or not the packet failed, the chain moves on to the next packet.
                startUploadPacketInfo();
            }

            @Override
            protected boolean doInBackground() throws Exception {
                Context context = UploadService.this;// 用service作为上下文
                // Runs on the background thread. User id, session key and the stored server URL
                // are read from shared preferences for each commit.
                SharedPrefUtil share = SharedPrefUtil.getInstance(context);
                int uid = share.getUserId();
                String sessionKey = share.getSessionKey();
                String token = share.getServerUrl();
                
                // query有可能已经成功上传的数据
                List<HouseEntity> all = mUploadHistoryDBManager.queryAll();
                // For each queued house, the history row with the same history id is found. If
                // that row is already in state 1, the house takes the row's data and fpp house id
                // and gets house status 2, which startUploadTask treats as already committed.
                if (!StringUtils.isEmpty(all)) {
                    synchronized (mNeedUploadData) {
                    for (HouseEntity he : mNeedUploadData) {
                        // The labelled break ends the inner search at the first matching row,
                        // whether or not that row was in state 1.
                        all: for (HouseEntity entity : all) {
                            if (he.getUploadHistoryId() == entity.getUploadHistoryId()) {
                                if (entity.getUploadState() == 1) {// 此任务已经上传成功, 就不再次提交
                                    he.copyOf(entity);
                                    he.setFppHouseId(entity.getFppHouseId());
                                    he.setHouseStatus(2);// 快速提交
                                } 
                                
                                break all;
                            }
                        }
                    }
                    }
                }

                List<FPPHouse> fppHouses;
                // The conversion reads the queue under its lock, because startUploadTask can poll
                // it from other threads.
                synchronized (mNeedUploadData) {
                    fppHouses = HouseEntity.entityToFppHouses(mNeedUploadData);
                }
                try {
                    FangpaipaiPb result = ServerManager.getInstance(context)
                            .commitHouseSourceList(uid, sessionKey, token,
                                    fppHouses);
                    // Success needs a non-null response whose status code equals
                    // FLAG_REQUEST_SUCCESS. A null response, another code or an exception returns
                    // false, which leads to onFailed.
                    if (result != null
                            && CommonConstants.FLAG_REQUEST_SUCCESS.equals(result.getResponseStatus()
                                    .getCode())) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                return false;
            }
        };
        mCommitListTask.execute();
    } 

    void startUploadPacketInfo() {
        // A new packet starts only if no packet commit is pending or running and
        // checkUploadThreadIsFinish reports the image queue, image thread and text task as idle.
        // Otherwise the call just logs and returns.
        boolean flag = checkUploadThreadIsFinish();
        
        Log.w(TAG, "server--->startUploadPacketInfo, task: " + 
                (mCommitListTask == null ? "null" : mCommitListTask.getStatus()) + ", flag: " + flag);
        
        // 只有当线程处于空闲状态才允许启动
        if ((mCommitListTask != null 
                && (mCommitListTask.getStatus() == Status.RUNNING || mCommitListTask.getStatus() == Status.PENDING))
                || !flag) {
            Log.i(TAG, "service--->startUploadPacketInfo, upload thread is busy now.");
        } else {
            synchronized (mPacketInfoSet) {
                // An empty packet queue marks the whole upload as finished. Without a client the
                // service stops itself, and with one a single summary toast reports any failed
                // packets.
                LinkedList<HouseEntity> set = mPacketInfoSet.poll();
                if (set == null) {
                    mHasFinishUpload = true;
                    Log.w(TAG, "service--->startUploadPacketInfo, all upload is finish.");
                    // 退出, 检查上传队列
                    if (mClient == null) {
                        Log.i(TAG, "Activity is unbind. upload finish, stop service.");
                        // 没有客户端时停止服务
                        stopSelf();
                    } else {// 当所有的上传任务完成时, 如果有任务上传失败, 那么都弹出Toast
                        // mUploadPacketState is filled only by multi-house packet failures in
                        // commitHouseSourceList.
                        if (!mUploadPacketState.isEmpty()) {
                            Log.i(TAG, "service--->removeItemIfHas has upload failed data: " + mUploadPacketState);
                            showToast(getResources().getString(R.string.export_house_source_failed));
                            
                            mUploadPacketState.clear();
                        }
                    }
                } else {
                    // A packet is starting, so queries no longer report everything finished.
                    mHasFinishUpload = false;
                    
                    // 当size只有一个并且是预览导出时, 直接上传. 如果只有1个的时候但不是预览导出, 那么按照正常的打包流程进行
                    if (set.size() == 1) {
                        // A one-house packet with exportType 1 skips the list commit and goes
                        // straight into the waiting queue. Any other packet, including one house
                        // with another export type, goes through commitHouseSourceList.
                        HouseEntity he = set.getFirst();
                        
                        if (he.exportType == 1) { // 判定上传类型
                            mNeedUploadData.addFirst(he);
                            startUploadTask();
                            return;
                        }
                    }
                    
                    commitHouseSourceList(set);
                }
            }
        }
    }

    /**
     * 或者正在上传的图片线程是否处于空闲, 空闲则不运行去启动线程
     * 
     * @return
     */
    boolean checkUploadThreadIsFinish() {
        // Idle means the image queue is empty, the worker is absent or in WAITING or RUNNABLE
        // state, and the text task is absent or FINISHED.
        return mCurrentUploadImages.isEmpty()
                && (mUploadImageThread == null
                    || mUploadImageThread.getState() == Thread.State.WAITING 
                    || mUploadImageThread.getState() == Thread.State.RUNNABLE)
                && (mSyncDataTask == null || mSyncDataTask.getStatus() == Status.FINISHED);
    }

    /**
     * 开始上传下一条房源
     */
    void startUploadTask() {
        
        // Only one text task may exist. A pending or running task makes this call return at once.
        // A finished one is cancelled and cleared before the next house is taken.
        if (mSyncDataTask != null) {
            Status status = mSyncDataTask.getStatus();
            
            if (status == Status.RUNNING || status == Status.PENDING) {
                return;
            } else {
                cancelTask();
            }
        }
        
        synchronized (mNeedUploadData) {
            // Takes the next house under the queue lock. The call can come from a task callback or
            // from the image thread.
            final HouseEntity entity = mNeedUploadData.poll();
            Log.i(TAG, "uploading next house entity: "
                    + (entity == null ? "null" : entity.toShortString()));

            if (entity == null) {// 当前队列已经为空，那么就尝试设置packet data队列
                startUploadPacketInfo();
            } else {// house source status
                // State 5 is set, sent to the client and written to both databases before any
                // network work, so isHasUploading reports the house as active.
                entity.setUploadState(5);
                sendMessage(UploadConstants.FLAG_UPLOAD_NOTICE_PROGRESS, entity);
                
                mHouseDBManager.updateByLocalHouseId(entity, entity.getLocalId());
                mUploadHistoryDBManager.updateByUploadHistoryId(entity, entity.getUploadHistoryId());

                // 快速提交, 不提交文本数据
                if (entity.getHouseStatus() == 2) {
                    // Status 2 comes from commitHouseSourceList when the history row was already
                    // in state 1. Such a house is reported as successful with no text or image
                    // upload, and the method recurses once for each such house in a row.
                    Log.i(TAG, "----------->house status fast speed.");
                    sendUploadSuccessMsgAndToast(entity);
                    startUploadTask();
                } else {

                    // The anonymous task commits the house text through commitHouseData. Success
                    // hands the house to the image stage, and failure reports it and moves to the
                    // next house.
                    mSyncDataTask = new UploadAsyncTask(this, entity) {

                        @Override
                        protected void onSuccess() {
                            mSyncDataTask = null;
                            // A house cancelled while its text was being committed skips the image
                            // stage, and the next house starts instead.
                            if (mHouseEntity.isCancel) {
                                startUploadTask();
                                Log.i(TAG, "onSuccess--->houseEntity is cancel.");
                            } else {
                                // The next house is started later by the image stage: by
                                // uploadHouseSourcePic when there are no images, or by the image
                                // thread when its queue runs dry.
                                uploadHouseSourcePic(mHouseEntity);
                                
                            }
                            Log.i(TAG, "--->upload house entity success: " + (mHouseEntity == null ? "null" : mHouseEntity.toShortString()));
                        }

                        @Override
                        protected void onFailed() {
                            mSyncDataTask = null;
                            if (mHouseEntity != null) {
                                // Failure writes state 3 to both databases and notifies the
                                // client, then the chain continues with the next house.
                                sendUploadFailedMsgAndToast(mHouseEntity);
                            }
                            
                            Log.i(TAG, "--->upload house entity failed: " + (mHouseEntity == null ? "null" : mHouseEntity.toShortString()));
                            startUploadTask();
                        }

                        @Override
                        protected boolean doInBackground() throws Exception {
                            return commitHouseData(mHouseEntity);
                        }
                    };
                    mSyncDataTask.execute();
                }
            }
        }
    }

    void queryAllProgress() {
        // Collects the waiting houses, the house on the image thread and every house in the
        // pending packets, and sends them to the client in that order. The house held by the text
        // task is not added.
        ArrayList<HouseEntity> result = new ArrayList<HouseEntity> ();

        synchronized (mNeedUploadData) {
            result.addAll(mNeedUploadData);
            
            if (mUploadImageThread != null) {
                HouseEntity entity = mUploadImageThread.getHouseEntity();
                if (entity != null) {
                    result.add(entity);
                }
            }
        }
        
        synchronized (mPacketInfoSet) {
            if (!mPacketInfoSet.isEmpty()) {
                for (List<HouseEntity> set : mPacketInfoSet) {
                    result.addAll(set);
                }
            } 
        }
        
        sendMessage(UploadConstants.FLAG_UPLOAD_QUERY_STATE_RESULT, result);
    }
    
    void queryHasFinished(int id) {
        // Answers whether a given upload history id or local id has finished. The active search
        // below is inverted at the end, and an overall finished flag forces a true answer.
        Log.i(TAG, "---------->id: " + id);
        // 如果在上传时，无论是否为快速提交, 以BaseAsyncTask为准, 只要任务不执行完, 依然认为还没有完全退出.
        boolean flag = true;

        // In the waiting queue and in packets, a house counts as active only in state 5 or 4, as
        // tested by isHasUploading.
        synchronized (mNeedUploadData) {
            flag = isHasUploading(mNeedUploadData, id);
            Log.i(TAG, "当前正在上传的队列中查询的结果: " + flag);
        }
        
        // Packets are searched only if the waiting queue gave no active match.
        if (!flag && !mPacketInfoSet.isEmpty()) {
            for (List<HouseEntity> list : mPacketInfoSet) {
                flag = isHasUploading(list, id);
                if (flag) {
                    break;
                }
            }
            Log.i(TAG, "当前正在上传的打包队列中查询结果：" + flag);
        }
        
        HouseEntity entity ;
        // A house held by the text task or the image thread counts as active whenever its history
        // id or local id matches, whatever its state.
        if (!flag && mSyncDataTask != null) {
            entity = ((UploadAsyncTask) mSyncDataTask).getHouseEntity();
            if (entity != null) {
                flag = entity.getUploadHistoryId() == id || entity.getLocalId() == id;
            } else {
                flag = false;
            }
            Log.i(TAG, "当前正在提交的文本数据中查询结果：" + flag + ", entity: " 
                    + (entity == null ? "null" : entity.getLocalId() + ", " + entity.getUploadHistoryId())
                    );
        }

        if (!flag && mUploadImageThread != null) {
            entity = mUploadImageThread.getHouseEntity();
            if (entity != null ) {
                flag = entity.getUploadHistoryId() == id || entity.getLocalId() == id;
            } else {
                flag = false;
            }
            Log.i(TAG, "在上传图片时查询的结果: " + flag + ", entity: " + ((entity == null) ? "null" : (entity.getHouseName())));
        }
        
        // If the whole upload has finished the answer is always true. Otherwise an active match
        // means false. For example, a house found in state 5 in the waiting queue gives false.
        if (mHasFinishUpload) {
            flag = true;
        } else {
            flag = !flag;
        }
        
        
        Log.i(TAG, "UploadService---->queryHasFinished--->id: " + id + ", result: " + flag + ", has finished: "  + mHasFinishUpload);

        // The client receives the id in arg1 and the answer under the Bundle key "flag_result".
        Bundle b = new Bundle();
        b.putBoolean("flag_result", flag);
        Message msg = mHandler.obtainMessage(UploadConstants.FLAG_UPLOAD_NOTICE_STATE,
                id, 0, b);
        sendMessage(msg);
    }

    void queryAllHasFinished() {
        boolean flag = false;
        // All queues must be empty, both tasks absent or finished, and the image thread either
        // absent or holding no house.
        flag = mNeedUploadData.isEmpty()
                && mPacketInfoSet.isEmpty()
                && (mCommitListTask == null || mCommitListTask.getStatus() == Status.FINISHED)
                && (mSyncDataTask == null || mSyncDataTask.getStatus() == Status.FINISHED) 
                && (mUploadImageThread == null || mUploadImageThread.getHouseEntity() == null);
                
        // mHasFinishUpload alone is enough to report everything finished, even if the checks above
        // fail.
        flag = flag || mHasFinishUpload;
        
        
        sendMessage(UploadConstants.FLAG_UPLOAD_QUERY_ALL_FINISH_NOTICE, flag);
    }

    /**
     * 查询该数据是否正在上传
     * 
     * @param set
     * @param id
     * @return
     */
    private boolean isHasUploading(List<HouseEntity> set, int id) {
        // The first house whose history id or local id matches decides the answer. For example, if
        // it is in state 3 the result is false and later entries are not examined.
        boolean flag = false;
        for (HouseEntity entity : set) {
            if (entity.getUploadHistoryId() == id || entity.getLocalId() == id) {
                // 快速提交或者文本数据正在提交， 都表明该数据正在提交工作
                if (entity.getUploadState() == 5
                        || entity.getUploadState() == 4) {
                    flag = true;
                }

                break;
            }
        }
        return flag;
    }

    /**
     * 加载新数据
     */
    void loadNewAddData() {
        // Rows in state 0 are sent to the client as newly added items. A null or empty result
        // sends nothing.
        List<HouseEntity> data = mUploadHistoryDBManager
                .findEntityByUploadState(0);
        if (!StringUtils.isEmpty(data)) {
            sendMessage(UploadConstants.FLAG_UPLOAD_NOTICE_ADD, data);
        }
    }

    /**
     * 获得正在等待上传的数据
     * 
     * @return
     */
    private List<HouseEntity> loadWaitForUploading() {
        // Reads rows in state 4 and queues those not already in a pending packet, grouping
        // consecutive rows with the same group id.
        List<HouseEntity> data = mUploadHistoryDBManager
                .findEntityByUploadState(4);
        Log.i(TAG, "wait to upload size: " + (data == null ? 0 : data.size()));

        if (data != null) {
            LinkedList<HouseEntity> needLoadData = null;
            HouseEntity entity = null;
            boolean flag = false;
            synchronized (mPacketInfoSet) {
                // The packet list is locked for the whole scan, so the duplicate check and the
                // insertion cannot interleave with a poll.
                for (Iterator<HouseEntity> it = data.iterator(); it.hasNext();) {
                    entity = it.next();

                    // A row whose history id already sits in any pending packet is skipped, so
                    // starting twice does not queue a house twice.
                    flag = true;

                    cumpare: for (LinkedList<HouseEntity> set : mPacketInfoSet) {
                        for (HouseEntity tmp : set) {
                            if (tmp.getUploadHistoryId() == entity
                                    .getUploadHistoryId()) {
                                flag = false;
                                break cumpare;
                            }
                        }
                    }

                    // Rows join the packet last created while their group id matches its first
                    // house, and a change of group opens a new packet at the front of the queue.
                    // For example, rows A(g1), B(g1), C(g2) give [[C], [A, B]], so group g2 is
                    // uploaded first. A group that reappears later, not in a row, forms a separate
                    // packet.
                    if (flag) {
                        if (needLoadData == null) {
                            needLoadData = new LinkedList<HouseEntity>();
                            mPacketInfoSet.addFirst(needLoadData);
                            needLoadData.addFirst(entity);
                        } else {
                            if (entity.getGroupId() == needLoadData.get(0)
                                    .getGroupId()) {
                                needLoadData.add(entity);
                            } else {
                                needLoadData = new LinkedList<HouseEntity>();
                                mPacketInfoSet.addFirst(needLoadData);
                                needLoadData.addFirst(entity);
                            }
                        }
                    }
                }
            }

            Log.i(TAG, "need to upload size: " + mPacketInfoSet.size());

        }

        // All rows read from the database are returned, including those skipped as already queued.
        // startUpload sends that list to the client.
        return data;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same entry point as the FLAG_UPLOAD_ALL_DATA message.
            startUpload();
        }
    };

    void checkUpload() {
        Log.i(TAG, "UploadService--->stopself, hasFinishUpload: " + mHasFinishUpload);

        // Stops the service only when the last packet run ended with an empty packet queue.
        if (mHasFinishUpload) {
            Log.i(TAG, "UploadService--->stopself, hasFinishUpload stop.");
            this.stopSelf();
        }
    }

    void commitHasUploadImages(HouseEntity he,
            LinkedList<ImageEntity> successUploadImages) {
        // Runs on the image thread after its queue empties. It commits the uploaded image list for
        // the house and then reports success or failure.
        if (!StringUtils.isEmpty(successUploadImages)) {
            Iterator<ImageEntity> it = successUploadImages.iterator();
            ImageEntity tmpEntity = null;
            while (it.hasNext()) {
                tmpEntity = it.next();

                // Images whose fpp house id differs from the house's are dropped, so only this
                // house's images are committed.
                if (tmpEntity.getFppHouseId().intValue() != he.getFppHouseId()
                        .intValue()) {
                    it.remove();
                }
            }
            Log.i(TAG, "after success size: " + successUploadImages.size());

            SharedPrefUtil share = SharedPrefUtil.getInstance(this);
            int uid = share.getUserId();
            String sessionKey = share.getSessionKey();
            int loginType = share.getLoginType();
            int fppHouseId = he.getFppHouseId();
            // The surviving images are turned into image operations and committed with the house
            // id, export type, name and creation time.
            List<ImgOperate> list = ImageEntity
                    .imgListToImgOperateList(successUploadImages);

            FangpaipaiPb result;
            try {
                String token = SharedPrefUtil.getInstance(this)
                        .getServerUrl();
                int exportType = he.exportType;
                result = ServerManager.getInstance(this)
                        .commitSyncImageList(uid, sessionKey, loginType,
                                fppHouseId, list, token, exportType, he.getHouseName(), he.getCreateTime());
                // Success is reported only if the server accepted the commit and the house is
                // still in state 5. One failed image has already set state 3, which turns an
                // accepted commit into a failure.
                boolean flag = updateHouseSourceState(he, result);

                if (flag) {
                    sendUploadSuccessMsgAndToast(he);
                } else {
                    sendUploadFailedMsgAndToast(he);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendUploadFailedMsgAndToast(he);
            }

        } else {
            // With nothing to commit, the house state decides the result. State 3 (set when an
            // image failed) reports failure, state 5 reports success, and any other state reports
            // nothing.
            switch (he.getUploadState()) {
                case 3:
                    sendUploadFailedMsgAndToast(he);
                    break;
                case 5:
                    sendUploadSuccessMsgAndToast(he);
                    break;
                default:
                    break;
            }
        }

        // 清空HouseEntity
        clearUploadThreadData();
    }

    /**
     * Drops the worker's house reference, so queries and cancelItem no longer find it on the image
     * thread.
     */
    private void clearUploadThreadData() {
        if (mUploadImageThread != null) {
            mUploadImageThread.clearData();
        }
    }

    void showUploadSuccessToast(String houseName) {
        showToast(getResources().getString(R.string.upload_success, houseName));
    }

    void showUploadFailedToast(String houseName) {
        showToast(getResources().getString(R.string.upload_failure, houseName));
    }

    private void showToast(String s) {
        // Toasts are shown through the application object, because the service has no window of
        // its own.
        YunApplication application = (YunApplication) getApplication();
        application.showToast(s);
    }

    private boolean updateHouseSourceState(HouseEntity he, FangpaipaiPb result) {
        boolean flag = false;
        // Anything but the success code leaves the images untouched and returns false.
        if (result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
            List<ImgOperate> list = result.getImgOperatesList();
            if (list != null) {
                List<ImageEntity> imgEntities = he.getImageList();
                if (!StringUtils.isEmpty(imgEntities)) {
                    ImageEntity updateEntity = null;
                    ImageDb db = new ImageDb(this);

                    // Each server image operation is matched to a house image by local image id.
                    // If several match, the last one wins.
                    for (ImgOperate imgOperate : list) {
                        updateEntity = null;
                        for (ImageEntity imgEntity : imgEntities) {
                            if (imgEntity != null && imgEntity.getLocalImageId() == imgOperate
                                    .getLocalId()) {
                                updateEntity = imgEntity;
                            }
                        }

                        if (updateEntity != null) {
                            // An image already marked DELETE keeps that state. Every matched image
                            // still gets the server image id and isSynced 1, and is saved to the
                            // image table.
                            if (updateEntity.getImageState() != SyncType.DELETE) { // 不为删除时
                                updateEntity.setImageState(imgOperate.getSyncType());
                            }
                            updateEntity.setFppImageId(imgOperate.getImgId());
                            updateEntity.setIsSynced(1);
                            db.updateIsSyncedByLocalImageId(updateEntity);
                        }
                    }
                }
            }

            // The state-5 check means a house an image failure moved to state 3 is reported as
            // failed even when the server accepted the commit.
            if (he.getUploadState() == 5) {
                flag = true;
            }

            if (flag) {// 上传成功
                // State 1 is only set in memory here. sendUploadSuccessMessage writes it to both
                // databases.
                he.setUploadState(1);
            }
        }

        return flag;
    }

    void sendUploadFailedMsgAndToast(HouseEntity entity) {
        // 更改数据库状态, 提交服务器状态
        sendUploadFailedMessage(entity);

        // The failure toast is left out when no client is bound, for exportType 1, and for houses
        // the user cancelled. The database and client update above still happen.
        if (mClient != null && entity != null && entity.exportType != 1 // 排除预览导出
        && !entity.isCancel) { // 排除取消操作
            showUploadFailedToast(entity.getHouseName());
        }
    }

    void sendUploadFailedMessage(HouseEntity entity) {
        // Writes state 3 to both databases and then sends the entity to the client as a progress
        // notice. A null entity is ignored.
        if (entity != null) {
            entity.setUploadState(3);
            mHouseDBManager.updateByLocalHouseId(entity, entity.getLocalId());
            mUploadHistoryDBManager.updateByUploadHistoryId(entity, entity
                    .getUploadHistoryId());
            sendMessage(UploadConstants.FLAG_UPLOAD_NOTICE_PROGRESS, entity);
        }
    }

    void sendUploadSuccessMessage(HouseEntity entity) {
        if (entity != null) {
            entity.setUploadState(1);
            mHouseDBManager.updateByLocalHouseId(entity, entity.getLocalId());
            mUploadHistoryDBManager.updateByUploadHistoryId(entity, entity
                    .getUploadHistoryId());
            sendMessage(UploadConstants.FLAG_UPLOAD_NOTICE_PROGRESS, entity);
            Log.i(TAG, "entity: " + entity.getUploadState());
        }
    }

    void cancelTask() {
        // Clearing the field makes startUploadTask and the idle checks treat the text stage as
        // free straight away.
        if (mSyncDataTask != null) {
            mSyncDataTask.cancel(true);
            mSyncDataTask = null;
        }
    }
    
    void cancelCommitPacketTask() {
        if (mCommitListTask != null) {
            mCommitListTask.cancel(true);
            mCommitListTask = null;
        }
    }

    private void stopUploadThread() {
        // Clearing the loop flag and waking the monitor lets a waiting worker leave its loop at
        // the next flag check.
        mIsCycelUploadImg = false;
        synchronized (mCurrentUploadImages) {
            mCurrentUploadImages.notifyAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "UploadService onDestroy.");
        // The receivers go first, so no broadcast can restart work during teardown.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mStopServiceReceiver);
        stopUploadThread();
        cancelTask();
        cancelCommitPacketTask();
        // cancelTask has already cleared mSyncDataTask, so the text-task branch of
        // forceStopService is skipped here. Its closing bulk database updates still apply.
        forceStopService();
    }

    /**
     * 通过广播的方式来停止service
     */
    private BroadcastReceiver mStopServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets every held house before stopping. onDestroy then calls forceStopService again
            // on queues that are now empty.
            Log.i(TAG, "receive stop service broadcast.");
            forceStopService();
            stopSelf();
        }
    };

    boolean commitHouseData(HouseEntity entity) {
        // A null house returns true, which the task treats as success.
        if (entity == null) {
            return true;
        }

        SharedPrefUtil share = SharedPrefUtil.getInstance(this);
        int uid = share.getUserId();
        String sessionKey = share.getSessionKey();
        int loginType = share.getLoginType();
        
        Integer id = entity.getFppHouseId();
        // A house with no fpp house id, or zero, is sent as ADD, and one that has an id is sent as
        // EDIT.
        if (id == null || id == 0) {
            entity.setHouseState(SyncType.ADD);
        } else {
            entity.setHouseState(SyncType.EDIT);
        }
        FPPHouse fppHouse = HouseEntity.entityToFppHouse(entity);

        FangpaipaiPb result;
        try {
            String token = SharedPrefUtil.getInstance(this)
                    .getServerUrl();
            // Any exception from the call returns false, so the task reports the house as failed.
            result = ServerManager.getInstance(this).commitSyncData(uid,
                    sessionKey, loginType, fppHouse, token, entity.exportType);
            Log.w(TAG, "");
        } catch (Exception e) {
            Log.e(TAG,
                    "commitHouseData occur error, " + entity.toShortString());
            return false;
        }


        // On success the server's FPPHouse supplies the local house id, the new fpp house id and
        // the short URL.
        if (result != null
                && CommonConstants.FLAG_REQUEST_SUCCESS.equals(result.getResponseStatus().getCode())) {

            FPPHouse house = result.getFPPHouse();
            int localHouseId = house.getLocalHouseId();
            int fppHouseId = house.getFPPHouseId();
            String webUrl = house.getShortUrl();

            // 新的数据
            entity.setFppHouseId(fppHouseId);
            if (webUrl != null)
                entity.setHouseMWeb(webUrl);

            // The house becomes EDIT, so a later resubmission updates the server record instead of
            // adding a new one.
            entity.setHouseState(SyncType.EDIT);

            // The house row is located by the local id echoed in the response, not by the id held
            // in the entity.
            mHouseDBManager.updateByLocalHouseId(entity, localHouseId);
            mUploadHistoryDBManager.updateByUploadHistoryId(entity, entity
                    .getUploadHistoryId());
            ImageDb imgDb = new ImageDb(
                    this);

            // Both the image rows and the in-memory images get the new fpp house id, so the filter
            // in commitHasUploadImages keeps them.
            imgDb.updateFppHouseId(localHouseId, fppHouseId);

            // 更改imgEntity的fppHouseId
            List<ImageEntity> entities = entity.getImageList();

            if (!StringUtils.isEmpty(entities)) {
                for (ImageEntity ie : entities) {
                    ie.setFppHouseId(fppHouseId);
                }
            }
        } else {
            return false;
        }

        return true;
    }

    void uploadHouseSourcePic(HouseEntity entity) {
        if (entity != null) {
            ImageDb imageDb = new ImageDb(this);
            int localId = entity.getLocalId();
            // Only images not yet synced are considered. If there are none, the house is reported
            // as uploaded at once.
            List<ImageEntity> images = imageDb.findNotSyncedByLocalHouseId(localId);

            if (!StringUtils.isEmpty(images)) {
                // The fpp house id is copied to the image rows again, covering houses whose text
                // step was skipped.
                imageDb.updateFppHouseId(localId, entity.getFppHouseId());
                int length = 0;
                // 非空，清空集合
                String path = null;
                // Both image lists are reset for the new house before they are filled.
                mCurrentUploadImages.clear();
                mSuccessUploadImages.clear();
                File file = null;
                long len = 0;
                
                for (ImageEntity img : images) {
                    path = img.getLocalUrl();
                    Log.i(TAG, "---------->not need to upload data, fid: " 
                            + img.getFppHouseId() + ", isSync: " + img.getIsSynced() + ", action: " + img.getImageState() + ", path: " + img.getLocalUrl() + ", url: " + img.getSyncedUrl());

                    // 不存在的图片不进行上传
                    if (path == null) {
                        continue;
                    }
                    file = new File(path);

                    if (!file.exists()) { 
                        continue;
                    }

                    // 需要删除的数据, fid为0，说明在删除之前，该数据已经处于删除状态。
                    if (img.getFppImageId() != 0 || img.getImageState() != SyncType.DELETE) {
                        // An image is queued unless its fpp image id is 0 and it is marked DELETE.
                        // Paths that are null or point to missing files were already skipped.
                        len = file.length();
                        img.setImgLength(len);
                        length += len;

                        // addFirst reverses the database order, so the worker uploads the last
                        // listed image first.
                        mCurrentUploadImages.addFirst(img);

                        Log.i(TAG, "---------->currentUploadImages size: " 
                                + mCurrentUploadImages.size() + ", fid: " + img.getFppImageId() 
                                + ", isSync: " + img.getIsSynced() + ", action: " + img.getImageState() + ", path: " + img.getLocalUrl() + ", url: " + img.getSyncedUrl());
                    }
                }
                
                // If every image was skipped, the house counts as uploaded and the next house
                // starts.
                if (StringUtils.isEmpty(mCurrentUploadImages)) {// 没有要上传的图片, 直接标记为上传成功
                    sendUploadSuccessMsgAndToast(entity);   
                    startUploadTask();
                } else {
                    // The total is inflated by 1 percent, so progress stays just under 100 until
                    // the commit. For example, 1,000,000 bytes gives a total of 1,010,000, and the
                    // last transfer rates at 99.
                    entity.setUploadSumLength((long) (length * 1.01));

                    uploadHousePicForeach(entity);
                }
            } else {
                sendUploadSuccessMsgAndToast(entity);
                startUploadTask();
            }
        }
    }

    private void sendUploadSuccessMsgAndToast(HouseEntity entity) {
        sendUploadSuccessMessage(entity);

        // The success toast needs a bound client and is left out for exportType 2. This is a
        // different export type from the one excluded from failure toasts.
        if (mClient != null && entity != null && entity.exportType != 2) {
            showUploadSuccessToast(entity.getHouseName());
        }
    }

    void uploadHousePicForeach(HouseEntity he) {
        // A missing or terminated worker is replaced by a new thread. A live one gets the new
        // house and is woken from its wait on the image queue.
        if (mUploadImageThread == null || mUploadImageThread.getState() == Thread.State.TERMINATED) {
            Log.i(TAG, "uploadHousePicForeach--->start thread. thread: " + mUploadImageThread);

            mUploadImageThread = new UploadImageThread(this);
            mUploadImageThread.setHouseEntity(he);
            mUploadImageThread.start();
        } else {
            mUploadImageThread.setHouseEntity(he);
            synchronized (mCurrentUploadImages) {
                mCurrentUploadImages.notifyAll();
            }
        }
    }

    /**
     * 上传图片线程
     */
    class UploadImageThread extends Thread {
        /**
         * The context is used to read display metrics and to open the image database.
         */
        private final Context mContext;

        /**
         * The house whose images are being uploaded. Other threads read it through getHouseEntity,
         * and clearData sets it to null after the commit.
         */
        private HouseEntity mHouseEntity;

        UploadImageThread(Context context) {
            mContext = context;
        }

        public void setHouseEntity(HouseEntity entity) {
            if (mHouseEntity == null) {
                Log.i(TAG, "start to upload house source.");
            } else {
                Log.i(TAG, "start to upload another house source.");
            }
            mHouseEntity = entity;
        }

        public HouseEntity getHouseEntity() {
            return mHouseEntity;
        }

        /**
         * 在开始下一个提交任务后, 清空HouseEntity, 便于AsyncTask的取消
         */
        public void clearData() {
            mHouseEntity = null;
        }

        @Override
        public void run() {
            // Background priority keeps compression and network work from competing with the UI
            // thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            byte[] buffer = null;
            ImageEntity imgEntity = null;
            Context context = mContext;

            // The worker holds the mCurrentUploadImages monitor only to take the next image, and
            // to commit and wait when the queue is empty. An image upload runs without it, so
            // forceStopService and the notifyAll calls don't wait for the network.
            while (mIsCycelUploadImg) {
                synchronized (mCurrentUploadImages) {

                    // Takes the next image while holding the monitor that uploadHouseSourcePic
                    // fills and stop code clears.
                    imgEntity = mCurrentUploadImages.poll();
                    if (imgEntity == null) {
                        Log.i(TAG,
                                "UploadService--->run--->upload images is null. isCancel: "
                                        + (mHouseEntity == null ? "null"
                                                : mHouseEntity.isCancel));

                        // 只有没取消的时候才上传服务器, 取消的时候根本不上传服务器
                        if (mHouseEntity != null && !mHouseEntity.isCancel) {
                            // A cancelled house gets no image commit at all. Its images were
                            // already dropped from the queue.
                            commitHasUploadImages(mHouseEntity,
                                    mSuccessUploadImages);
                        }
                        // Starts the next house's text task before parking. That house's images
                        // then arrive through uploadHousePicForeach.
                        startUploadTask();

                        try {
                            // The worker wakes on notifyAll from uploadHousePicForeach or
                            // stopUploadThread, or on an interrupt from forceStopService.
                            mCurrentUploadImages.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Inside this branch imgEntity is always null, so after waking the loop
                        // always goes back to poll the queue.
                        if (imgEntity == null || mHouseEntity == null) {
                            continue;
                        }

                    }

                    // Once the house is cancelled, its remaining images are dropped. The next
                    // empty poll then skips the commit.
                    if (mHouseEntity != null && mHouseEntity.isCancel) {
                        mCurrentUploadImages.clear();
                        continue;
                    }
                }

                int fid = 0;
                // A missing fpp image id counts as 0.
                Integer fidValue = imgEntity.getFppImageId();
                if (fidValue != null) {
                    fid = fidValue;
                }

                // 上传完毕但并没有提交到服务器
                boolean isUploadSuccessNotCommit = imgEntity
                        .getSyncedUrl() != null && fid <= 0;

                // 上传完毕删除图片却并没有提交至服务器
                boolean isUploadSuccessButDelete = fid > 0
                        && imgEntity.getImageState() == SyncType.DELETE
                        && imgEntity.getIsSynced() == 0;

                // An image already uploaded but not committed, or a deleted image the server knows
                // about but has not synced, is not sent again. Its file size is added to progress
                // and it joins the success list, so the commit carries it.
                if (isUploadSuccessButDelete || isUploadSuccessNotCommit) {
                    mHouseEntity
                            .setUploadProgress(mHouseEntity
                                    .getUploadProgress()
                                    + new File(imgEntity.getLocalUrl())
                                            .length());

                    synchronized (mSuccessUploadImages) {
                        mSuccessUploadImages.add(imgEntity);
                    }
                    continue;
                }

                // compress Bitmap
                buffer = getDiskBitmap(imgEntity.getLocalUrl(), context);

                if (buffer == null) {
                    Log.w(TAG,
                            "the upload house image is compress failed. path: "
                                    + imgEntity.getLocalUrl());
                    // A compression failure marks the house with state 3 but keeps uploading its
                    // other images. The house is reported as failed when the queue empties.
                    uploadImageFailed(mHouseEntity);
                } else {
                    // 获得压缩后的比率
                    int len = buffer.length;
                    // The ratio of original to compressed size converts transferred bytes into
                    // original-size progress. For example, 2,000,000 / 250,000 = 8.0.
                    final float ratio = (float) imgEntity.getImgLength()
                            / len;

                    // 设置缩放比例
                    imgEntity.setScaleRate(ratio);

                    UploadFileRO ro = null;
                    // Progress already counted before this image. Each callback adds this image's
                    // scaled transfer to it.
                    final long preLength = mHouseEntity.getUploadProgress();
                    try {
                        String serverUrl = GrayReleaseManager
                                .getInstance_2(getApplicationContext())
                                .findImageUploadUrl();
                        // A null upload URL from the gray-release manager is passed on as an empty
                        // string.
                        if (serverUrl == null) {
                            serverUrl = "";
                        }
                        // Runs on the worker thread without holding the monitor. The listener
                        // updates the house progress and notifies the client as bytes are sent.
                        ro = mUploadManager.uploadFile(serverUrl, buffer,
                                new ProgressListener() {

                                    /**
                                     * 上传的时候的进度 结果
                                     * 
                                     * @param tansfered
                                     */
                                    @Override
                                    public void transferred(long tansfered) {
                                        // 换算成原图大小计算进度
                                        float v = tansfered * ratio;

                                        // With ratio 8.0, 100,000 transferred bytes advance
                                        // progress by 800,000. The rate is progress divided by the
                                        // inflated total, times 100, truncated to int.
                                        mHouseEntity
                                                .setUploadProgress((long) (preLength
                                                        + v));
                                        mHouseEntity
                                                .setUploadRate((int) ((float) mHouseEntity
                                                        .getUploadProgress()
                                                        / mHouseEntity
                                                                .getUploadSumLength() * 100));
                                        sendMessage(
                                                22,
                                                mHouseEntity);
                                    }
                                });
                    } catch (Exception e) {
                        Log.w(TAG,
                                "catch excepton for image uploading: "
                                        + imgEntity.getLocalUrl());
                        uploadImageFailed(mHouseEntity);
                    }

                    // Only a non-empty returned URL counts as uploaded. It is saved to the image
                    // row, and the image joins the success list for the commit.
                    if (ro != null) {
                        String url = ro.getUrl();
                        if (!StringUtils.isEmpty(url)) {
                            // 当图片上传完成时, 更改上传的地址,
                            imgEntity.setSyncedUrl(url);
                            ImageDb imgDb = new ImageDb(
                                    context);
                            imgDb.updateByImageId(imgEntity,
                                    imgEntity.getLocalImageId());
                            mSuccessUploadImages.add(imgEntity);
                        } else {
                            uploadImageFailed(mHouseEntity);
                        }
                    } else {
                        uploadImageFailed(mHouseEntity);
                    }
                }
            }
        }

        private void uploadImageFailed(HouseEntity entity) {
            // Only changes the in-memory state. The databases are updated when the house is
            // reported as failed.
            entity.setUploadState(3);
        }

        private byte[] getDiskBitmap(String pathString, Context ctx) {
            byte[] bitmapByte = null;
            try {
                // The image is first scaled to the screen's pixel size, then quality-compressed to
                // bytes with the limit argument 256.
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                Bitmap bitmap = ImageUtils.compressImageBySize(pathString,
                        screenWidth, screenHeight);

                bitmapByte = ImageUtils.compressImageByQualityToByte(bitmap, 256);

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap.recycle();
                return bitmapByte;
            } catch (OutOfMemoryError ooe) {
                ooe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null after an OutOfMemoryError or any exception, and the caller then marks
            // the house as failed.
            return null;
        }
    }

    /**
     * 上传整体房源Task
     */
    abstract class UploadAsyncTask extends BaseAsyncTaskShowException {

        /**
         * The house this text task commits. cancelItem, forceStopService and the queries read it
         * through getHouseEntity while the task runs.
         */
        protected HouseEntity mHouseEntity;

        public UploadAsyncTask(Context context, HouseEntity entity) {
            super(context);
            mHouseEntity = entity;
        }

        public HouseEntity getHouseEntity() {
            return mHouseEntity;
        }

    }

}
