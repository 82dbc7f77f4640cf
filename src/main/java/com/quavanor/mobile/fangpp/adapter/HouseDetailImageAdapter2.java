/*
 * Holds a cell width and height and a view holder that sizes an ImageView to them through Gallery
 * layout params. The holder fills the view with a bitmap that PictureUtil.getImageThumbnail
 * decodes from the item string, which it treats as a file path.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quavanor.mobile.api.adapter.YunViewHolder;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.PictureUtil;

public class HouseDetailImageAdapter2 extends BaseAdapter {
	private Context ctx;
	private float width;
	private float height;
	

	public HouseDetailImageAdapter2(Context context) {
		ctx = context;
	}

	class MyViewHoler extends YunViewHolder<String> {
		ImageView img;
		@Override
		public void initHolder(View view, int i) {
			img = (ImageView) view.findViewById(R.id.img);
			// setWidth and setHeight must be called before holders are created, since the values
			// are read here and truncated to whole pixels.
			img.setLayoutParams(new Gallery.LayoutParams((int) width, (int) height));
		}

		@Override
		public void loadData(String bean, int i) {
			BitmapDrawable.createFromPath(bean);

			// The thumbnail is requested at 300 by 300 whatever size setWidth and setHeight gave
			// the cell.
			Bitmap bitmap = PictureUtil.getImageThumbnail(bean, 300, 300);
			img.setImageBitmap(bitmap);
		}
	}

	public void setWidth(float f) {
		width = f;
	}

	public void setHeight(float f){
		height = f;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
