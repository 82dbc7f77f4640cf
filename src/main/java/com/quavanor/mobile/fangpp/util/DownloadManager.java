/*
 * Syncs locally saved houses to the server and then uploads their unsynced images.
 * startDownload(Context, UploadTempEntity) records progress state in downloadFiles under the local
 * house id and queues a DownloadTask on a one-thread pool, so houses are handled one at a time in
 * submission order. The task commits the house with commitSyncData; on a success code it stores
 * the server ids. Then, for each pending image, it may reapply a stored brightness change, uploads
 * the compressed bytes and commits the image operation. Progress reaches IUpdateUiListener3 from
 * the pool thread. setContext must run first, because the house commit uses the credentials it
 * reads.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import com.quavanor.mobile.api.util.ImageUtils;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.db.BitmapWithFilterAppliedDb;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.entity.LocalImageDealEntity;
import com.quavanor.mobile.fangpp.entity.UploadTempEntity;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;
import com.quavanor.mobile.manager.uploadfile.ProgressListener;
import com.quavanor.mobile.manager.uploadfile.UploadFileManager;
import com.quavanor.mobile.manager.uploadfile.UploadFileRO;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.FPPHouse;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImgOperate;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件上传的管理类
 *
 */
public class DownloadManager {

    private DownloadManager()
    {

    }

    private static final String TAG = "UploadUtil";

    private static DownloadManager instance;

    /**
     * Lock taken only around construction in getInstance.
     */
    private static final Object syncObj = new Object();

    /**
     * Receives progress from the pool thread; while it is null, no reports are made but uploads
     * still proceed.
     */
    private IUpdateUiListener3 updateUiListener;

    /**
     * Set by setContext or startDownload(Context, UploadTempEntity), and used by every database
     * and server call a task makes.
     */
    private Context mContext;


    // 没找到，默认状态
    public static final int DOWNLOAD_STATE_NORMAL = 0;

    // 下载暂停
    public static final int DOWNLOAD_STATE_PAUSE = 1;

    // 正在下载
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;

    // 下载完成
    public static final int DOWNLOAD_STATE_FINISH = 3;

    // 等待下载
    public static final int DOWNLOAD_STATE_WAITING = 4;

    private List<ImageEntity> imgList = new ArrayList<ImageEntity>();

    /**
     * Holds the tasks submitted by startDownload. A task removes itself only when it finds its
     * state changed from downloading, and stopAllDownloadTask drains the rest.
     */
    private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();

    /**
     * Keyed by local house id. Each access in this class locks on the array itself, because
     * startDownload's caller thread and the pool thread both use it.
     */
    public SparseArray<UploadTempEntity> downloadFiles = new SparseArray<UploadTempEntity>();

    /**
     * With one thread, a queued house waits until the previous task, including all its image
     * uploads, has returned.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * Both are reloaded on each startDownload(HouseEntity, FPPHouse) call and shared by all tasks.
     * A later call therefore replaces them while an earlier task may still be queued.
     */
    BitmapWithFilterAppliedDb dbHelper;
    List<LocalImageDealEntity> dealEntityList;

    /**
     * Read once in setContext and used for the house commit; uploadSingleImage reads its own
     * copies on each call.
     */
    int loginType;
    String sessionKey;
    int uid;
    int mPosition;
    int mLocalHouseId;

    public static DownloadManager getInstance() {

        if (instance == null) {
            synchronized (syncObj) {
                instance = new DownloadManager();
            }
        }

        return instance;
    }

    /**
     * Credentials are captured now, so after a login change setContext must be called again before
     * the next house commit.
     */
    public void setContext(Context pContext){
        mContext = pContext;
        SharedPrefUtil share = SharedPrefUtil
                .getInstance(mContext);
        uid = share.getUserId();
        sessionKey = share.getSessionKey();
        loginType = share.getLoginType();
    }

