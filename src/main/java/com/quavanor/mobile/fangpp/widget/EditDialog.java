/*
 * Bottom-anchored, screen-wide dialog with one text field and cancel and OK buttons; OK hands the
 * field's text to an EditCallback, and cancel just closes. show(String) fills the field, focuses
 * it and raises the soft keyboard after a short delay. Every close path, including the back key,
 * goes through dismiss, which hides the keyboard first. The views are inflated in onCreate, which
 * runs on the first show.
 */
package com.quavanor.mobile.fangpp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavanor.mobile.fangpp.R;

import java.util.Timer;
import java.util.TimerTask;

public class EditDialog extends Dialog  
{
	EditText mEditText;
    EditCallback mCallback;
	int gravityViewId=0;
	Context context;
	
	public interface SublineCallback{
		public void postSubline(int grade);
	}
	
	Activity mActivity;
	
	public EditDialog(Context context, EditCallback callback) {
		super(context,R.style.BaseDialog);
		this.context=context;
        mCallback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		View view = View.inflate(this.context, 
				R.layout.edit_popup, null);  
        setContentView(view);  
        getWindow().setGravity(Gravity.BOTTOM);
        // A touch outside does not close the dialog; only the buttons and the back key do.
        setCanceledOnTouchOutside(false);
        
        initDialogViews();
        
        final Window win = getWindow();    
        final WindowManager m = win.getWindowManager();    
        final DisplayMetrics dm = new DisplayMetrics();    
        m.getDefaultDisplay().getMetrics(dm);    
        final android.view.WindowManager.LayoutParams p = getWindow().getAttributes();    
        // Sets the window width to the display width in pixels so the dialog spans the screen.
        p.width = dm.widthPixels;       // set width to screen width
        win.setAttributes(p);    		
	}

    public void setEditCallback(EditCallback callback)
    {
        mCallback = callback;
    }

	protected void initDialogViews()
	{
		mEditText = (EditText)findViewById(R.id.w_edit);
		
		View cancel=findViewById(R.id.w_edit_cancel);
		View ok=findViewById(R.id.w_edit_ok);
		
		cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
		ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null callback is allowed; OK then only closes the dialog.
                if (mCallback != null) mCallback.editCallback(mEditText.getText().toString());
                dismiss();
            }
        });
	}

	@Override
	public void dismiss() {
		// Hides the keyboard first, so OK, cancel and back all leave it hidden.
		hideSoftKey();
		super.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
	}

	public void show(String content)
	{
		// super.show() runs onCreate on first use, which is where mEditText is found; the text
		// calls below depend on this order.
		super.show();
		if (content != null) {
            mEditText.setText(content);
            // Puts the cursor at the end of the given text.
            mEditText.setSelection(content.length());
        }
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);  
        mEditText.requestFocus();
        // The keyboard request runs once on the Timer's own thread after 100 ms, and cancelling
        // the timer inside the task lets that thread end.
        final Timer timer = new Timer();  
        timer.schedule(new TimerTask()  
        {  
            @Override  
            public void run()   
            {  
            	showSoftInfo();
            	timer.cancel();
            }  
        },100);
	}
	
	//隐藏软键盘
    public void hideSoftKey() 
    {
    	InputMethodManager imm = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
	
    //显示软键盘
    public void showSoftInfo()
    {
    	InputMethodManager imm = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

	public interface EditCallback
	{
		public void editCallback(String content);
	}
}
