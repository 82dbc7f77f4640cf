/*
 * Uploads a locally stored house to the server and then its pending images, reporting progress as
 * a rate from 0 to 100. toSyncData posts the house on a background task; on a success reply,
 * updataData writes the server id, short URL, EDIT state and upload state 1 back to HouseDb and
 * calls toSyncImages if unsynced images remain. toSyncImages queues the images, estimates their
 * total size, and uploadImgs compresses each file (applying any stored brightness filter first),
 * uploads it, then commits every image that got a URL in one request and marks them synced from
 * the reply. Rates go to the IUpdateUiListener2 when position is -1 and out as a broadcast
 * otherwise. The three-argument constructor sets the context and filter helper that every path
 * uses, and setHouseEntity must be called before toSyncData.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.api.util.ImageUtils;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.db.BitmapWithFilterAppliedDb;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.entity.LocalImageDealEntity;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;
import com.quavanor.mobile.manager.uploadfile.ProgressListener;
import com.quavanor.mobile.manager.uploadfile.UploadFileManager;
import com.quavanor.mobile.manager.uploadfile.UploadFileRO;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.FPPHouse;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImgOperate;

import java.util.ArrayList;
import java.util.List;

public class FppUploadUtil2 {
	/**
	 * Filter settings are loaded once at construction; getPicFromAppliedDbByBright only checks
	 * that this list is non-empty, then looks each image up by path through dbHelper.
	 */
	BitmapWithFilterAppliedDb dbHelper;
	List<LocalImageDealEntity> dealEntityList;
	private static final String TAG = "UploadUtil";

	private Context mContext;
	private int localHouseId;
	private int position;
	private Handler mHandler;
	/**
	 * Running total of bytes from finished uploads, as reported by the server's UploadFileRO size;
	 * it is the base for each later image's progress rate.
	 */
	private long uploadedLength = 0L;
	/**
	 * Denominator of the progress rate; toSyncImages overwrites it with getImgSumLength's
	 * estimate, replacing any value from setSumLength.
	 */
	private long sumLength;
	private BaseAsyncTaskShowException syncDataTask;
	private HouseEntity houseEntity;
	/**
	 * Filled by toSyncImages and compared in onSuccess with uploadImgEntityList to choose between
	 * reporting 100 and 50.
	 */
	List<ImageEntity> uploadList = new ArrayList<ImageEntity>();
	private IUpdateUiListener2 updateUiListener;

	public FppUploadUtil2() {
	}

	public FppUploadUtil2(Context mContext, int localHouseId, int position) {
		this.mContext = mContext;
		this.localHouseId = localHouseId;
		this.position = position;
		dbHelper = new BitmapWithFilterAppliedDb(mContext);
		dealEntityList = dbHelper.getBitmapWithFilterApplied();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setSumLength(long sumLength) {
		this.sumLength = sumLength;
	}

	public void setHouseEntity(HouseEntity houseEntity) {
		this.houseEntity = houseEntity;
	}

	/**
	 * Receivers read the extras under the keys localHouseId, position, rate and syncSuccess from
	 * this action.
	 */
	private void sendBroadcast(int localHouseId, int position, int rate,
			boolean syncSuccess) {
		Intent mIntent = new Intent();
		mIntent.putExtra("localHouseId", localHouseId);
		mIntent.putExtra("position", position);
		mIntent.putExtra("rate", rate);
		mIntent.putExtra("syncSuccess", syncSuccess);
		mIntent.setAction("android.intent.action.SendOrderDealMessage");
		mContext.sendBroadcast(mIntent);
	}

	/**
	 * A position of -1 selects the listener; if no listener has been set, that report is dropped.
	 */
	private void chargeMothEventOrBroadcast(int localHouseId, int position,
			int rate, boolean syncSuccess) {
		if (position == -1) {
			if (updateUiListener != null) {
				updateUiListener.updateUi(localHouseId, position, rate,
						syncSuccess);
			}
		} else {
			sendBroadcast(localHouseId, position, rate, syncSuccess);
		}
	}

	int iCountFlag = 0;

	/**
	 * 同步房源信息
	 */
	public void toSyncData() {

		// doInBackground runs the house upload and the whole image upload synchronously, so
		// onSuccess sees the final counts of queued and uploaded images.
		syncDataTask = new BaseAsyncTaskShowException(mContext) {

			@Override
			protected void onFailed() {
				// A failure reports rate 0, yet still with syncSuccess true, so receivers tell it
				// apart by the rate alone.
				AndroidUtils.isNetConnect(mContext);
				chargeMothEventOrBroadcast(localHouseId, position, 0, true);
			}

			@Override
			protected void onSuccess() {
				// uploadList stays empty when the house reply was not a success code or no image
				// needed sending, and both cases report 100.
				if (uploadList == null || uploadList.size() <= 0) {
					chargeMothEventOrBroadcast(localHouseId, position, 100,
							true);
				} else {
					// Only a run in which every image got a URL reports 100. An image that failed
					// or a loop broken by a lost connection makes it partial, which reports 50.
					if (uploadImgEntityList.size() == uploadList.size()) {
						chargeMothEventOrBroadcast(localHouseId, position, 100,
								true);
					} else {
						chargeMothEventOrBroadcast(localHouseId, position, 50,
								true);
					}
				}

			}

			@Override
			protected boolean doInBackground() throws Exception {

				SharedPrefUtil share = SharedPrefUtil
						.getInstance(mContext);
				int uid = share.getUserId();
				String sessionKey = share.getSessionKey();
				int loginType = share.getLoginType();

				// houseEntity must already be set; it is converted to the protobuf house that
				// commitSyncData sends.
				FPPHouse fPPHouse = HouseEntity
						.entityToFppHouse(houseEntity);
				String serviceUrl = SharedPrefUtil.getInstance(mContext)
						.getServerUrl();
				FangpaipaiPb syncData = ServerManager.getInstance(mContext)
						.commitSyncData(uid, sessionKey, loginType, fPPHouse,
								serviceUrl, 2);
				/**
				 * 上传完成房源的同时进行图片的同步
				 */

				updataData(syncData, houseEntity);

				return true;
			}

		};
		syncDataTask.execute();
	}

	/**
	 * Acts only on a success code; otherwise nothing is written and no images are sent.
	 */
	public void updataData(FangpaipaiPb syncData, HouseEntity houseEntity) {

		if (syncData.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
			FPPHouse fppHouse = syncData.getFPPHouse();// 房源详细信息
			// Uses the local id echoed back in the reply, not the field, for the house update and
			// the image lookup.
			int localHouseId = fppHouse.getLocalHouseId();
			int fppHouseId = fppHouse.getFPPHouseId();
			String shortUrl = fppHouse.getShortUrl();
			houseEntity.setFppHouseId(fppHouseId);
			if (shortUrl != null) {
				houseEntity.setHouseMWeb(shortUrl);

			}
			// Marks the house as an existing server record: getDefaultEntity creates houses with
			// ADD and upload state 0.
			houseEntity
					.setHouseState(FangpaipaiPb.SyncType.EDIT);
			houseEntity.setUploadState(1);
			new HouseDb(mContext).updateByLocalHouseId(houseEntity,
					localHouseId);

			/**
			 * 如果房源上传成功则再将它的图片上传
			 */
			ImageDb imageDb = new ImageDb(mContext);
			boolean isHave = imageDb.isHaveNotSyncedByLocalHouseId(localHouseId);
			if (isHave) {
				// The server house id is written onto the image rows before they are loaded, so
				// the entities uploadEntityList reads already carry it.
				new ImageDb(mContext).updateFppHouseId(localHouseId, fppHouseId);
				toSyncImages(localHouseId);
			}

		}
	}

	/**
	 * 同步房源的所有图片
	 * 
	 * @param localHouseId
	 */
	public void toSyncImages(int localHouseId) {
		ImageDb imageDb = new ImageDb(mContext);
		List<ImageEntity> imagelist = imageDb
				.findNotSyncedByLocalHouseId(localHouseId);
		// 过滤掉设置图片状态是删除又未上传过的因为没意义
		for (ImageEntity imgEntity : imagelist) {
			// An fppImageId of 0 means the image never reached the server, so a pending delete of
			// it has nothing to send.
			if (imgEntity.getFppImageId() == 0
					&& imgEntity.getImageState() == FangpaipaiPb.SyncType.DELETE) {
				continue;
			}
			uploadList.add(imgEntity);
		}
		// With nothing left to send, 100 is reported here and no size estimate or upload runs.
		if (uploadList == null || uploadList.size() <= 0) {
			chargeMothEventOrBroadcast(localHouseId, position, 100, true);
			return;
		}
		YLog.d(this, "toSyncImages() imagelistSize:" + uploadList.size());
		// The estimate re-queries the unsynced images rather than using uploadList, so skipped
		// deletions are counted too, and each image is compressed here and again when uploaded.
		getImgSumLength(localHouseId);
		// A zero total means no image could be read; this reports 50 without uploading and keeps
		// the rate division in transferred from dividing by zero.
		if (sumLength > 0) {
			uploadImgs(uploadList);
		} else {
			chargeMothEventOrBroadcast(localHouseId, position, 50, true);
		}
	}

	/**
	 * 获取当前local_house_id的图片总长度
	 * 
	 * @param localHouseId
	 */
	private void getImgSumLength(int localHouseId) {
		// An OutOfMemoryError is caught per image, so an image that can't be decoded only drops
		// out of the total.
		long msumLength = 0;
		ImageDb imgDb = new ImageDb(mContext);
		List<ImageEntity> imgList = imgDb
				.findNotSyncedByLocalHouseId(localHouseId);
		for (ImageEntity imgEntity : imgList) {
			String url = imgEntity.getLocalUrl();
			try {
				byte[] img = getDiskBitmap(url, mContext);
				if (img != null) {
					msumLength += img.length;
				}

			} catch (OutOfMemoryError e) {
				Log.d("getImgSumLength-----ooom", "ooommmm");
			}
		}
		sumLength = msumLength;
	}

	/**
	 * Field used as the loop counter in uploadImgs.
	 */
	int i = 0;
	/**
	 * Entities that received a non-empty server URL; it drives the batch commit and both
	 * completion checks.
	 */
	private List<ImageEntity> uploadImgEntityList = new ArrayList<ImageEntity>();

	private void uploadImgs(List<ImageEntity> imagelist) {
		UploadFileManager uploadManager = UploadFileManager
				.getInstance(mContext);

		// The upload endpoint comes from GrayReleaseManager, not from the server URL used for the
		// house.
		String netUrl = GrayReleaseManager.getInstance_2(mContext)
				.findImageUploadUrl();
		YLog.d(TAG, "netUrl=" + netUrl);

		if (imagelist != null) {
			// A failing image is skipped and the rest still go. The check below and onSuccess
			// count the images that got a URL, so a skipped image does not report 100.
			for (i = 0; i < imagelist.size(); i++) {
				try {
					ImageEntity entity = imagelist.get(i);
					// Once the connection is lost, no later image is tried, but the images already
					// uploaded are still committed below.
					if (!AndroidUtils.isNetConnect(mContext)) {
						break;
					}

					getPicFromAppliedDbByBright(uploadManager, entity, netUrl);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// One batch request registers every uploaded image with the house, after the loop.
		uploadEntityList();

		// When every queued image got a URL, 100 is reported here, and onSuccess makes the same
		// check and reports 100 again.
		if (uploadImgEntityList.size() == imagelist.size()) {
			chargeMothEventOrBroadcast(localHouseId, position, 100, true);
		}

	}

	/**
	 * With a filter entry for the path, the brightness filter is applied before upload. If that
	 * yields no bitmap, the image is neither uploaded nor counted. The returned bitmap is not
	 * passed on; setSyncFromByte reads imgPath again.
	 */
	private void getPicFromAppliedDbByBright(UploadFileManager uploadManager,
			ImageEntity entity, String netUrl) {
		String imgPath = entity.getLocalUrl();
		if (dealEntityList != null && dealEntityList.size() > 0) {
			LocalImageDealEntity dataEntity = dbHelper.getBitmapWithFilterAppliedByPath(imgPath);
			if(dataEntity != null){
				Log.d("getDiskBitmap---aImageUrl", imgPath+"");
				Bitmap bitmap = FileUtils.setBrightAndCompress(imgPath,dataEntity,mContext);
				if (bitmap != null) {
					// The filter entry is removed only after a bitmap was produced, so an entry
					// whose application failed stays for a later run.
					dbHelper.clearDataByPath(dataEntity.local_image_path);
					setSyncFromByte(uploadManager, entity, netUrl, imgPath);
				}
			}else{
				setSyncFromByte(uploadManager, entity, netUrl, imgPath);	
			}

		} else {
			setSyncFromByte(uploadManager, entity, netUrl, imgPath);
		}
	}

	private void setSyncFromByte(UploadFileManager uploadManager,
			ImageEntity entity, String netUrl, String imgPath) {
		YLog.d(TAG, "imgPath=" + imgPath);
		// getDiskBitmap returns null on failure; the length log then throws, and the catch in
		// uploadImgs moves on to the next image.
		byte[] diskBitmap = getDiskBitmap(imgPath, mContext);
		YLog.d(TAG, "diskBitmap=" + diskBitmap);
		YLog.d(TAG, "diskBitmap.size=" + diskBitmap.length);
		UploadFileRO fileRo = uploadManager.uploadFile(netUrl, diskBitmap,
				new ProgressListener() {

					@Override
					public void transferred(long num) {
						// Listener callers get no intermediate progress, only the final rates.
						if (position == -1) {
							return;
						}
						YLog.d(TAG, "transferred=" + num);
						// Example: 300000 bytes already uploaded, 50000 sent of this image and a
						// total of 1000000 give (350000 * 100) / 1000000 = 35.
						long rate = (uploadedLength + num) * 100 / sumLength;
						// The bytes actually sent need not match the estimate, and an image that
						// can't be read is left out of it. Only the final report may say 100, so
						// the rate is capped at 99.
						if (rate > 99) {
							rate = 99;
						}
						chargeMothEventOrBroadcast(localHouseId, position,
								(int) rate, false);
						YLog.d(TAG, "rate=" + rate);
					}
				});
		if (fileRo != null) {
			String url = fileRo.getUrl();
			// The server-reported size is added even when no URL comes back, so later rates still
			// advance.
			uploadedLength = uploadedLength + fileRo.getSize();
			YLog.d(TAG, "php下发的图片路径：" + url);
			// Only a non-empty URL counts as success: it is stored on the image row and the entity
			// joins the batch.
			if (url != null && !url.equals("")) {
				entity.setSyncedUrl(url);
				new ImageDb(mContext).updateByImageId(entity,
						entity.getLocalImageId());
				
				uploadImgEntityList.add(entity);

			}
		}
	}

	/**
	 * Does nothing if no image got a URL, so a run with no successful uploads sends no batch
	 * request.
	 */
	private void uploadEntityList() {
		if (uploadImgEntityList != null && uploadImgEntityList.size() > 0) {
			SharedPrefUtil share = SharedPrefUtil.getInstance(mContext);
			int uid = share.getUserId();
			String sessionKey = share.getSessionKey();
			int loginType = share.getLoginType();
			// Every entity belongs to one house, so the first one's server house id serves the
			// whole batch.
			int fphHouseId = uploadImgEntityList.get(0).getFppHouseId();

			List<ImgOperate> imgOptList = ImageEntity
					.imgListToImgOperateList(uploadImgEntityList);
			String serviceUrl = SharedPrefUtil.getInstance(mContext)
					.getServerUrl();
			FangpaipaiPb data = ServerManager.getInstance(mContext)
					.commitSyncImageList(uid, sessionKey, loginType,
							fphHouseId, imgOptList, serviceUrl, 2, "", 0);
			updateImageListState(data);
		}

	}

	/**
	 * For each operation in a success reply, the row is reloaded by local id, given the server
	 * image id and the synced flag, and takes the server's sync type unless it is marked DELETE.
	 */
	private void updateImageListState(FangpaipaiPb data) {
		if (data.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
			Log.e(TAG, "全部上传图片 success");
			List<ImgOperate> imgOperates = data.getImgOperatesList();
			if (imgOperates != null) {
				for (ImgOperate imgOpt : imgOperates) {
					ImageDb imgDb = new ImageDb(mContext);
					ImageEntity imgEntity = imgDb.findByLocalImageId(imgOpt
							.getLocalId());
					// A row marked for deletion keeps that state, so a later sync still sends the
					// delete.
					if (imgEntity.getImageState() != FangpaipaiPb.SyncType.DELETE) {
						imgEntity.setImageState(imgOpt.getSyncType());
					}
					imgEntity.setFppImageId(imgOpt.getImgId());
					imgEntity.setIsSynced(1);
					imgDb.updateIsSyncedByLocalImageId(imgEntity);
				}
			}

		}

	}

	/**
	 * Sends a single image operation instead of a batch and applies the reply through
	 * updateImageState.
	 */
	@SuppressWarnings("unused")
	private void uploadSingleImage(ImageEntity entity) {
		SharedPrefUtil share = SharedPrefUtil.getInstance(mContext);
		int uid = share.getUserId();
		String sessionKey = share.getSessionKey();
		int loginType = share.getLoginType();
		int fphHouseId = entity.getFppHouseId();
		ImgOperate imgOpt = ImageEntity.imageEntityToImgOperate(entity);
		FangpaipaiPb data = ServerManager.getInstance(mContext)
				.commitSyncImage(uid, sessionKey, loginType, fphHouseId,
						imgOpt);
		updateImageState(data);
	}

	/**
	 * Applies a single-image reply with the same rules as updateImageListState: a DELETE state is
	 * kept, and the server id and synced flag are set.
	 */
	public void updateImageState(FangpaipaiPb data) {
		if (data.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
			ImgOperate imgPb = data.getImgOperate();
			ImageDb imgDb = new ImageDb(mContext);
			ImageEntity imgEntity = imgDb.findByLocalImageId(imgPb.getLocalId());
			if (imgEntity.getImageState() != FangpaipaiPb.SyncType.DELETE) {
				imgEntity.setImageState(imgPb.getSyncType());
			}
			imgEntity.setFppImageId(imgPb.getImgId());
			imgEntity.setIsSynced(1);
			imgDb.updateIsSyncedByLocalImageId(imgEntity);
			Log.e(TAG, "成功上传一张图片：imageId" + imgEntity.getLocalImageId());
		}
	}

	/**
	 * 获取SD卡内图片的方法
	 * 
	 * @param pathString
	 * @return
	 */
	public static byte[] getDiskBitmap(String pathString, Context mContext) {
		// Decodes the file scaled to the screen's pixel size, then quality-compresses it to bytes;
		// an OutOfMemoryError or any exception gives null.
		byte[] dataByte = null;
		try {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			long start = System.currentTimeMillis();
			YLog.d(TAG, "compressImage start time:" + start);
			Bitmap bitmap = ImageUtils.compressImageBySize(pathString,
					screenWidth, screenHeight);
			long end = System.currentTimeMillis();
			YLog.d(TAG, "compressImage end time:" + end);
			YLog.d(TAG, "compressImage diff time:" + (end - start));
			dataByte = ImageUtils.compressImageByQualityToByte(bitmap, 256);
		} catch (OutOfMemoryError e) {
			Log.d("memoryerror", "oom");
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return dataByte;
	}

	public void setUpdateUiListener(IUpdateUiListener2 updateUiListener) {
		this.updateUiListener = updateUiListener;
	}

	/**
	 * Receives the same values the broadcast carries, used when the util was created with position
	 * -1.
	 */
	public interface IUpdateUiListener2 {
		public void updateUi(int localHouseId, int position, Integer rate,
				boolean syncSuccess);
	}

}