    /**
     * Precondition: downloadFiles must already hold an entry under houseEntity.getLocalId(),
     * because run uses that entry without a null check.
     */
    public void startDownload(HouseEntity houseEntity, FPPHouse fppHouse){
        dbHelper = new BitmapWithFilterAppliedDb(mContext);
        dealEntityList = dbHelper.getBitmapWithFilterApplied();
        DownloadTask task = new DownloadTask(houseEntity, fppHouse);
        taskList.add(task);
        executorService.submit(task);
    }
    /**
     * The entry is put before the task is queued so that run can find it. run looks it up by
     * houseEntity.getLocalId(), which must therefore equal tempEntity.localHouseId, for example
     * both 7.
     */
    public void startDownload(Context pContext, UploadTempEntity tempEntity) {
        mContext = pContext;
        mLocalHouseId = tempEntity.localHouseId;
        mPosition = tempEntity.position;
        synchronized (downloadFiles) { downloadFiles.put(tempEntity.localHouseId, tempEntity); }

        HouseEntity houseEntity = new HouseDb(mContext).findByLocalHouseId(mLocalHouseId);
        FPPHouse fppHouse = HouseEntity.entityToFppHouse(houseEntity);
        startDownload(houseEntity, fppHouse);
    }

    class DownloadTask implements Runnable {

        /**
         * Cleared by stopTask and by the finally block in run, so the loop in run makes at most
         * one pass.
         */
        private boolean isWorking = false;

        /**
         * Key into downloadFiles; the house constructor sets it to the house's local id.
         */
        private int downloadId;

        /**
         * Bytes confirmed by the server so far for this task, summed from each UploadFileRO size;
         * per-image progress is added on top of it.
         */
        private long uploadedLength = 0;

        FPPHouse mFppHouse;
        HouseEntity houseEntity;

        public DownloadTask(int id) {
            isWorking = true;
            downloadId = id;
        }

        public DownloadTask(HouseEntity mhouseEntity, FPPHouse fppHouse){
            isWorking = true;
            downloadId = mhouseEntity.getLocalId();
            mFppHouse = fppHouse;
            houseEntity = mhouseEntity;
        }

        /**
         * Only prevents a pass that has not started; a server call already in progress is not
         * stopped by this flag.
         */
        public void stopTask() {
            isWorking = false;
        }

        /**
         * Reports a fixed 50 with downloadedOk true. It is used for the exception path in run and
         * for image loops where an image threw.
         */
        public void update(UploadTempEntity downloadFile) {
            if (updateUiListener != null) {
                updateUiListener.updateUi(downloadFile.localHouseId, downloadFile.position, 50, true);
            }
        }

        @Override
        public void run() {
            UploadTempEntity downloadFile;
            synchronized (downloadFiles) { downloadFile = downloadFiles.get(downloadId); }
            // If no entry was registered, downloadFile is null and this line throws.
            downloadFile.downloadState = DownloadManager.DOWNLOAD_STATE_DOWNLOADING;
            // Sum of the compressed sizes of unsynced images whose files exist and can be read. It
            // is the denominator of the upload progress.
            downloadFile.sumLength = getImgSumLength(downloadId);

            while (isWorking) {
                // Lets another thread end the task by changing downloadState before the pass
                // starts; the entry and the task are then discarded without a report.
                if (downloadFile.downloadState != DownloadManager.DOWNLOAD_STATE_DOWNLOADING) {
                    synchronized (downloadFiles) { downloadFiles.remove(downloadFile.localHouseId); }
                    taskList.remove(this);
                    isWorking = false;
                    break;
                }

                try {

                    String token = SharedPrefUtil.getInstance(mContext).getServerUrl();



                    // Blocks the pool thread until the server answers. Any exception here or in
                    // updataData, except per-image upload errors, lands in the catch below.
                    FangpaipaiPb result = ServerManager.getInstance(mContext)
                            .commitSyncData(uid, sessionKey, loginType, mFppHouse, token, 2);
                    updataData(result, houseEntity, downloadFile);

                } catch (Exception excp) {
                    excp.printStackTrace();
                    // The failure is marked paused, reported as 50 and its entry dropped, so a
                    // retry needs a new startDownload(Context, UploadTempEntity) call.
                    downloadFile.downloadState = DownloadManager.DOWNLOAD_STATE_PAUSE;
                    update(downloadFile);
                    synchronized (downloadFiles) { downloadFiles.remove(downloadId); }
                    isWorking = false;

                    return;
                } finally {
                    isWorking = false;
                }
            }
        }

