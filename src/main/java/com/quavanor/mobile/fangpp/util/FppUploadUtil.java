/*
 * Pushes one locally stored house record and its images to the server through a chain of
 * background tasks. toSyncData loads the house by its local id and commits it; on a success code
 * updataData saves the server house id and short URL, copies that id onto the house's images and
 * calls toSyncImages. MyAsyncTask compresses and uploads each unsynced image file, saves the
 * returned URL and collects the image in imgList. commitUploadImageUrls then commits each
 * collected image, and updateImageState marks it synced. The optional IUpdateUiListener hears the
 * final outcome for the local house id.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quavanor.mobile.api.util.ImageUtils;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;
import com.quavanor.mobile.manager.uploadfile.UploadFileManager;
import com.quavanor.mobile.manager.uploadfile.UploadFileRO;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.FPPHouse;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImgOperate;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;

import java.util.ArrayList;
import java.util.List;

public class FppUploadUtil {

    private static final String TAG = "UploadUtil";
    private Context mContext;
    private int localHouseId;
    private BaseAsyncTaskShowException syncDataTask;
    private BaseAsyncTaskShowException uploadImagesTask;
    /**
     * Images that got a URL during MyAsyncTask. Nothing here clears it, so entries from an earlier
     * run on the same instance stay in the list and are committed again.
     */
    private List<ImageEntity> imgList = new ArrayList<>();
    /**
     * May stay null; every call site checks for null before notifying.
     */
    private IUpdateUiListener updateUiListener;

    /**
     * Leaves mContext and localHouseId unset, while every sync method here reads mContext.
     */
    public FppUploadUtil() {
    }

    public FppUploadUtil(Context mContext, int localHouseId) {
        this.mContext = mContext;
        this.localHouseId = localHouseId;
    }

    public void toSyncData() {
        // onSuccess is empty because the UI is told the outcome only at the end of the image
        // stages.
        syncDataTask = new BaseAsyncTaskShowException(mContext) {

            @Override
            protected void onSuccess() {

            }

            @Override
            protected boolean doInBackground() throws Exception {
                HouseEntity houseEntity = new HouseDb(FppUploadUtil.this.mContext).findByLocalHouseId(localHouseId);
                SharedPrefUtil share = SharedPrefUtil.getInstance(FppUploadUtil.this.mContext);
                int uid = share.getUserId();
                String sessionKey = share.getSessionKey();
                int loginType = share.getLoginType();

                FPPHouse fppHouse = HouseEntity.entityToFppHouse(houseEntity);
                // The server URL from preferences is passed in the token position of
                // commitSyncData.
                String token = SharedPrefUtil.getInstance(FppUploadUtil.this.mContext).getServerUrl();
                FangpaipaiPb result = ServerManager.getInstance(FppUploadUtil.this.mContext).commitSyncData(uid, sessionKey, loginType, fppHouse, token,
                        2);
                // Runs inside doInBackground, so the database updates and the start of the image
                // stage happen on the background thread.
                updataData(result, houseEntity);
                return true;
            }
        };
        syncDataTask.execute();
    }

    public void updataData(FangpaipaiPb result, HouseEntity entity) {
        FPPHouse fpphouse;
        // Any other response code stores nothing, starts no image upload and does not notify the
        // listener.
        if (result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
            fpphouse = result.getFPPHouse();
            // Uses the local house id echoed by the server, which shadows the field of the same
            // name.
            int localHouseId = fpphouse.getLocalHouseId();
            int fppHouseId = fpphouse.getFPPHouseId();
            String webUrl = fpphouse.getShortUrl();
            entity.setFppHouseId(fppHouseId);
            // A null short URL keeps the web address the entity already has.
            if (webUrl != null) {
                entity.setHouseMWeb(webUrl);
            }
            entity.setHouseState(SyncType.EDIT);
            entity.setUploadState(1);
            HouseDb houseDb = new HouseDb(mContext);
            houseDb.updateByLocalHouseId(entity, localHouseId);
            ImageDb imageDb = new ImageDb(mContext);
            // Copies the server house id onto every image of this house, so commitUploadImageUrls
            // can read it from each image.
            imageDb.updateFppHouseId(localHouseId, fppHouseId);

            toSyncImages(localHouseId);
        }
    }

    /**
     * 图片上传
     */
    public void toSyncImages(final int localHouseId) {
        ImageDb imageDb = new ImageDb(mContext);
        List<ImageEntity> imagelist = imageDb.findNotSyncedByLocalHouseId(localHouseId);
        // With no unsynced images the sync counts as finished, and the listener gets true at once.
        if (imagelist != null && imagelist.size() > 0) {
            YLog.d(this, "toSyncImages() imagelistSize:" + imagelist.size());
            MyAsyncTask myAsyncTask = new MyAsyncTask(mContext);
            myAsyncTask.execute(imagelist);
        } else {
            if (updateUiListener != null) {
                updateUiListener.updateUi(localHouseId, true);
            }
        }
    }

    class MyAsyncTask extends AsyncTask<List<ImageEntity>, Integer, List<ImageEntity>> {

        /**
         * Kept separately from the outer mContext, which the database write below uses instead.
         */
        private Context mContext;

        public MyAsyncTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected List<ImageEntity> doInBackground(List<ImageEntity>... params) {
            String imgPath;
            UploadFileManager uploadManager = UploadFileManager.getInstance(mContext);
            List<ImageEntity> imagelist = params[0];
            if (imagelist != null) {
                // Each image has its own try block, so a failed file or upload skips only that
                // image and the loop goes on.
                for (int i = 0; i < imagelist.size(); i++) {
                    try {
                        // The upload URL is looked up again for every image.
                        String netUrl = GrayReleaseManager.getInstance_2(mContext).findImageUploadUrl();
                        YLog.d(TAG, "netUrl=" + netUrl);
                        YLog.d(TAG, params[0].get(i).getLocalUrl());
                        ImageEntity imageEntity = imagelist.get(i);
                        imgPath = imageEntity.getLocalUrl();
                        YLog.d(TAG, "imgPath=" + imgPath);
                        // getDiskBitmap returns null when compression throws; reading length then
                        // throws, the catch below takes it, and the image is skipped.
                        byte[] diskBitmap = getDiskBitmap(imgPath);
                        YLog.d(TAG, "diskBitmap=" + diskBitmap);
                        YLog.d(TAG, "diskBitmap.size=" + diskBitmap.length);
                        UploadFileRO ro = uploadManager.uploadFile(netUrl, diskBitmap);
                        if (ro != null) {
                            String url = ro.getUrl();
                            YLog.d(TAG, "php下发的图片路径：" + url);
                            // A null or empty URL leaves the image unsynced and out of the result
                            // list.
                            if (url != null && !url.equals("")) {
                                imageEntity.setSyncedUrl(url);
                                ImageDb imageDb = new ImageDb(FppUploadUtil.this.mContext);
                                imageDb.updateByImageId(imageEntity, imageEntity.getLocalImageId());
                                imgList.add(imageEntity);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns the shared imgList, not a list built for this run.
            return imgList;
        }

        /**
         * When no image got a URL, no commit runs and the listener is told the upload failed.
         */
        @Override
        protected void onPostExecute(List<ImageEntity> result) {
            if (result != null && result.size() > 0) {
                commitUploadImageUrls(result);
            } else if (updateUiListener != null) {
                // Uses the localHouseId field set by the constructor, not the id passed to
                // toSyncImages.
                updateUiListener.updateUi(localHouseId, false);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Commits each uploaded image to the server one after another and then tells the listener.
     * onSuccess and onFailed read the house id from the first entry, so callers must pass a
     * non-empty list, as onPostExecute does.
     */
    public void commitUploadImageUrls(final List<ImageEntity> result) {
        uploadImagesTask = new BaseAsyncTaskShowException(mContext) {

            @Override
            protected void onSuccess() {
                Log.e(TAG, "循环上传图片success");
                if (result != null) {
                    ImageEntity imageEntity = result.get(0);
                    int localHouseId = imageEntity.getLocalHouseId();
                    if (updateUiListener != null) {
                        updateUiListener.updateUi(localHouseId, true);
                    }
                }
            }

            @Override
            protected void onFinished() {

            }

            @Override
            protected void onFailed() {
                if (result != null) {
                    ImageEntity imageEntity = result.get(0);
                    int localHouseId = imageEntity.getLocalHouseId();
                    if (updateUiListener != null) {
                        updateUiListener.updateUi(localHouseId, false);
                    }
                }
                Log.e(TAG, "循环上传图片failed");
            }

            @Override
            protected boolean doInBackground() throws Exception {
                SharedPrefUtil share = SharedPrefUtil.getInstance(FppUploadUtil.this.mContext);
                int uid = share.getUserId();
                String sessionKey = share.getSessionKey();
                int loginType = share.getLoginType();

                ImageDb imageDb = new ImageDb(FppUploadUtil.this.mContext);
                // One commitSyncImage request per image. Each response is applied right away, so
                // images committed before a later failure stay marked synced.
                for (int i = 0; i < result.size(); i++) {
                    ImageEntity imageEntity = result.get(i);
                    int fppHouseId = imageEntity.getFppHouseId();
                    ImgOperate imgpb = ImageEntity.imageEntityToImgOperate(imageEntity);
                    FangpaipaiPb results = ServerManager.getInstance(FppUploadUtil.this.mContext).commitSyncImage(uid, sessionKey, loginType, fppHouseId, imgpb);
                    updateImageState(results);
                }
                return true;

            }
        };
        uploadImagesTask.execute();
    }

    /**
     * Applies one image-commit response. It finds the row by the local id the server echoes and
     * sets isSynced to 1, but only for a success code.
     */
    public void updateImageState(FangpaipaiPb result) {
        ImgOperate imgPb;
        ImageEntity entity;
        if (result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
            imgPb = result.getImgOperate();
            ImageDb db = new ImageDb(mContext);
            entity = db.findByLocalImageId(imgPb.getLocalId());
            Log.d(TAG, "updateImageState() dbEntity" + entity);
            // An image already marked DELETE keeps that state; any other image takes the sync type
            // returned by the server.
            if (entity.getImageState() != SyncType.DELETE) {
                entity.setImageState(imgPb.getSyncType());
            }
            entity.setIsSynced(1);
            Log.d(TAG, " db.findByLocalImageId():" + entity.toString());
            db.updateIsSyncedByLocalImageId(entity);
        }
    }

    /**
     * Scales the image at pathString to the screen width and height, then compresses it by quality
     * into bytes. It returns null if either step throws.
     */
    private byte[] getDiskBitmap(String pathString) {
        byte[] bytes = null;
        try {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Start and end times are logged only to measure how long the size compression takes.
            long start = System.currentTimeMillis();
            YLog.d(TAG, "compressImage start time:" + start);
            Bitmap b = ImageUtils.compressImageBySize(pathString, screenWidth, screenHeight);
            long end = System.currentTimeMillis();
            YLog.d(TAG, "compressImage end time:" + end);
            YLog.d(TAG, "compressImage diff time:" + (end - start));
            bytes = ImageUtils.compressImageByQualityToByte(b, 256);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public void setUpdateUiListener(IUpdateUiListener updateUiListener) {
        this.updateUiListener = updateUiListener;
    }

    /**
     * uploadStatus is true when images were committed or there was nothing to upload. It is false
     * when no image got a URL or the commit task failed.
     */
    public interface IUpdateUiListener {
        void updateUi(int localHouseId, boolean uploadStatus);
    }
}
