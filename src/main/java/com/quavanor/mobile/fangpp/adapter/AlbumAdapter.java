/*
 * Turns date-grouped image lists into one flat row list for a list view: each date gives a title
 * row, then rows of up to three images. getView picks the title or image layout by whether the row
 * has a title, and binds each image cell. A cell's selected state comes from mSelectMap, keyed by
 * image id. Each cell carries its Images as the view tag and reports clicks to the caller's
 * listener. Thumbnails load through YunImageLoader with the options built in the constructor.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.model.AlbumImage;
import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.mobile.fangpp.model.Thumbnails;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.widget.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumAdapter extends BaseAdapter  {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<AlbumImage> mAlbumList;
    private final static int TITLE = 0;
    private final static int ITEM = 1;
    /**
     * Maps an image id to its selected state, and a missing key counts as unselected. The setter
     * swaps in the caller's own map, so both sides then share one object.
     */
    private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
    private View.OnClickListener clicker; 
    /**
     * Sets how many images go into one row in initAlbumData, and how many cells getView looks up
     * and fills in an item layout.
     */
    private final int column = 3; // 列数

    public AlbumAdapter(Context context, List<String> timeMap, Map<String, List<Images>> imageInfoMap, View.OnClickListener clicker){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        initAlbumData(timeMap, imageInfoMap);
        this.clicker = clicker;
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisc(true)
		.cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.bg_nodatabase)
		.showImageForEmptyUri(R.drawable.bg_nodatabase).displayer(new FadeInBitmapDisplayer(300)).build();
        // These calls clear the shared ImageLoader singleton, so creating an adapter drops every
        // cached image, not only this adapter's.
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
    }


    /**
     * 更新适配器的数据
     *
     * @param timeMap
     * @param imageInfoMap
     */
    public void setData(List<String> timeMap, Map<String, List<Images>> imageInfoMap) {
        // Rebuilds the whole row list and then redraws, so the previous rows are dropped rather
        // than merged.
        initAlbumData(timeMap, imageInfoMap);
        notifyDataSetChanged();
    }

    /**
     * 初始化数据源
     *
     * @param timeMap
     * @param imageInfoMap
     */
    public  void initAlbumData(List<String> timeMap, Map<String, List<Images>> imageInfoMap) {
        // A new list is built each time. Every entry in timeMap must have a list in imageInfoMap,
        // because a missing one reaches filterNullPath as null.
        this.mAlbumList = new ArrayList<AlbumImage>();

        //每个日期先加一行标题，再按列数分行加入图片
        for (String time : timeMap) {
            AlbumImage tAlbum = new AlbumImage();

            tAlbum.title = time;
            mAlbumList.add(tAlbum);
            List<Images> imgs = imageInfoMap.get(time);
            //去掉没有图片的记录
            filterNullPath(imgs);
            // The count is taken after filtering, so the title shows only images whose file
            // exists. The caller's list is also shortened in place.
            int count = imgs.size();
            tAlbum.count = count;

            // This first instance never joins the list, because i == 0 always replaces it before
            // any add.
            AlbumImage iAlbum = new AlbumImage();
            for (int i = 0; i < count; i++) {
                // A new row starts at every multiple of column. For example, 7 images open rows at
                // i = 0, 3 and 6, which gives rows of 3, 3 and 1. A date with no images gives only
                // its title row, with count 0.
                if( i % column == 0) {
                    iAlbum = new AlbumImage();
                    iAlbum.images = new ArrayList<Images>();
                    mAlbumList.add(iAlbum);
                }
                iAlbum.images.add(imgs.get(i));
            }

        }
    }

    /**
     * 去掉不存在的图片在数据源中
     */
	public void filterNullPath(List<Images> imgs) {
		// Checks the thumbnail file when one exists and the original file otherwise. An image
		// whose thumbnail file is gone is dropped even if the original file still exists.
		String path;
        List<Images> tmpImages = new ArrayList<Images>();
		for (Images img : imgs) {
			Thumbnails thumbnails = img.getThumbnails();
			if (thumbnails == null) {
				path = img.get_data();
			} else {
				path = thumbnails.get_data();
			}
			if (FileUtils.isExists(path)) {
				tmpImages.add(img);
			}
		}
		// Clears and refills the same list object, so callers that hold the list see the filtered
		// result, in the original order.
		imgs.clear();
		imgs.addAll(tmpImages);
	}

    @Override
    public int getCount() {
        return mAlbumList!=null ? mAlbumList.size():0;
    }

    @Override
    public AlbumImage getItem(int position) {
        // Returns null past the end. getView then returns the view without binding it.
        return (mAlbumList!=null && mAlbumList.size()>position) ? mAlbumList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = 0;
        ViewHolder holder = null;
        
        // The type is read before inflating. With getViewTypeCount returning 2, a recycled view
        // always comes from a row of the same type, so the cast tag holder has the matching
        // fields.
        type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
            case TITLE:
                convertView = layoutInflater.inflate(R.layout.album_list_title, null);
                holder.date = (TextView)convertView.findViewById(R.id.date);
                holder.week = (TextView)convertView.findViewById(R.id.week);
                holder.count = (TextView)convertView.findViewById(R.id.count);
                break;
            case ITEM:
            	convertView = layoutInflater.inflate(R.layout.album_list_item, null);
            	holder.layoutItems = new ArrayList<RelativeLayout>(this.column);
            	holder.imageItems = new ArrayList<MyImageView>(this.column);
            	// Finds the cells as album_layout_1 + i, so the three cell ids must be consecutive
            	// in R.
            	int id = R.id.album_layout_1;
            	RelativeLayout item;
            	MyImageView view;
            	for(int i=0; i < this.column; i++){
            		item = (RelativeLayout) convertView.findViewById(id+i);
                    holder.layoutItems.add(item);
            		
                    view = (MyImageView)item.findViewById(R.id.img_view);
                    holder.imageItems.add(view);
            	}
            	break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        AlbumImage album = getItem(position);
        if( album == null) {
        	return convertView;
        }
        switch (type) {
        case TITLE:
            if(!TextUtils.isEmpty(album.title)) {
            	YLog.i(this, "getView title=" + album.title);
	        	// The title has the form "A#B": A goes to the date view and B to the week view.
	        	// The week is set only when a part after '#' exists.
	        	String[] titles = album.title.split("#");
	        	if(titles != null) {
	        		if(titles.length > 0) {
    		        	holder.date.setText(titles[0]);
    	            }
	        		if(titles.length > 1){
    		        	holder.week.setText(titles[1]);
    	            }
    	        }
	        	// Pads the count to two digits, so 7 becomes "07" and 12 stays "12".
	        	holder.count.setText((album.count<10)?"0" + album.count: album.count+"");
            }
            break;
        case ITEM:
        	if( album.images != null) {
        		int count = album.images.size();
        		int i = 0;
        		// Hides and unselects all three cells first, so a recycled row with fewer images
        		// shows no stale cells. INVISIBLE keeps the grid spacing.
        		for(i=0; i < this.column; i++){
                	holder.layoutItems.get(i).setVisibility(View.INVISIBLE);
                	holder.layoutItems.get(i).setSelected(false);
                }
        		
            	for(i=0; i < count; i++){
            		holder.layoutItems.get(i).setVisibility(View.VISIBLE);
            		
            		Images img = album.images.get(i);
            		Thumbnails thumbnails = img.getThumbnails();
					String path;
					if (thumbnails == null) {
						path = img.get_data();
					} else {
						path = thumbnails.get_data();
					}

					// 使用缩率图来加载
					setLoadImage(holder.imageItems.get(i), path,
							holder.layoutItems.get(i));
					
					int img_id = img.get_id();
					// Unboxes safely: an id that is not in the map reads as false.
					boolean flag = (mSelectMap.get(img_id) == null) ? false
							: mSelectMap.get(img_id);
            		holder.layoutItems.get(i).setSelected(flag);
            		// The click listener gets the Images through the cell's tag.
            		holder.layoutItems.get(i).setTag(img);
                    holder.layoutItems.get(i).setOnClickListener(clicker);
            	}
        	}
            break;
        }
        
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows have a non-empty title, while image rows leave it null, so any position past
        // the end also reads as ITEM.
        String title = mAlbumList!=null && mAlbumList.size()>position ? mAlbumList.get(position).title:null;
        return TextUtils.isEmpty(title)?ITEM:TITLE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void release() {
    }
    
    class ViewHolder {
        public TextView date;//日期
        public TextView week;//星期
        public TextView count;//相机照片数
        public List<RelativeLayout> layoutItems;
        public List<MyImageView> imageItems;
    }

	public Map<Integer, Boolean> getmSelectMap() {
		return mSelectMap;
	}

	public void setmSelectMap(Map<Integer, Boolean> mSelectMap) {
		this.mSelectMap = mSelectMap;
	}
	/**
	 * Built once in the constructor and reused for every cell load.
	 */
	DisplayImageOptions options;

	/**
	 * Decodes at 100x100. The cell is disabled while loading and enabled again when the load
	 * completes, fails or is cancelled.
	 */
	public void setLoadImage(ImageView img, String imgUrl, final View parent) {
		String uri = StringUtils.getUri(imgUrl);
		com.quavanor.mobile.fangpp.util.YunImageLoader.displayImage(uri, img, options,
				new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        parent.setClickable(false);
                        parent.setEnabled(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        parent.setClickable(true);
                        parent.setEnabled(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        parent.setClickable(true);
                        parent.setEnabled(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        parent.setClickable(true);
                        parent.setEnabled(true);
                    }
                }, 100, 100);

	}
}