        /**
         * Acts only on the success code; any other code sends no report and leaves the entry in
         * downloadFiles. The server's localHouseId, not the entity's, selects the rows updated.
         */
        public void updataData(FangpaipaiPb result, HouseEntity entity, UploadTempEntity tempEntity) {

            if (result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {

                FPPHouse house = result.getFPPHouse();

                int localHouseId = house.getLocalHouseId();
                int fppHouseId = house.getFPPHouseId();
                String webUrl = house.getShortUrl();

                entity.setFppHouseId(fppHouseId);

                if(webUrl != null)
                    entity.setHouseMWeb(webUrl);
                //Update the database
                entity.setHouseState(SyncType.EDIT);

                entity.setUploadState(1);
                new HouseDb(mContext).updateByLocalHouseId(entity, localHouseId);
                // Must come before toSyncImages. The image rows reread there carry this
                // fppHouseId, which uploadSingleImage sends with each image operation.
                new ImageDb(mContext).updateFppHouseId(localHouseId, fppHouseId);

                toSyncImages(localHouseId, tempEntity);
            }

        }

        /**
         * Images with no server id that are marked deleted are left out of the upload list. If
         * nothing remains, 100 is reported at once, and on this path the downloadFiles entry is
         * not removed.
         */
        public void toSyncImages(int localHouseId, UploadTempEntity tempEntity){

            ImageDb imageDb = new ImageDb(mContext);
            List<ImageEntity> list = imageDb.findNotSyncedByLocalHouseId(localHouseId);
            List<ImageEntity> uploadList = new ArrayList<>();

            for(ImageEntity imageEntity:list){
                if (imageEntity.getFppImageId() == 0 && imageEntity.getImageState() == SyncType.DELETE) {
                    continue;
                }
                uploadList.add(imageEntity);
            }
            if (uploadList != null && uploadList.size() > 0) {
                YLog.d(this, "toSyncImages() imagelistSize:" + uploadList.size());
                uploadImgs(uploadList, tempEntity);
            }else{
                if (updateUiListener != null) {
                    updateUiListener.updateUi(tempEntity.localHouseId, tempEntity.position, 100, true);
                }
            }
        }


        /**
         * Compresses each unsynced image that still exists on disk only to measure its size;
         * missing files and failed compressions add 0. Example: images compressing to 300,000 and
         * 200,000 bytes plus one missing file give 500,000.
         */
        private long getImgSumLength(int localHouseId) {
            long msumLength = 0;
            ImageDb imageDb = new ImageDb(mContext);
            List<ImageEntity> imgList = imageDb.findNotSyncedByLocalHouseId(localHouseId);
            if(imgList != null && imgList.size() > 0){
                for(ImageEntity imageEntity:imgList){
                    String url = imageEntity.getLocalUrl();
                    File file = new File(url);
                    if(file.exists()){
                        byte[] img =FppUploadUtil2.getDiskBitmap(url, mContext);
                        if (img != null) {
                            msumLength = msumLength + img.length;
                        }
                    }
                }
            }

            return msumLength;
        }

        /**
         * Uploads run one after another on the pool thread; an exception for one image is caught,
         * so the rest still go.
         */
        private void uploadImgs(List<ImageEntity> list, final UploadTempEntity tempEntity){
            final UploadFileManager uploadManager = UploadFileManager.getInstance(mContext);
            String netUrl = GrayReleaseManager.getInstance_2(mContext).findImageUploadUrl();
            YLog.d(TAG, "netUrl=" + netUrl);
            int i = 0;
            boolean failed = false;
            if (list!=null) {
                for (i = 0; i < list.size(); ++i) {
                    try {
                        ImageEntity imageEntity = list.get(i);
                        getPicFromAppliedDbByBright(uploadManager, imageEntity, netUrl, tempEntity);
                    }catch (Exception e){
                        e.printStackTrace();
                        failed = true;
                    }
                }
            }

            // Per-image exceptions are caught inside the loop, so i always reaches list.size().
            // The 100 report is then sent and the entry removed, but only when a listener is set.
            // An image that threw was not uploaded, so the house gets the 50 report instead.
            if (i == list.size() && !failed) {
                if (updateUiListener != null) {
                    //所有图片上传完毕之后需要从临时存储的集合中移除
                    synchronized (downloadFiles) { downloadFiles.remove(tempEntity.localHouseId); }
                    updateUiListener.updateUi(tempEntity.localHouseId, tempEntity.position, 100, true);
                }
            } else {
                synchronized (downloadFiles) { downloadFiles.remove(tempEntity.localHouseId); }
                update(tempEntity);
            }
        }

        /**
         * The cached dealEntityList only decides whether to query; the record itself is read from
         * the database by path. With a record, the brightness change is reapplied and the record
         * cleared before upload. If that step returns null, the image is skipped without an
         * exception, so uploadImgs still counts it as done. The upload rereads the file at imgPath
         * instead of using the returned bitmap.
         */
        private void getPicFromAppliedDbByBright(UploadFileManager uploadManager, ImageEntity imageEntity, String netUrl, final UploadTempEntity tempEntity) {
            String imgPath = imageEntity.getLocalUrl();
            YLog.d(TAG, "imgPath="+imgPath);
            if(dealEntityList!=null && dealEntityList.size()>0){
                LocalImageDealEntity dataEntity = dbHelper.getBitmapWithFilterAppliedByPath(imgPath);
                if(dataEntity!=null){
                    Log.d("getDiskBitmap---aImageUrl", imgPath+"");
                    Bitmap bitmap = FileUtils.setBrightAndCompress(imgPath,dataEntity, mContext);
                    if(bitmap!=null){
                        dbHelper.clearDataByPath(dataEntity.local_image_path);
                        setSyncFromByte(uploadManager, imageEntity, netUrl, imgPath, tempEntity);
                    }
                }else {
                    setSyncFromByte(uploadManager, imageEntity, netUrl, imgPath, tempEntity);
                }
            }else {
                setSyncFromByte(uploadManager, imageEntity, netUrl, imgPath,tempEntity);
            }
        }

        /**
         * Deleted images need only the sync call. Others are compressed with getDiskBitmap and
         * uploaded, and the image is committed only when the server returns a non-empty URL.
         */
        private void setSyncFromByte(UploadFileManager uploadManager, ImageEntity imageEntity, String netUrl, String imgPath,final UploadTempEntity tempEntity) {
            if (imageEntity.getImageState() == SyncType.DELETE) {
                // 图片删除的时候不需要上传图片，只需要同步
                uploadSingleImage(imageEntity);
            } else {
                // 如果image要上传，调用uploadFile()

                YLog.d(TAG, "imgPath="+imgPath);
                byte []byteImg = getDiskBitmap(imgPath, mContext);

                UploadFileRO ro = uploadManager.uploadFile(netUrl, byteImg, new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        YLog.d(TAG, "transferred="+num);
                        // Progress covers the whole house. For sumLength 1,000,000, uploadedLength
                        // 400,000 and num 150,000, rate = 550,000 × 100 / 1,000,000 = 55. The cap
                        // keeps the report at 100 when uploaded sizes exceed the measured sum.
                        long rate = (uploadedLength + num) * 100 / tempEntity.sumLength;
                        if (rate > 100)
                            rate = 100;
                        if (updateUiListener != null) {
                            updateUiListener.updateUi(tempEntity.localHouseId, tempEntity.position, (int) rate, false);
                        }
                        YLog.d(TAG,"rate=" +rate);
                    }
                });
                if (ro != null) {
                    String url = ro.getUrl();
                    // Counted only when the server returned a result, so a failed image adds
                    // nothing to later progress.
                    uploadedLength = uploadedLength + ro.getSize();
                    YLog.d(TAG, "php下发的图片路径：" + url);
                    if (url != null && !url.equals("")) {
                        imageEntity.setSyncedUrl(url);
                        new ImageDb(mContext).updateByImageId(imageEntity, imageEntity.getLocalImageId());
                        uploadSingleImage(imageEntity);
                    }
                }
            }
        }

