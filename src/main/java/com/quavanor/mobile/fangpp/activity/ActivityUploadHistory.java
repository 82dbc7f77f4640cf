/*
 * Shows the stored upload history for house listings and queues a batch of houses for upload
 * through an upload service that this class binds via UploadHouseSourceActivity. onCreate gets the
 * batch in one of two ways: from intent extras, or, for a sync, from houses not yet synced. It
 * then loads every history record into mAllData and binds the service. hasBinded asks for overall
 * progress, and the queryUploadStateResult callback runs confirmState, which queries each record
 * in state 4 or 5. Only after every answer has arrived does checkDataState write history rows for
 * the batch and send the upload-all message. Separately, a protobuf network check decides whether
 * the web login tip is shown.
 */
package com.quavanor.mobile.fangpp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.UploadConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.UploadHistoryAdapter;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.UploadHistoryDBManager;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.util.MemoryCacheUtil;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.widget.DeleteUploadHistoryDialog;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements NetCallback so that the QR login check task reports back through onPostExecute.
 */
public class ActivityUploadHistory extends UploadHouseSourceActivity implements android.view.View.OnClickListener,
        NetCallback {

    /**
     * Request code for the login started from a sync; Integer.MAX_VALUE keeps it apart from the
     * codes 0 and 1 that the other launches in this class use.
     */
    private static final int FLAG_LOGIN = Integer.MAX_VALUE;
    private View mRightBtnView;
    private ListView mListView;
    private UploadHistoryAdapter mAdapter;
    private View mLeftHomeBtnView;

    /**
     * This is the same list instance the adapter displays, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<HouseEntity> mAllData = new ArrayList<HouseEntity>();
    private DeleteUploadHistoryDialog mDialog;
    private UploadHistoryDBManager mUploadHistoryManager;
    /**
     * Pending batch that becomes history rows; checkDataState empties it afterward, so a later
     * call does nothing for the same batch.
     */
    private List<HouseEntity> mNeedUploadHouseSources;
    /**
     * Number of state queries sent by queryUploadState and not yet answered in
     * queryUploadItemStateResult; checkDataState waits for it to return to zero.
     */
    private int mQueryStateCount;

    /**
     * True when the user tapped the login tip. That makes checkContentValid show a progress
     * message and checkContentResult act on the reply instead of only toggling the tip.
     */
    private boolean mShowProgress;

    private View mLoginWebTipView;
    // 是否登录
    boolean isLogin() {
        return SharedPrefUtil.getInstance(mContext).getIsLogined();
    }

    void launchLogin(int flag) {
        // The request code is the given flag, so only a login started with FLAG_LOGIN resumes
        // through the FLAG_LOGIN branch of onActivityResult.
        startActivityForResult(ActivityLogin.class, flag);
    }

    /**
     * Retry handler for a list row whose tag holds the HouseEntity shown in that row.
     */
    private View.OnClickListener mRetryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isLogin()) {
                mobClickEvent("click_retry");
                HouseEntity key = (HouseEntity) v.getTag();
                // Reloads the latest house data by local id. The history id and export type are
                // saved before copyOf and put back after, so the existing history row keeps them
                // and is updated in place.
                HouseEntity cur = new HouseDb(getApplication()).findByLocalHouseId(key.getLocalId());
                int hid = key.getUploadHistoryId();
                int exportType = key.exportType;
                key.copyOf(cur);
                key.setUploadHistoryId(hid);
                key.exportType = exportType;
                // Marks the row as state 4 with a fresh group id and time before persisting it,
                // then asks the service to upload everything.
                key.setUploadState(4);
                key.setGroupId(getNextId());
                key.setUploadTime(System.currentTimeMillis());
                UploadHistoryDBManager dbManager = getUploadHistoryManager();
                dbManager.updateByUploadHistoryId(key, key.getUploadHistoryId());

                sendMessageForUploadAll();
            } else {
                // Request code 0 matches no branch in onActivityResult, so returning from this
                // login does not start the retry by itself.
                launchLogin(QRLOING_CHECK);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView = (ListView) findViewById(R.id.upload_history_list);
        Intent data = getIntent();
        // With is_upload_all, the batch comes from the database and needs a logged-in user;
        // without a login, resolveSyncData waits for the FLAG_LOGIN result.
        boolean isSync = data.getBooleanExtra("is_upload_all", false);
        if(isSync){
            if (isLogin()) {
                resolveSyncData();
            } else {
                launchLogin(FLAG_LOGIN);
            }
        }else{
            // Otherwise the batch and its images arrive as serializable extras.
            mNeedUploadHouseSources = (ArrayList<HouseEntity>) data.getSerializableExtra("flag_data");
            List<ImageEntity> imgs = (List<ImageEntity>) data.getSerializableExtra("flag_result");
            // 这里处理了分组id
            if (!StringUtils.isEmpty(imgs) && mNeedUploadHouseSources != null) {
                // Groups images by local house id. For example, images for ids 7, 7 and 9 become
                // {7: [a, b], 9: [c]}, and a house with id 12 gets null from arr.get.
                SparseArray<ArrayList<ImageEntity>> arr = new SparseArray<ArrayList<ImageEntity>>(
                        mNeedUploadHouseSources.size());
                ArrayList<ImageEntity> l;
                for (ImageEntity img : imgs) {
                    l = arr.get(img.getLocalHouseId());
                    if (l == null) {
                        l = new ArrayList<ImageEntity>();
                        arr.put(img.getLocalHouseId(), l);
                    }
                    l.add(img);
                }
                // One timestamp serves as the group id for the whole batch, while each house gets
                // its own upload time. When imgs is empty this block is skipped, and the houses
                // get no group id or upload time here.
                long gid = getNextId();
                for (HouseEntity he : mNeedUploadHouseSources) {
                    he.setGroupId(gid);
                    he.setUploadTime(System.currentTimeMillis());
                    he.setImageList(arr.get(he.getLocalId()));
                }
            }
        }
        // loadData must run after mListView is found, since it sets the adapter. It also fills
        // mAllData, which confirmState later scans.
        loadData();
        bindService();
        MemoryCacheUtil.getInstance();
        // initTitle assigns mLoginWebTipView, which the asynchronous check result below relies on.
        initTitle();

        // A stored server content means a web login may be active, so it is checked without a
        // progress message.
        String content = SharedPrefUtil.getInstance(this).getServerContent();
        if (!StringUtils.isEmpty(content)) {
            mShowProgress = false;
            checkContentValid();
        }
    }

    /**
     * Loads every house that findNotSynced returns and stamps them all with one shared group id;
     * an empty result leaves nothing to upload.
     */
    private void resolveSyncData(){
        mNeedUploadHouseSources = new HouseDb(this).findNotSynced();
        if (!StringUtils.isEmpty(mNeedUploadHouseSources)) {
            long gid = getNextId();
            for (HouseEntity he : mNeedUploadHouseSources) {
                he.setGroupId(gid);
                he.setUploadTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    protected List<HouseEntity> getAllDataList() {
        return mAllData;
    }

    private void initTitle() {
        mLeftHomeBtnView = titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
        mLeftHomeBtnView.setOnClickListener(this);
        TextView tv = titleLayout.createTitleTextView(getResources().getString(R.string.transfor_dequeue));
        tv.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
        View v = titleLayout.createRightBtn(R.string.clean, null, R.color.title_btn_blue_color);
        v.setOnClickListener(this);
        mRightBtnView = v;

        mLoginWebTipView = findViewById(R.id.used_fpp_client);
        mLoginWebTipView.setOnClickListener(this);
    }

    /**
     * Appends the history rows without clearing mAllData first, so it relies on running only once.
     * It then toggles the empty view and attaches the adapter.
     */
    private void loadData() {
        UploadHistoryDBManager manager = getUploadHistoryManager();
        List<HouseEntity> list = manager.queryAll();
        if (!StringUtils.isEmpty(list)) {
            mAllData.addAll(list);
        }
        changeViews();
        mAdapter = new UploadHistoryAdapter(this, mAllData, mRetryClickListener);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Sends one state query per record in state 4 or 5. When no record qualifies, it goes straight
     * to checkDataState, because no queryUploadItemStateResult answer would otherwise trigger it.
     */
    private void confirmState() {
        int status, uploadId;
        boolean hasQueryState = true;
        for (HouseEntity he : mAllData) {
            status = he.getUploadState();
            if (status == 4 || status == 5) {
                Log.i("may", "ActivityUploadHistory--->confirmState, " + he.toShortString());
                uploadId = he.getUploadHistoryId();
                queryUploadState(uploadId);
                hasQueryState = false;
            }
        }
        Log.i("may", "ActivityUploadHistory--->confirmState, hasQueryState: " + hasQueryState);
        if (hasQueryState && !StringUtils.isEmpty(mNeedUploadHouseSources)) {
            checkDataState();
        }
    }

    /**
     * When the handler is null, nothing is sent and the counter is not raised, so the count only
     * tracks queries actually sent. The upload history id travels as arg1.
     */
    private void queryUploadState(int uploadId) {
        if (mIncomingHandler != null) {
            mQueryStateCount++;
            Log.i("may", "ActivityUploadHistory--->queryUploadState, mQueryStateCount: " + mQueryStateCount);
            Message msg = mIncomingHandler.obtainMessage(UploadConstants.FLAG_UPLOAD_QUEYR_FINISH, uploadId, 0,
                    null);
            sendMessage(msg);
        }
    }

    /**
     * Counts down one answer. If the service reports a record in state 4 or 5 as finished, it
     * changes that record to state 3 in memory and in the database. Only the first record with
     * that history id is examined.
     */
    protected void queryUploadItemStateResult(int id, boolean hasFinishUploaded) {
        Log.i("may", "id: " + id + ", hasFinished: " + hasFinishUploaded);
        mQueryStateCount--;
        for (HouseEntity he : mAllData) {
            if (he.getUploadHistoryId() == id) {
                int status = he.getUploadState();
                if (hasFinishUploaded
                        && (status == 4 || status == 5)) {
                    he.setUploadState(3);
                    this.getUploadHistoryManager().updateByUploadHistoryId(he, he.getUploadHistoryId());
                    notifyDataSetChanged();
                }
                break;
            }
        }
        // The last answer to arrive releases the pending batch; for example, with three queries
        // sent, only the third reply brings the count to zero and calls checkDataState.
        if (!StringUtils.isEmpty(mNeedUploadHouseSources) && mQueryStateCount == 0) {
            checkDataState();
        }
    }

    protected void changeViews() {
        View noHistory = findViewById(R.id.no_history);
        if (!StringUtils.isEmpty(mAllData)) {
            noHistory.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            noHistory.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts FLAG_UPLOAD_ALL_DATA to the service with no payload and refreshes the list.
     */
    void sendMessageForUploadAll() {
        sendMessage(UploadConstants.FLAG_UPLOAD_ALL_DATA, null);
        notifyDataSetChanged();
    }

    protected void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the service's progress into every record with the same upload history id; the loop
     * does not stop at the first match.
     */
    protected void updateProgress(HouseEntity entity) {
        if (mAllData != null) {
            for (HouseEntity he : mAllData) {
                if (he.getUploadHistoryId() == entity.getUploadHistoryId()) {
                    he.copyOf(entity);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.used_fpp_client:
            mShowProgress = true;
            checkContentValid();
            break;
        default:
            if (v == mLeftHomeBtnView) {
                finish();
            } else if (v == mRightBtnView) {
                // The clear button does nothing when the list is empty.
                if (!mAllData.isEmpty()) {
                    showDeleteConfirmDialog();
                }
            }
            break;
        }
    }

    private void showDeleteConfirmDialog() {
        DeleteUploadHistoryDialog dialog = new DeleteUploadHistoryDialog(this);
        dialog.setOnCertainClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes rows through deleteAllFinish first, then drops the state 1 entries from
                // memory so the list matches the database.
                getUploadHistoryManager().deleteAllFinish();
                clearFinishHistory();
                dimissDialog();
            }
        });
        dialog.setOnCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dimissDialog();
            }
        });
        mDialog = dialog;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Removes entries through the iterator, which avoids ConcurrentModificationException while
     * scanning mAllData. It then refreshes the adapter and the empty view.
     */
    void clearFinishHistory() {
        if (!StringUtils.isEmpty(mAllData)) {
            for (Iterator<HouseEntity> iterator = mAllData.iterator(); iterator.hasNext();) {
                HouseEntity entity = iterator.next();
                if (entity.getUploadState() == 1) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
            changeViews();
        }
    }

    /**
     * Works even when no dialog was ever shown, as in onDestroy; mDialog is cleared either way.
     */
    void dimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * Creates the manager on first use and reuses it afterward.
     */
    UploadHistoryDBManager getUploadHistoryManager() {
        if (mUploadHistoryManager == null) {
            mUploadHistoryManager = new UploadHistoryDBManager(this);
        }
        return mUploadHistoryManager;
    }

    /**
     * Uses the current time in milliseconds, so two calls within the same millisecond return the
     * same id.
     */
    public static long getNextId() {
        return System.currentTimeMillis();
    }

    /**
     * Also called from onActivityResult after a sync login. It requests overall progress, and the
     * result arrives in queryUploadStateResult.
     */
    @Override
    protected void hasBinded() {
        Log.i("may", "ActivityUploadHistory--->hasBinded");
        sendMessage(UploadConstants.FLAG_UPLOAD_QUERY_ALL_PROGRESS, null);
    }

    /**
     * Lets the superclass handle the list first, then checks states against mAllData.
     */
    @Override
    protected void queryUploadStateResult(java.util.List<HouseEntity> list) {
        super.queryUploadStateResult(list);
        Log.i("may", "ActivityUploadHistory--->queryUploadStateResult");
        confirmState();
    };

    /**
     * A house counts as a second transfer when it has a positive fpp house id and state 1. For
     * example, id 57 with state 1 gives true, while a null id is treated as 0 and gives false.
     */
    private boolean isHouseEntitySecondTransfer(HouseEntity item) {
        int id = item.getFppHouseId() == null ? 0 : item.getFppHouseId();
        boolean secondTransfer = id > 0 && item.getUploadState() == 1;
        return secondTransfer;
    }

    /**
     * Writes history rows for the pending houses, then starts the upload and clears the batch.
     */
    private void checkDataState() {
        Log.i("may", "ActivityUploadHistory--->checkDataState");
        List<HouseEntity> hes = mNeedUploadHouseSources;
        if (!StringUtils.isEmpty(hes)) {
            UploadHistoryDBManager uploadDbManager = getUploadHistoryManager();
            HouseDb houseDb = new HouseDb(this);
            for (HouseEntity needUploadItem : hes) {
                boolean secondTransfer = isHouseEntitySecondTransfer(needUploadItem);
                Log.i("may", "ActivityUploadHistory--->checkDataState before: " + needUploadItem.toShortString()
                        + ", secondTransfer: " + secondTransfer);
                // A second transfer always gets a new history row with house status 2, and the new
                // row id is also saved to the house table.
                if (secondTransfer) {
                    // 直接插入新记录
                    needUploadItem.setHouseStatus(2);
                    needUploadItem.setUploadState(4);
                    int hid = (int) uploadDbManager.insert(needUploadItem);
                    needUploadItem.setUploadHistoryId(hid);
                    houseDb.updateByLocalHouseId(needUploadItem, needUploadItem.getLocalId());
                    continue;
                }

                // 没有上传过直接插入记录,已经上传过就修改
                boolean hasUploaded = false;
                // Matches pending houses to history records by local id.
                for (HouseEntity uploadedItem : mAllData) {
                    if (needUploadItem.getLocalId() == uploadedItem.getLocalId()) {
                        Log.i("may", "ActivityUploadHistory--->checkDataState hit one: "
                                + needUploadItem.toShortString());
                        hasUploaded = true;
                        // Inside this switch, continue resumes the scan over mAllData rather than
                        // the outer loop, so later records with the same local id are still
                        // visited. Only state 1 ends the scan, through the break after the switch.
                        switch (uploadedItem.getUploadState()) {
                        case 0:
                        // States 0 and 3 reuse the existing history row, taking over its history
                        // id and fpp house id.
                        case 3:
                            needUploadItem.setUploadState(4);
                            needUploadItem.setUploadHistoryId(uploadedItem.getUploadHistoryId());
                            needUploadItem.setFppHouseId(uploadedItem.getFppHouseId());
                            uploadDbManager.updateByUploadHistoryId(needUploadItem, needUploadItem.getUploadHistoryId());
                            continue;
                        // State 1 adds a new row instead of reusing the old one.
                        case 1:
                            needUploadItem.setUploadState(4);
                            int hid = (int) uploadDbManager.insert(needUploadItem);
                            needUploadItem.setUploadHistoryId(hid);
                            break;
                        // Other states, such as 4 or 5, leave the pending house unchanged but
                        // still set hasUploaded, so the check below inserts no row for it.
                        default:
                            continue;
                        }
                        break;
                    }
                }
                // A house with no history record gets a new row, and the new history id is written
                // back to the house table.
                if (!hasUploaded) {
                    needUploadItem.setUploadState(4);
                    int hid = (int) uploadDbManager.insert(needUploadItem);
                    needUploadItem.setUploadHistoryId(hid);

                    houseDb.updateByLocalHouseId(needUploadItem, needUploadItem.getLocalId());
                }
                Log.i("may", "ActivityUploadHistory--->checkDataState end: " + needUploadItem.toShortString()
                        + ", hasUpload: " + hasUploaded);
            }

            sendMessageForUploadAll();
            // Clearing the shared list stops a later confirmState or queryUploadItemStateResult
            // call from writing the same batch again.
            hes.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_history_list;
    }

    /**
     * Hiding uses GONE, so the tip takes no space in the layout.
     */
    private void setLoginMsgTipVisible(boolean visible) {
        if (visible) {
            mLoginWebTipView.setVisibility(View.VISIBLE);
        } else {
            mLoginWebTipView.setVisibility(View.GONE);
        }
    }

    /*------------------二维码登录相关逻辑------------------*/
    private static final int QRLOING_CHECK = 0;
    /**
     * Kept so onDestroy can cancel a check that is still running.
     */
    private NetAsyncTask mCheckTokenValid = null;

    // 检查token是否在服务器端有效
    private void checkContentValid() {
        // Sends the user id, session key and stored server URL as a QR login check; the reply
        // comes back through onPostExecute with request code QRLOING_CHECK.
        SharedPrefUtil shared = SharedPrefUtil.getInstance(this);
        int userId = shared.getUserId();
        String sessionKey = shared.getSessionKey();
        String content = shared.getServerUrl();
        FangpaipaiPbProto.FangpaipaiPb pb = PBFactory.QRCodeLoginCheck(userId, sessionKey, content);
        if (mShowProgress) {
            toShowProgressMsg("");
        }
        mCheckTokenValid = new NetAsyncTask(this, this, QRLOING_CHECK);
        mCheckTokenValid.execute(pb);
    }

    /**
     * Closes the progress message first in every case.
     */
    private void checkContentResult(FangpaipaiPbProto.FangpaipaiPb fpp) {
        toCloseProgressMsg();
        FangpaipaiPbProto.FangpaipaiPb.ResponseStatus rs = fpp.getResponseStatus();
        // After a tap, a successful reply with empty content clears the stored content and URL and
        // hides the tip. Any other reply opens the logout screen, storing the new content first
        // when there is some.
        if (mShowProgress) {
            if (rs != null && CommonConstants.FLAG_REQUEST_SUCCESS.equals(rs.getCode())) {
                SharedPrefUtil sharedPrefUtil = SharedPrefUtil.getInstance(this);
                String content = fpp.getQrLogin().getContent();
                if (StringUtils.isEmpty(content)) {
                    sharedPrefUtil.setServerContent("");
                    sharedPrefUtil.setServerUrl("");
                    setLoginMsgTipVisible(false);
                    showToast(R.string.logout_fpp_web);
                } else {
                    sharedPrefUtil.setServerContent(content);
                    launchLogoutWeb();
                }
            } else {
                launchLogoutWeb();
            }
        } else {
            // In the silent check, the tip stays visible unless the server answers successfully
            // with empty content.
            if (rs != null && CommonConstants.FLAG_REQUEST_SUCCESS.equals(rs.getCode())) {
                String content = fpp.getQrLogin().getContent();
                if (StringUtils.isEmpty(content)) {
                    setLoginMsgTipVisible(false);
                } else {
                    setLoginMsgTipVisible(true);
                }

            } else {
                setLoginMsgTipVisible(true);
            }
        }
    }

    /**
     * Request code 1 lets onActivityResult hide the tip when this screen returns RESULT_OK.
     */
    private void launchLogoutWeb() {
        Intent intent = new Intent(this, ActivityQRLoginOut.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Only RESULT_OK results are handled; any other result code is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
                setLoginMsgTipVisible(false);
                break;
            // After a sync login, the batch is loaded and hasBinded restarts the query chain that
            // leads to checkDataState.
            case FLAG_LOGIN:
                resolveSyncData();
                hasBinded();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    /**
     * A null result or a parse failure only closes the progress message, so the tip stays as it
     * was.
     */
    @Override
    public void onPostExecute(byte[] result, int requestCode) {
        if (result == null) {
            toCloseProgressMsg();
        } else {
            try {
                FangpaipaiPbProto.FangpaipaiPb fandPb = FangpaipaiPbProto.FangpaipaiPb.parseFrom(result);
                switch (requestCode) {
                case QRLOING_CHECK:
                    checkContentResult(fandPb);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                toCloseProgressMsg();
            }
        }
    }

    /**
     * Releases the adapter, the dialog, the service binding and any running check task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.clear();
        }
        dimissDialog();
        unbindService();
        if (mCheckTokenValid != null) {
            mCheckTokenValid.cancel(true);
        }
    }
}
