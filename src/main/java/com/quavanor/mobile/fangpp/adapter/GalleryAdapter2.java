/*
 * Feeds a Gallery with a new ImageView for each file path in the list. Each view is 480 px wide,
 * fills the height, is centre-cropped and is loaded with setImageURI from the file.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quavanor.mobile.fangpp.util.PictureUtil;

import java.io.File;
import java.util.List;

public class GalleryAdapter2 extends BaseAdapter {
    int mGalleryItemBackground;
    Gallery.LayoutParams lp = new Gallery.LayoutParams(480, Gallery.LayoutParams.FILL_PARENT);
    private Context context;
    private List<String> mImageIds;
    Resources res;

    public GalleryAdapter2(Context c, List<String> ImageIds) {
        this.context = c;
        this.mImageIds = ImageIds;

        res = context.getResources();
    }

    public int getCount() {
        return mImageIds.size();
    }

    /**
     * Returns the position itself, not the path.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is created on every call and convertView is never reused.
        ImageView view = new ImageView(context);
        String path = mImageIds.get(position);
        Uri rUri;
		File f = new File(path);
		if (f.exists()) {
			PictureUtil.getSmallBitmap(mImageIds.get(position));
		}
		rUri = Uri.fromFile(f);
        view.setImageURI(rUri);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(lp);
        view.setPadding(2, 2, 2, 2);

        return view;
    }

    public float getScale(boolean focused, int offset)
    {
        // The scale halves for each step away from the centre: offset 0 gives 1, ±1 gives 0.5 and
        // ±2 gives 0.25.
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

}
