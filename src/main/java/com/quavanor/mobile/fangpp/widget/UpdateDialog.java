/*
 * A confirmation dialog for an app update, built from an UpdateRO. The description becomes the
 * message, the force flag decides the flag passed to ConfirmDialog, and the version name fills
 * tvVersion in update_dialog.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.manager.gray.UpdateRO;

public class UpdateDialog extends ConfirmDialog {

    private UpdateRO updateRO;

    public UpdateDialog(Context context, UpdateRO updateRO, View.OnClickListener btnOkListener,
        View.OnClickListener btnCancelListener) {
        // A forced update passes false for the flag after the message; "取消" and "更新" are the two
        // button labels.
        super(context, updateRO.getDesc(), !updateRO.isForce(), "取消", "更新", btnOkListener, btnCancelListener);
        this.updateRO = updateRO;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_dialog;
    }

    private void initVersionArea() {
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText(updateRO.getName());
    }

    @Override
    protected void initViews() {
        // The parent's views are set up first, and the version text is filled in after them.
        super.initViews();
        initVersionArea();
    }
}
