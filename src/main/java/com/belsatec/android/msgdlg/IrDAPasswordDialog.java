/*
 * Asks for a four-character numeric password in a modal dialog and hands the result to an
 * OnPasswordSetListener: the entered text on OK, or null on Cancel, BACK or HOME. show builds a
 * separate AlertDialog around a masked EditText and keeps it in mDlg. Only after showing the
 * dialog does it fetch the OK button and disable it; a text watcher then enables OK once the field
 * is full. dismiss hides the soft keyboard for the field before closing mDlg, so it needs show to
 * have run first.
 */
package com.belsatec.android.msgdlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belsatec.android.utility.ResourceUtility;

public class IrDAPasswordDialog extends AlertDialog {
	
	private static final String TAG 	= "IrDAPasswordDialog";
	private static final boolean DBG  	= true;
	private EditText    	mEditText = null;
	private AlertDialog 	mDlg 	  = null;
	private Context 		mContext  = null;
	private OnPasswordSetListener 	mCallBack = null;
	/**
	 * Set only after the dialog is shown, because the button is fetched from the created dialog;
	 * it is null before that.
	 */
	private Button	mbtnOK = null;
	
	public IrDAPasswordDialog(Context context, OnPasswordSetListener listener) {
		super(context);
		mContext = context;
		mCallBack = listener;
	}
	
	public void show(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getResources().getString(ResourceUtility.getStringId(getContext(), "irda_information_password_title")));
        builder.setMessage(context.getResources().getString(ResourceUtility.getStringId(getContext(), "irda_information_password_message")));
        builder.setIcon(android.R.drawable.ic_dialog_info);

        mEditText = new EditText(context);
        mEditText.requestFocus();
        mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        // Input is capped at four characters, so together with the check in afterTextChanged, OK
        // is enabled only at exactly four: 123 leaves it disabled, 1234 enables it, and deleting
        // one character disables it again.
        mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4) }); 
        mEditText.setHint(context.getResources().getString(ResourceUtility.getStringId(getContext(), "irda_information_password_message_empty")));
        
        mEditText.addTextChangedListener(new TextWatcher() {

    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    		}

    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    		}

    		public void afterTextChanged(Editable s) {

    			// OK is only enabled once four characters have been entered
    			boolean lblEnable = false;
    			
                if ((s.length() >= 4)) {
                	lblEnable = true;
                } 
                
                // The watcher can fire before show has fetched the button, and the null check
                // skips that case.
                if(mbtnOK != null)
                	mbtnOK.setEnabled(lblEnable);
    		}
    	});
        
        builder.setView(mEditText);
        
        builder.setPositiveButton(context.getResources().getString(ResourceUtility.getStringId(getContext(), "irda_information_password_ok")),
    		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(mCallBack!=null) {
                	mCallBack.onPasswordSet(mEditText.getText().toString());
            	}
            	
            	// This resolves to the enclosing class's dismiss, which also hides the keyboard.
            	dismiss();
            }
        });
        
        builder.setNegativeButton(context.getResources().getString(ResourceUtility.getStringId(getContext(), "irda_information_password_cancel")),
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(mCallBack!=null) {
            		// Null tells the listener that the user cancelled instead of entering a
            		// password.
            		mCallBack.onPasswordSet(null);
            	}
            	
            	dismiss();
            }
        });
        
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    	boolean lblRet = false;
		    	switch(keyCode) {
		    	
		    		// HOME is logged while DBG is on and is then handled exactly like BACK.
		    		case KeyEvent.KEYCODE_HOME:
		    			if (DBG) Log.v(TAG, "KEYCODE_HOME");
		    			// falls through to the back key handling
		    		case KeyEvent.KEYCODE_BACK:
		    			if(mCallBack!=null) {
		    				mCallBack.onPasswordSet(null);
		    			}
		    			lblRet = true;
		    			dismiss();
		    			break;
	
		    	}
				return lblRet; 
		    } 
		});

        mDlg = builder.create();

        // Requests the soft keyboard as soon as the window appears, so the user can type straight
        // away.
        mDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDlg.setCanceledOnTouchOutside(false);
        mDlg.show();
        
       	mbtnOK = mDlg.getButton(AlertDialog.BUTTON_POSITIVE); 
       	// Starts disabled because the field is empty; the text watcher enables it later.
       	mbtnOK.setEnabled(false);
	}

	@Override
	public void dismiss() {
		// Uses the context given to the constructor, not the one passed to show.
		InputMethodManager lIMManager = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
		if(lIMManager != null) {
			Log.v(TAG, "hideSoftInputFromWindow");
			lIMManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		
		mDlg.dismiss();
	}
}
