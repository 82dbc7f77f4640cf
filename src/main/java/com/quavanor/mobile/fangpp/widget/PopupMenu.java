/*
 * Shows camera menu items as a five-column grid in a full-screen popup and forwards the chosen
 * item to a listener. Each show builds a new popup, with the grid at the bottom raised by the
 * given height. Choosing an item, or a touch down reaching the panel, closes it. dismiss always
 * drops the popup, so the next show starts fresh.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quavanor.mobile.fangpp.adapter.CameraMenuAdapter;
import com.quavanor.mobile.fangpp.adapter.CameraMenuItem;

import java.util.List;

public class PopupMenu implements AdapterView.OnItemClickListener, View.OnTouchListener {

    private final Context mContext;
    private PopupWindow mPop;
    private List<CameraMenuItem> mCmds;
    private AdapterView.OnItemClickListener mItemClickListener;
    private boolean mFlag;

    public PopupMenu(Context context, List<CameraMenuItem> cmds) {
        mContext = context;
        mCmds = cmds;
    }

    private void initPop(List<CameraMenuItem> cmds, int height) {

        Context ctx = mContext;

        RelativeLayout panel = new RelativeLayout(ctx);
        panel.setOnTouchListener(this);

        GridView gv = new GridView(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The grid rests this many pixels above the panel's bottom edge.
        params.bottomMargin = height;
        gv.setLayoutParams(params);
        panel.addView(gv);

        CameraMenuAdapter adapter = new CameraMenuAdapter(ctx, cmds);
        gv.setNumColumns(5);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);

        mPop = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(false);
        // An empty drawable, so the full-screen panel draws nothing around the grid.
        mPop.setBackgroundDrawable(new BitmapDrawable());
    }

    public void show(View anchor, int height) {
        dismiss();
        initPop(mCmds, height);
        if (mPop != null) {
            mPop.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    public boolean isShowing() {
        return mPop != null && mPop.isShowing();
    }

    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    public boolean getFlag() {
        return mFlag;
    }

    public void dismiss() {
        if (isShowing()) {
            mPop.dismiss();
        }
        mPop = null;
    }

    /**
     * mCmds is the same list object passed to the constructor, so clearing it also empties the
     * caller's list.
     */
    public void recycle() {
        dismiss();
        if (mCmds != null) {
            mCmds.clear();
            mCmds = null;
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mItemClickListener != null) {
            // The external listener runs before the popup closes.
            mItemClickListener.onItemClick(parent, view, position, id);
        }
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // Only a touch down delivered to the panel closes the popup and is consumed; other actions
        // return false.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dismiss();
                result = true;
                break;
        }
        return result;
    }
}
