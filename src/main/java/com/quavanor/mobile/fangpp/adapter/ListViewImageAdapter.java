/*
 * Lists images grouped under keys, one row per key, with each row holding a grid of that key's
 * images. timeMap gives the row order and imageInfoMap the images for each key, and both setters
 * copy the given collections into the adapter's own. getView splits each key at '#' into date and
 * weekday texts and shows the image count. It then binds a fresh GridAdapter that shares one
 * selection map and click listener across all rows.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.mobile.fangpp.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewImageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private Map<String, List<Images>> imageInfoMap;
    private List<String> timeMap;
    private View.OnClickListener clicker;
    /**
     * One map handed to every GridAdapter created in getView, so selection state is shared by all
     * rows' grids.
     */
    private Map<Integer, Boolean> mSelectMap = new HashMap<>();

    public ListViewImageAdapter(Context context, List<String> timeMap, Map<String, List<Images>> imageInfoMap) {
        this.context = context;
        setTimeMap(timeMap);
        setMapData(imageInfoMap);
        layoutInflater = LayoutInflater.from(context);
    }

    public ListViewImageAdapter(Context context, List<String> timeMap, Map<String, List<Images>> imageInfoMap, View.OnClickListener clicker) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        setTimeMap(timeMap);
        setMapData(imageInfoMap);
        this.clicker = clicker;
    }

    /**
     * Copies into an adapter-owned map, so later changes to the caller's map do not show here; a
     * null argument throws from putAll. No refresh is triggered, so callers follow with
     * notifyDataSetChanged.
     */
    public void setMapData(Map<String, List<Images>> imageInfoMap) {
        if (this.imageInfoMap == null) {
            this.imageInfoMap = new HashMap<>();
        }
        this.imageInfoMap.clear();
        this.imageInfoMap.putAll(imageInfoMap);
    }

    @Override
    public int getCount() {

        // The row count comes from the map while rows are looked up through timeMap, so timeMap
        // must list exactly the map's keys for getItem and getView to find images.
        return imageInfoMap.size();
    }

    @Override
    public Object getItem(int position) {
        return imageInfoMap.get(timeMap.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.lv_item, null);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.week = (TextView) convertView.findViewById(R.id.week);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.gv = (MyGridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Keys must contain '#': a key "A#B" shows "A" as the date and "B" as the week, while a
        // key without '#' yields a one-element array and titles[1] throws.
        String[] titles = timeMap.get(position).split("#");
        holder.date.setText(titles[0]);
        holder.week.setText(titles[1]);
        List<Images> images = imageInfoMap.get(timeMap.get(position));
        int count = images.size();
        // Pads counts below ten to two digits: 7 shows "07", and 12 shows "12".
        holder.count.setText((count < 10 ? "0" + count : count) + "");
        YLog.i(this, "runCount=" + runCount++ + ",,position=" + position + ",,imageSize=" + count);
        // A new GridAdapter is built on every bind, so a recycled row always shows the images of
        // the key it is now bound to.
        final GridAdapter gridAdapter = new GridAdapter(context, images, mSelectMap, clicker);
        holder.gv.setAdapter(gridAdapter);
        holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                System.out.println(pos);
            }
        });
        return convertView;
    }

    /**
     * Counts getView calls; only the log line above uses it.
     */
    int runCount = 0;

    public final class ViewHolder {
        public TextView date;
        public TextView week;
        public TextView count;
        public MyGridView gv;
    }

    public Map<Integer, Boolean> getmSelectMap() {
        return mSelectMap;
    }

    /**
     * Grids bound after this call use the new map, while rows already on screen keep the old one
     * until they are bound again.
     */
    public void setmSelectMap(Map<Integer, Boolean> mSelectMap) {
        this.mSelectMap = mSelectMap;
    }

    /**
     * Follows the same copy-in rule as setMapData: a null list throws from addAll, and no refresh
     * is triggered.
     */
    public void setTimeMap(List<String> timeMap) {
        if (this.timeMap == null) {
            this.timeMap = new ArrayList<>();
        }
        this.timeMap.clear();
        this.timeMap.addAll(timeMap);
    }
}
