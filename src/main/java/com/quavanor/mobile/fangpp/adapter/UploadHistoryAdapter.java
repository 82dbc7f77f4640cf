/*
 * Shows the upload history of houses, one row per HouseEntity, with a thumbnail, the name, a room
 * and area summary, the upload date and the upload status. getView picks a local image file that
 * is not marked DELETE and passes it to setPicMode from CommonImageAdapter. It then sets the retry
 * button, progress view and status text from the entity's upload state. The retry button carries
 * the row's entity as its tag for the shared click listener.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.widget.ProgressView;
import com.quavanor.mobile.util.DateUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadHistoryAdapter extends CommonImageAdapter {

    /**
     * Holds the caller's list itself rather than a copy, so the caller's changes show on the next
     * refresh and clear() empties that list. A null argument becomes an empty list.
     */
    private final List<HouseEntity> mData;

    private final LayoutInflater mInflater;

    private final Context mContext;

    private final View.OnClickListener mClickListener;

    public UploadHistoryAdapter(Context context, List<HouseEntity> data, View.OnClickListener clickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mClickListener = clickListener;
        if (data == null)
            mData = new ArrayList<HouseEntity>(0);
        else mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ItemHolder holder;

        if (v == null) {
            v = mInflater.inflate(R.layout.activity_upload_history_list_item, null);
            holder = new ItemHolder();
            holder.image = ((ImageView) v.findViewById(R.id.image));
            holder.houseName = ((TextView) v.findViewById(R.id.house_name));
            holder.xfxtxw = (TextView) v.findViewById(R.id.fx_tx_wx);
            holder.date = (TextView) v.findViewById(R.id.date);
            holder.uploadFailed = (Button) v.findViewById(R.id.upload_failed);
            // The listener is attached once per inflated row; rebinding a recycled row changes
            // only the button's tag.
            holder.uploadFailed.setOnClickListener(mClickListener);
            holder.uploadState = ((TextView) v.findViewById(R.id.upload_state));
            holder.progress = (ProgressView) v.findViewById(R.id.progress);
            v.setTag(holder);
        } else {
            holder = (ItemHolder) v.getTag();
        }

        HouseEntity entity = mData.get(position);
        Context context = mContext;
        holder.houseName.setText(entity.getHouseName());
        holder.xfxtxw.setText(context.getResources().getString(R.string.xfxtxw_xarea,
                entity.getHuxinShi(), entity.getHuxinTing(), entity.getHuxinWei(), entity.getHouseArea()));

        // The loop stops at the first non-DELETE image whose file exists. If no such file exists,
        // imgUrl ends as the local URL of the last non-DELETE image, and it stays null for a list
        // that StringUtils.isEmpty reports empty. Example: images [X marked DELETE, Y with a
        // missing file, Z with a null URL] give null, while [Y, W with an existing file] give W's
        // path.
        String imgUrl = null;
        List<ImageEntity> imgList = entity.getImageList();
        if (!StringUtils.isEmpty(imgList)) {
            for (ImageEntity imageEntity : imgList) {
                if (imageEntity.getImageState() != FangpaipaiPbProto.FangpaipaiPb.SyncType.DELETE) {
                    imgUrl = imageEntity.getLocalUrl();
                    if (imgUrl != null) {
                        File f = new File(imgUrl);
                        if (f.exists()) {
                            break;
                        }
                    }
                }
            }
        }
        // The tag is reset on every bind, so a recycled row's button always refers to the entity
        // currently shown.
        holder.uploadFailed.setTag(entity);
        setPicMode(holder.image, imgUrl);
        holder.date.setText(DateUtils.formatDateToString(entity.getUploadTime()));
        // When rooms, halls, bathrooms and area are all zero, the summary line is hidden.
        if (entity.getHuxinShi() == 0
                && entity.getHuxinTing() == 0
                && entity.getHuxinWei() == 0
                && entity.getHouseArea() == 0) {
            holder.xfxtxw.setVisibility(View.GONE);
        } else {
            holder.xfxtxw.setVisibility(View.VISIBLE);
        }
        // States 0 and 3 show the retry button, 1 shows finished, and 4 (waiting) and 5
        // (uploading) show the progress view, with the progress measured against the total upload
        // length.
        switch (entity.getUploadState()) {
            case 0:
            case 3:
                holder.uploadFailed.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                holder.uploadState.setText(R.string.upload_retry_msg);
                break;
            case 1:
                holder.uploadFailed.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.uploadState.setText(R.string.upload_finish);
                break;
            case 4:
                holder.progress.setVisibility(View.VISIBLE);
                holder.uploadFailed.setVisibility(View.GONE);
                holder.uploadState.setText(R.string.upload_waiting_msg);
                holder.progress.setLength(entity.getUploadSumLength());
                holder.progress.setProgress(entity.getUploadProgress());
                break;
            case 5:
                holder.progress.setVisibility(View.VISIBLE);
                holder.uploadFailed.setVisibility(View.GONE);
                holder.uploadState.setText(R.string.uploading_msg);
                holder.progress.setLength(entity.getUploadSumLength());
                holder.progress.setProgress(entity.getUploadProgress());
                break;
        }
        return v;
    }

    /**
     * Thumbnail size reported to the base class: 240 wide and 320 high.
     */
    @Override
    protected int getThumbHeight() {
        return 320;
    }

    @Override
    protected int getThumbWidth() {
        return 240;
    }

    static class ItemHolder {
        ImageView image;
        TextView houseName;
        TextView xfxtxw;
        TextView date;
        ProgressView progress;
        TextView uploadState;
        Button uploadFailed;
    }

    /**
     * Also empties mData, which is the caller's own list when one was passed in.
     */
    @Override
    public void clear() {
        super.clear();
        mData.clear();
    }
}
