/*
 * Bottom-anchored, full-width popup built from a layout resource. Click handling is wired onto the
 * given button ids and onto a cancel button. Touches are caught on the root view: lifting a finger
 * above the pop_layout child dismisses the popup, so the dimmed area acts as a close target.
 */
package com.quavanor.mobile.fangpp.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quavanor.mobile.fangpp.R;

public class PopupWin extends PopupWindow {

    private View popuView;

    public PopupWin(Activity context, int layoutId, int[] btns, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        popuView = inflater.inflate(layoutId, null);

        initPopuWindowConfig();

        // With no listener or no button ids the constructor stops here, so the cancel button is
        // not wired either.
        if (itemsOnClick == null || btns == null || btns.length == 0) return;
        for (int i = 0; i < btns.length; i++) {
            popuView.findViewById(btns[i]).setOnClickListener(itemsOnClick);
        }

        // The cancel button is looked up by the resource name btn_cancel in the app package.
        // Layouts without it get only the listed buttons.
        int cacelBtnId = context.getResources().getIdentifier("btn_cancel", "id", context.getPackageName());
        if (cacelBtnId > 0) {
            Button cacelBtn = (Button) popuView.findViewById(cacelBtnId);
            if (cacelBtn != null) {
                cacelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupWin.this.dismiss();
                    }
                });
            }
        }
    }

    public void initPopuWindowConfig() {
        this.setContentView(popuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottomWX);
        // Semi-transparent black backdrop.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        popuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = popuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
                    PopupWin.this.dismiss();
                }
                // Returning true consumes every touch on the root view, whether or not it
                // dismisses.
                return true;
            }
        });
    }

    public View getPopuView() {
        return popuView;
    }

    /**
     * mainLayoutId must name a view in the activity's current layout. It only serves as the anchor
     * for bottom-centre placement.
     */
    public void showPopWin(Activity ctx, int mainLayoutId) {
        this.showAtLocation((View) ctx.findViewById(mainLayoutId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
