/*
 * Supplies a grid of 18 overlay thumbnails: a "no subline" entry followed by living room, bedroom,
 * kitchen, bathroom and balcony images. Each cell is a CheckableLayout whose view id equals its
 * position. setChecked uses that id as the index into mThumbIds, drawing a highlight image over
 * the thumbnail while the cell is checked.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;

public class SublineAdapter extends BaseAdapter {
    private Context mContext;

    private int mIndex = 0;

    private int mTouchPosition = 0;

    private float alpha = 0.7f;

    /**
     * Index 0 is the no-overlay choice. getView and setChecked use positions and view ids as
     * direct indexes into this array, so its order fixes what each cell shows.
     */
    private Integer[] mThumbIds = {
            R.drawable.no_subline,

            R.drawable.livingroom_1, R.drawable.livingroom_2,
            R.drawable.livingroom_3, R.drawable.livingroom_4,
            R.drawable.livingroom_5,

            R.drawable.bedroom_1, R.drawable.bedroom_2, R.drawable.bedroom_3,
            R.drawable.bedroom_4,

            R.drawable.kitchen_1, R.drawable.kitchen_2, R.drawable.kitchen_3,
            R.drawable.kitchen_4,

            R.drawable.bathroom_1, R.drawable.bathroom_2, R.drawable.bathroom_3,
            R.drawable.balcony

    };

    public SublineAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    /**
     * The item is simply the boxed position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        YLog.i(this, "position=" + position + "," + convertView);

        ImageView i = null;
        CheckableLayout l = null;

        // A recycled view is reused only when its id matches this position, because setChecked
        // reads the id as the thumbnail index. Otherwise a new layout is built, holding one
        // FIT_CENTER ImageView child at index 0.
        if (convertView == null || convertView.getId() != position) {
            i = new ImageView(mContext);

            i.setScaleType(ImageView.ScaleType.FIT_CENTER);

            l = new CheckableLayout(mContext);

            l.setId(position);

            l.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

            l.addView(i);
        } else {
            l = (CheckableLayout) convertView;

            i = (ImageView) l.getChildAt(0);

        }

        i.setImageResource(mThumbIds[position]);

        return l;
    }

    /**
     * Implementing Checkable lets a list with a choice mode drive the highlight through
     * setChecked.
     */
    public class CheckableLayout extends FrameLayout implements Checkable {
        private boolean mChecked;

        public CheckableLayout(Context context) {
            super(context);
        }

        @Override
        public void setChecked(final boolean checked) {
            YLog.i(this, "setChecked=" + checked + getId());

            mChecked = checked;

            // mIndex is an adapter-wide field, so it holds the id of whichever cell last changed
            // its check state.
            mIndex = getId();
            final ImageView check = (ImageView) getChildAt(0);
            // When checked, the highlight is drawn as the image with the thumbnail moved behind it
            // as the background. When unchecked, the thumbnail is drawn as the image again.
            if (mChecked) {
                check.setImageResource(R.drawable.bg_blue_on);

                check.setBackgroundResource(mThumbIds[mIndex]);
            } else {
                check.setImageResource(mThumbIds[mIndex]);
            }
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            YLog.i(this, "toggle=" + mChecked + getId());

            setChecked(!mChecked);
        }
    }
}