        /**
         * Reads the credentials afresh for every image, unlike run, which uses the ones captured
         * by setContext.
         */
        private void uploadSingleImage(ImageEntity entity){
            SharedPrefUtil share = SharedPrefUtil
                    .getInstance(mContext);
            int uid = share.getUserId();
            String sessionKey = share.getSessionKey();
            int loginType = share.getLoginType();
            int fppHouseId = entity.getFppHouseId();


            ImgOperate imgOperate = ImageEntity.imageEntityToImgOperate(entity);

            FangpaipaiPb result = ServerManager.getInstance(mContext).commitSyncImage(uid, sessionKey, loginType, fppHouseId, imgOperate);
            updateImageState(result);
        }

        /**
         * The row is found by the local id the server echoes back. On any other code nothing
         * changes, so isSynced keeps its old value.
         */
        public void updateImageState(FangpaipaiPb result){

            if(result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)){
                ImgOperate imgPb = result.getImgOperate();
                ImageDb db = new ImageDb(mContext);

                ImageEntity entity = db.findByLocalImageId(imgPb.getLocalId());


                //如果在同步时图片被用户删除了就不更新本地的syncType了
                if(entity.getImageState() != SyncType.DELETE){
                    entity.setImageState(imgPb.getSyncType());
                }
                entity.setFppImageId(imgPb.getImgId());
                entity.setIsSynced(1);
                db.updateIsSyncedByLocalImageId(entity);
                Log.e(TAG, "成功上传一张图片：imageId" + entity.getLocalImageId());
            }
        }




        /**
         * Scales the image using the screen's pixel width and height, then quality-compresses it
         * to bytes with the argument 256. Any exception is printed and null returned.
         */
        public byte[] getDiskBitmap( String pathString ,Context mContext)
        {
            byte[] bitmap = null;
            try
            {
                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

                long startTime = System.currentTimeMillis();
                YLog.d(TAG, "compressImage start time:"+startTime);
                Bitmap src = ImageUtils.compressImageBySize(pathString, displayMetrics.widthPixels, displayMetrics.heightPixels);
                long endTime = System.currentTimeMillis();
                YLog.d(TAG,"compressImage end time:" + endTime);
                YLog.d(TAG, "compressImage diff time:" + (endTime-startTime));
                //Convert to byte array
                bitmap = ImageUtils.compressImageByQualityToByte(src, 256);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return bitmap;
        }
    }

    /**
     * Stops every listed task, then shutdownNow interrupts running work. A new pool takes the
     * tasks that startDownload submits later.
     */
    public void stopAllDownloadTask() {
        // stopTask affects only tasks that have not begun their pass.
        while (taskList.size() != 0) {
            DownloadTask task = taskList.remove(0);
            task.stopTask();
        }
        // Tasks still queued are dropped without running, and their downloadFiles entries are not
        // removed here.
        executorService.shutdownNow();
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Passing null stops all progress reports.
     */
    public void setUpdateUiListener(IUpdateUiListener3 updateUiListener) {
        this.updateUiListener = updateUiListener;
    }

    //update ui
    public interface IUpdateUiListener3 {
        /**
         * progress is a percentage. downloadedOk is false for the running reports during uploads,
         * and true for the final 100 and the 50 failure report.
         */
        void updateUi(int localHouseId, int position, Integer progress, boolean downloadedOk);
    }
}
