/*
 * Shows a list of houses, each with its name, area, room counts, first usable local photo and a
 * per-row upload button, and tracks upload progress for each row. An upload starts from a row's
 * button or from setOperateFromDownloadManager, which creates an FppUploadUtil2 or asks
 * DownloadManager to report back through updateUi. Progress also arrives as broadcasts caught by
 * ServiceAllMessageReceiver. Both paths wrap the values in an UploadTempEntity and post it to
 * myHandler, which redraws the row's button if it is on screen and otherwise only shows a result
 * toast. intList is the shared state: it holds the row positions now syncing, as strings, or the
 * single marker "no" once the network is found to be down.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.activity.ActivityLogin;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.entity.UploadTempEntity;
import com.quavanor.mobile.fangpp.util.DownloadManager;
import com.quavanor.mobile.fangpp.util.FppUploadUtil2;
import com.quavanor.mobile.fangpp.util.MemoryCacheUtil;
import com.quavanor.mobile.fangpp.util.PictureUtil;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 列表界面可使用的adapter
 * 
 */


public class HouseListAdatper2 extends BaseAdapter implements FppUploadUtil2.IUpdateUiListener2,DownloadManager.IUpdateUiListener3
{
    private static final String TAG = "HouseListAdapter";

    /**
     * Cast to YunActivity whenever a toast is shown, so the context passed in must be a
     * YunActivity.
     */
    private Context mContext;

    /**
     * Rows are indexed by list position, and the handler writes into them through entity.position,
     * so a progress message assumes the list has not been reordered since the upload began.
     */
    private List<HouseEntity> dataList;

    /**
     * Holds positions as strings, such as "3", and can also hold the marker "no". When it is
     * non-empty, getView skips loading thumbnails.
     */
    public List<String> intList = new ArrayList<String>();

    /**
     * When set to 1 by setOperateFromDownloadManager, every visible progress update first strips
     * the row button's background and disables it.
     */
    int iStatus=0;

    public ServiceAllMessageReceiver serviceReceive;

    /**
     * Used to turn a list position into the row view currently on screen.
     */
    ListView mListView;

    private boolean isUploading;

    /**
     * Given by the caller through setHandler and passed on to every FppUploadUtil2. It is null
     * until setHandler runs.
     */
    private Handler mHandler;

    /**
     * Every progress report, whether from updateUi or from the broadcast receiver, ends here. Row
     * views and toasts are therefore touched only on this handler's thread.
     */
    Handler myHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            UploadTempEntity entity = (UploadTempEntity)msg.obj;
            int visiblePos = mListView.getFirstVisiblePosition();
            int lastVisble = mListView.getLastVisiblePosition();
            HouseEntity houseEntity = null;
            if (entity != null)
            {
                // The house is read again from the database so that its upload state and fields
                // reflect what the upload just wrote.
                houseEntity = new HouseDb(mContext).findByLocalHouseId2(entity.localHouseId);
                // Only rows between the first and last visible positions have a child view. The
                // child index is the offset from the first one: with position 7 and first visible
                // 5, the row is child 2.
                if (visiblePos <= entity.position && entity.position <= lastVisble)
                {
                    View view = mListView.getChildAt(entity.position - visiblePos);
                    HouseViewHolder holder = (HouseViewHolder)view.getTag();
                    if(iStatus==1)
                    {
                        holder.houseUpload.setBackgroundDrawable(null);
                        holder.houseUpload.setEnabled(false);

                    }
                    
                    // The cases are checked in this order. A rate of 100 or more means finished. A
                    // success flag with rate 50 or rate 0 is treated as a failure. Anything else,
                    // including rate 50 without the flag, is shown as progress.
                    if (entity.rate >= 100)
                    {
                        setSussessComplete(entity, houseEntity, view, holder);
                    }
                    else if(entity.sussesyncSuccess && entity.rate==50)
                    {
                        setAttchError(entity, houseEntity, view, holder);
                    }else if (entity.sussesyncSuccess && entity.rate==0) {
                        setDownRateError(entity, houseEntity, view, holder);
                        
                    }
                    else
                    {
                        setProcessingRate(entity, view, holder);
                    }
                }
                else
                {
                    setUnViewRateStatus(entity, houseEntity);

                }
            }
        }

		// For a row off screen, intermediate rates are dropped. Only completion is handled, and
		// getView redraws the row from dataList once it scrolls back into view.
		private void setUnViewRateStatus(UploadTempEntity entity,
				HouseEntity houseEntity) {
			if (entity.rate >= 100)
			{
			    // The cached row is refreshed only if this position was still being tracked. The
			    // position is removed so a second completion message does not copy again.
			    if (intList.contains(entity.position + ""))
			    {
			        intList.remove(entity.position + "");
			        updateDataListByTemp(entity, houseEntity);
			    }
			    String message;
			    // An upload state of 2 reported after completion is treated as a failure. The
			    // house's sync flag is set to 1 and the user is asked to upload again.
			    if(houseEntity.getUploadState()==2)
			    {

			        new HouseDb(mContext).updateSynceByLocalHouseId(1,houseEntity.getLocalId());
			        message = "房源名：" + houseEntity.getHouseName() + "上传失败，请重新上传";
			    }else
			    {
			        message = "房源名：" + houseEntity.getHouseName() + "上传成功";
			        
			    }
			    ((YunActivity)mContext).showToast(message);
			}
		}

		// Copies the freshly read database fields into the in-memory row so the next getView shows
		// them. The rate comes from the message, not from the database.
		private void updateDataListByTemp(UploadTempEntity entity,
				HouseEntity houseEntity) {
			dataList.get(entity.position).setImageList(houseEntity.getImageList());
			dataList.get(entity.position).setUploadState(houseEntity.getUploadState());
			dataList.get(entity.position).setHuxinShi(houseEntity.getHuxinShi());
			dataList.get(entity.position).setHuxinTing(houseEntity.getHuxinTing());
			dataList.get(entity.position).setHuxinWei(houseEntity.getHuxinWei());
			dataList.get(entity.position).setHouseArea(houseEntity.getHouseArea());
			dataList.get(entity.position).setUploadRate(entity.rate);
		}

		// The button doubles as a label. A rate of 37 shows "37%", while a rate of 0 or less shows
		// nothing. It has no background and cannot be clicked while the upload runs.
		private void setProcessingRate(UploadTempEntity entity, View view,
				HouseViewHolder holder) {
			String str = "";
			if (entity.rate > 0){
				str = entity.rate + "%";
			}
			holder.houseUpload.setText(str);
			holder.houseUpload.setBackgroundDrawable(null);
			holder.houseUpload.setEnabled(false);

		}

		// canUpload may itself show a toast or the login dialog here. If uploading is not possible
		// and the database reports synced houses, every house's sync flag is reset and intList is
		// reduced to the "no" marker. Otherwise only this house is reset and the failure is
		// announced. In both cases the button is restored as a clickable upload icon.
		private void setDownRateError(UploadTempEntity entity,HouseEntity houseEntity, View view,
				HouseViewHolder holder) {
			HouseDb hDb = new HouseDb(mContext);
			if(!canUpload())
			{
			    dataList.get(entity.position).setUploadState(0);
			    if(hDb.queryLocalHouseByISSYNCED())
			    {
			        hDb.updateSynceByLocalHouseId(0);
			        intList.clear();
			        intList.add("no");
			    }
			}
			else
			{
			    dataList.get(entity.position).setUploadState(0);
			    dataList.get(entity.position).setUploadRate(0);
			    removePosition(entity);
			    new HouseDb(mContext).updateSynceByLocalHouseId(0,houseEntity.getLocalId());
			    String message = "房源名：" + houseEntity.getHouseName() + "上传失败";
			    ((YunActivity)mContext).showToast(message);
			}    
			holder.houseUpload.setVisibility(View.VISIBLE);
			holder.houseUpload.setEnabled(true);
			holder.houseUpload.setBackgroundResource(R.drawable.ico_upload);
		}



		// Resets the row's state and rate to 0, stops tracking the position, clears the house's
		// sync flag and shows a failure toast before restoring the upload button.
		private void setAttchError(UploadTempEntity entity,HouseEntity houseEntity, View view,
				HouseViewHolder holder) {
			dataList.get(entity.position).setUploadState(0);
			dataList.get(entity.position).setUploadRate(0);
			removePosition(entity);
			new HouseDb(mContext).updateSynceByLocalHouseId(0, houseEntity.getLocalId());
			String message = "房源名：" + houseEntity.getHouseName() + "上传失败";
			((YunActivity)mContext).showToast(message);
			holder.houseUpload.setVisibility(View.VISIBLE);
			holder.houseUpload.setBackgroundResource(R.drawable.ico_upload);
			holder.houseUpload.setEnabled(true);
		}

		// A tracked position is finished exactly once, because setHolderStatus runs only after the
		// position is removed. For a row not being tracked, a button still showing text is hidden
		// and the house is flagged 1 in the database.
		private void setSussessComplete(UploadTempEntity entity,
				HouseEntity houseEntity, View view, HouseViewHolder holder) {
			if (intList.contains(entity.position + ""))
			{
			    intList.remove(entity.position + "");
			    setHolderStatus(entity, houseEntity, view, holder);
			}
			else
			{
			    if (!TextUtils.isEmpty(holder.houseUpload.getText().toString()))
			    {
			        holder.houseUpload.setText("");
			        holder.houseUpload.setVisibility(View.GONE);
			        new HouseDb(mContext).updateSynceByLocalHouseId(1, houseEntity.getLocalId());
					
			    }
			}
		}

		private void removePosition(UploadTempEntity entity) {
			// The position is passed as a String, so List.remove(Object) deletes the matching
			// entry rather than the element at that index.
			if (intList.contains(entity.position + ""))
			{
			    intList.remove(entity.position + "");
			}
		}

		private void setHolderStatus(UploadTempEntity entity,
				HouseEntity houseEntity, View view, HouseViewHolder holder) {
			// The button is hidden first. If the refreshed state is 2, it is shown again as a
			// clickable upload icon.
			holder.houseUpload.setText("");
			holder.houseUpload.setVisibility(View.GONE);
			updateDataListByTemp(entity, houseEntity);
			Log.d("datelist", dataList.get(entity.position).getUploadState()+"&&"+" synced");
			if (houseEntity.getUploadState() == 2)
			{
			    // 失败
			    holder.houseUpload.setVisibility(View.VISIBLE);
			    holder.houseUpload.setBackgroundResource(R.drawable.ico_upload);
			    holder.houseUpload.setEnabled(true);
			    new HouseDb(mContext).updateSynceByLocalHouseId(1,houseEntity.getLocalId());
			    String message = "房源名：" + houseEntity.getHouseName() + "上传失败，请重新上传";
			    ((YunActivity)mContext).showToast(message);
			}
			else
			{
			    // 成功
			    String message = "房源名：" + houseEntity.getHouseName() + "上传成功";
			    ((YunActivity)mContext).showToast(message);
			}
		}
		
    };

    /**
     * The receiver listens only for the SendOrderDealMessage action. It is kept in a public field,
     * which is the handle Context.unregisterReceiver needs.
     */
    public HouseListAdatper2(Context context, List<HouseEntity> list, ListView listView)
    {
        super();
        mContext = context;
        dataList = list;
        mListView = listView;
        //注册广播接收器
        serviceReceive = new ServiceAllMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SendOrderDealMessage");
        mContext.registerReceiver(serviceReceive, filter);

    }

    public void setIsUploading(boolean isUploading)
    {
        this.isUploading = isUploading;
    }

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    /**
     * Lets getCount, getItem and getItemId return 0 or null for a null or empty list instead of
     * failing.
     */
    private boolean isHasData()
    {
        return this.dataList != null && this.dataList.size() > 0;
    }

    @Override
    public int getCount()
    {
        int count = 0;
        if (isHasData())
        {
            count = this.dataList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        Object obj = null;
        if (isHasData())
        {
            obj = this.dataList.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position)
    {
        long res = 0;
        if (isHasData())
        {
            res = position;
        }

        return res;
    }

    /**
     * Recycles rows with the view-holder pattern: the holder is stored as the view's tag when a
     * row is first inflated and read back when the row is reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HouseViewHolder holder = null;
        if (convertView == null)
        {
            convertView = getInflator().inflate(R.layout.item_house_list, null);
            holder = new HouseViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HouseViewHolder)convertView.getTag();
        }
        final HouseEntity houseEntity = dataList.get(position);
        if (houseEntity != null)
        {
            holder.houseName.setText(houseEntity.getHouseName() + "");
            holder.houseArea.setText(houseEntity.getHouseArea() + "平米");
            holder.houseFtw.setText(getFtw(houseEntity));
            List<ImageEntity> imgList = houseEntity.getImageList();
            String imgUrl = null;
            // Picks the first image that is not marked DELETE and whose local file exists. If none
            // qualifies, imgUrl stays null.
            if (imgList != null && imgList.size() > 0)
            {
                ImageEntity imageEntity;
                for (Iterator<ImageEntity> iterator = imgList.iterator(); iterator.hasNext();)
                {
                    imageEntity = iterator.next();
                    if (imageEntity.getImageState() != FangpaipaiPbProto.FangpaipaiPb.SyncType.DELETE)
                    {
                        File file = new File(imageEntity.getLocalUrl());
                        if (file.exists())
                        {
                            imgUrl = imageEntity.getLocalUrl();
                            break;
                        }
                    }
                }
            }
            // The default picture is set first so a recycled row never keeps the previous house's
            // photo.
            holder.houseImg.setImageResource(R.drawable.default_avatar);
            // These three tags let other code find the house id, position and entity from the
            // button alone.
            holder.houseUpload.setTag(R.id.tag_upload_btn_localid, houseEntity.getLocalId());
            holder.houseUpload.setTag(R.id.tag_upload_btn_position, position);
            holder.houseUpload.setTag(R.id.tag_upload_btn_entity, houseEntity);
            // Thumbnails load only while intList is empty, so rows keep the default picture while
            // any sync is tracked or the "no" marker is present.
            if(intList.size()<1)
            {
                setPicMode(holder, imgUrl);
            }
            // 上传状态改变
            if (houseEntity.getUploadState() != 1 || houseEntity.getUnSyncedImageCount() != 0)
            {
                holder.houseUpload.setVisibility(View.VISIBLE);
                if (houseEntity.getUploadState() == 2)// 上次上传失败
                {
                    holder.houseUpload.setText("");
                    holder.houseUpload.setBackgroundDrawable(null);
                    holder.houseUpload.setEnabled(false);
                }
                else
                {
                   upLoadStatus(position, holder,houseEntity);

                }

            }
            else
            {
                holder.houseUpload.setText("");
                holder.houseUpload.setVisibility(View.GONE);
            }
        }

        // The listener keeps this call's entity and position. Before starting the upload it marks
        // the house's sync flag as 2 in the database.
        holder.houseUpload.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int localHouseId = houseEntity.getLocalId();
                if(canUpload())
                {
                    new HouseDb(mContext).updateSynceByLocalHouseId(2, localHouseId);
                    doUpload(houseEntity, position);
                }
            }
        });
        return convertView;
    }

    /**
     * 针对外部变动列表数据列表重新赋值
     * 
     * @param aDataSet
     */
    public void setDataSet(List<HouseEntity> aDataSet)
    {
        dataList = aDataSet;
    }

    /**
     * A null imgUrl makes new File throw NullPointerException, which is caught below, so the row
     * keeps the default picture. For a missing file, the path is also passed to
     * MemoryCacheUtil.clearAll.
     */
    private void setPicMode(HouseViewHolder holder, String imgUrl) {
        try {
            File imgFile = new File(imgUrl);
            if(!imgFile.exists())
            {
                holder.houseImg.setImageResource(R.drawable.default_avatar);
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(imgUrl);
                MemoryCacheUtil.clearAll(arrayList);
                return;
            }
            holder.houseImg.setImageBitmap(getSmallBiamtp(imgUrl));
        }
        catch (OutOfMemoryError e)
        {
            // Running out of memory while decoding leaves the default picture in place instead of
            // ending the app.
            Log.d("ommm", "ommmmm");
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks the LRU cache first. On a miss it decodes a 320×160 thumbnail and caches it only if
     * decoding produced a bitmap.
     */
    @SuppressLint("NewApi")
    private Bitmap getSmallBiamtp(String path)
    {
        Bitmap bitmap = null;
        if(MemoryCacheUtil.getFromLru(path)!=null)
        {
            bitmap = MemoryCacheUtil.getFromLru(path);
        }else
        {
            bitmap = PictureUtil.getImageThumbnail(path, 320, 160);
            if(bitmap!=null)
            {
                MemoryCacheUtil.addToLru(path, bitmap);
            }
        }
        return bitmap;
    }

    private void upLoadStatus(int position, HouseViewHolder holder,HouseEntity houseEntity) {
        // Once the network is found to be down, intList is replaced by the "no" marker. This also
        // drops every tracked position, so no row is shown as syncing any more.
        if(!intList.contains("no"))
        {
            if(AndroidUtils.isNetConnect(mContext)==false)
            {
                intList.clear();
                intList.add("no");
            }
        }

        // A tracked row keeps whatever progress the handler last drew. Any other row is reset to
        // the upload button.
        if(intList.contains(position+""))
        {
            upLoadStatusChild(holder, houseEntity,true);
        }
        else
        {
            upLoadStatusChild(holder, houseEntity,false);
        }
    }

    private LayoutInflater getInflator()
    {
        return LayoutInflater.from(this.mContext);
    }

    public static class HouseViewHolder
    {
        public TextView houseName, houseArea, houseFtw;
        public ImageView houseImg;
        public Button houseUpload;

        public HouseViewHolder(View convertView)
        {
            houseName = (TextView)convertView.findViewById(R.id.item_name);
            houseImg = (ImageView)convertView.findViewById(R.id.item_img);
            houseFtw = (TextView)convertView.findViewById(R.id.item_ftw);
            houseArea = (TextView)convertView.findViewById(R.id.item_area);
            houseUpload = (Button)convertView.findViewById(R.id.item_upload);
        }
    }

    private void upLoadStatusChild(HouseViewHolder holder, HouseEntity houseEntity,Boolean bStatus) {
        // 行会被复用: 不在同步中的行恢复成可点的上传按钮
        if (!bStatus) {
            holder.houseUpload.setText(R.string.house_upload);
            holder.houseUpload.setBackgroundResource(R.drawable.ico_upload);
            holder.houseUpload.setEnabled(true);
        }
    }

    /**
     * Chooses one of three looks. Enabled hides both the button and the progress bar. Disabled
     * with content shows a blank, disabled button beside a visible bar. Otherwise shows the
     * clickable upload icon and hides the bar.
     */
    private void changeBtnStyle(Button btn, boolean enable,
            boolean showContent, ProgressBar pb) {
        if (enable) {
            btn.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);

        } else if (!enable && showContent) {
            btn.setBackgroundDrawable(null);
            btn.setVisibility(View.VISIBLE);
            btn.setEnabled(false);
            pb.setVisibility(View.VISIBLE);

        } else {
            btn.setBackgroundResource(R.drawable.ico_upload);
            btn.setVisibility(View.VISIBLE);
            btn.setEnabled(true);
            pb.setVisibility(View.GONE);

        }
    }

    /**
     * Sends message 10 to the caller's handler. setHandler must have run first, because mHandler
     * starts null.
     */
    protected void showMainProgressDialog() {
        Message msg = new Message();
        msg.what = 10;
        mHandler.sendMessage(msg);
    }
    protected void doUpload(HouseEntity entity,int position) {
                int localHouseId = entity.getLocalId();
                setOperateFromFppUploadUtils(entity, position, localHouseId);
    }
    
    private void setOperateFromFppUploadUtils(HouseEntity entity, int position, int localHouseId) {
        // The position is recorded before the upload starts, so the handler treats the upload's
        // completion message as tracked.
        intList.add(position+"");//记录正在同步的position
        FppUploadUtil2 uploadUtil = new FppUploadUtil2(mContext, localHouseId,position);
        uploadUtil.setUpdateUiListener(this);
        uploadUtil.setHandler(mHandler);
        uploadUtil.setHouseEntity(entity);
        uploadUtil.toSyncData();
    }
    
    /**
     * Points the shared DownloadManager at this adapter as its listener and starts a download for
     * the given row. Progress returns through updateUi.
     */
    public void setOperateFromDownloadManager(int position,int localHouseId){
        DownloadManager.getInstance().setContext(mContext);
        DownloadManager.getInstance().setUpdateUiListener(this);
        UploadTempEntity tempEntity = new UploadTempEntity();
        tempEntity.localHouseId = localHouseId;
        tempEntity.position = position;
        DownloadManager.getInstance().startDownload(mContext, tempEntity);
    }
    
    /**
     * Same as the two-argument form, but also sets iStatus, which changes how visible rows are
     * styled during progress.
     */
    public void setOperateFromDownloadManager(int position,int localHouseId,int iStatusAll){
        iStatus=iStatusAll;
        DownloadManager.getInstance().setContext(mContext);
        DownloadManager.getInstance().setUpdateUiListener(this);
        UploadTempEntity tempEntity = new UploadTempEntity();
        tempEntity.localHouseId = localHouseId;
        tempEntity.position = position;
        DownloadManager.getInstance().startDownload(mContext, tempEntity);
    }
    
    public void setOperateFromDownloadManager(int position,int localHouseId,int iStatusAll,HouseEntity houseEntity){
        iStatus=iStatusAll;
        // A position that is already syncing is not started again. Here the position is recorded
        // only after toSyncData has been called.
        if (!intList.contains(position+"")) {//正在同步的item不重复同步
            FppUploadUtil2 uploadUtil = new FppUploadUtil2(mContext, localHouseId,position);
            uploadUtil.setUpdateUiListener(this);
            uploadUtil.setHandler(mHandler);
            uploadUtil.setHouseEntity(houseEntity);
            uploadUtil.toSyncData();
            intList.add(position+"");
            Log.d("intList", position+"");

        }
    }


    /**
     * Turns a progress broadcast into the same UploadTempEntity message that updateUi sends. Any
     * missing key defaults to 0 or false.
     */
    public class ServiceAllMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle == null)
            {
                return;
            }
            
            int localHouseId = bundle.getInt("localHouseId",0);
            int position = bundle.getInt("position", 0);
            // Positions outside the current list are ignored, which keeps the handler's
            // dataList.get within bounds for this message.
            if (position < 0 || position >= getCount())
            {
                return;
            }
            int rate = bundle.getInt("rate",0);
            boolean syncSuccess = bundle.getBoolean("syncSuccess",false);

            UploadTempEntity entity = new UploadTempEntity();
            entity.localHouseId = localHouseId;
            entity.position = position;
            entity.rate = rate;
            entity.sussesyncSuccess = syncSuccess;
            int pos = entity.position;

            Message msg = Message.obtain();
            msg.obj = entity;
            myHandler.sendMessage(msg);
        }
    }
    
    /**
     * 校验当前网络状态和登录状况
     * 
     * @return true 可以上传数据，false 不可以上传数据
     */
    public boolean canUpload()
    {
        boolean uploadStatus = false;
        boolean isWifiVaild = com.quavanor.mobile.util.AndroidUtils.isWifiValid(mContext);
        boolean isNetWorkVaild = com.quavanor.mobile.util.AndroidUtils.isNetworkValid(mContext);
        // 登录状态
        boolean bFlag = SharedPrefUtil.getInstance(mContext).getIsLogined();
        if (!isWifiVaild && !isNetWorkVaild)
        {
            Toast.makeText(mContext, "无网络，请检查您的网络是否打开", Toast.LENGTH_SHORT).show();
            return uploadStatus;
        }
        if (!bFlag)
        {
            showLoginDialog();
            return uploadStatus;
        }
        uploadStatus = true;
        return uploadStatus;
    }

    /**
     * Counts of zero are left out. Shi 3, Ting 1, Wei 0 gives "3房1厅", and all zeros give an empty
     * string.
     */
    private CharSequence getFtw(HouseEntity houseEntity) {
        String strH = "";
        String strT = "";
        String strW = "";

        if (houseEntity.getHuxinShi() != 0) {
            strH = houseEntity.getHuxinShi() + "房";
        }
        if (houseEntity.getHuxinTing() != 0) {
            strT = houseEntity.getHuxinTing() + "厅";
        }
        if (houseEntity.getHuxinWei() != 0) {
            strW = houseEntity.getHuxinWei() + "卫";
        }

        return strH + strT + strW;
    }

    /**
     * Receives reports from FppUploadUtil2 and DownloadManager. The rate is stored in the row
     * right away, and the view work is passed to myHandler.
     */
    @Override
    public void updateUi(int localHouseId, int position, Integer rate,
            boolean syncSuccess) {
        UploadTempEntity entity = new UploadTempEntity();
        entity.localHouseId = localHouseId;
        entity.position = position;
        entity.rate = rate;
        entity.sussesyncSuccess = syncSuccess;

        dataList.get(entity.position).setUploadRate(entity.rate);
            
        Message msg = Message.obtain();
        msg.obj = entity;
        myHandler.sendMessage(msg);
    }
    
    /**
     * The left button only closes the dialog. The right button opens ActivityLogin from the
     * adapter's context.
     */
    private void showLoginDialog()
    {
        FddDialog dialog = new FddDialog(mContext, true, new FddDialog.NorOnClickListener() {
            
            @Override
            public void leftButtonClick()
            {
                
            }
            
            @Override
            public void rightButtonClick()
            {
                Intent intent = new Intent(mContext, ActivityLogin.class);
                mContext.startActivity(intent); 
            }
        });
        dialog.setTitle("登录");
        dialog.setContentText("您还未登录，请先登录");
        dialog.show();
    }
}
