/*
 * Shows a modal information dialog with one button, built fresh by an AlertDialog.Builder on each
 * show call instead of through this AlertDialog instance. The two show overloads take the message
 * as a string resource id or as text, fetch the title and button label by resource name, and
 * report every close through the listener's onCancel. The built dialog is kept in mDlg so that
 * dismiss can close it, which means show must run before dismiss.
 */
package com.belsatec.android.msgdlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.belsatec.android.utility.ResourceUtility;

public class IrDAMessageDialog extends AlertDialog {
	
	protected OnConfirmListener  mConfirmListener = null;
	/**
	 * Holds the dialog that is actually displayed; it is null until the first show and is replaced
	 * on each later show.
	 */
	private AlertDialog 		 mDlg = null;
	
	public IrDAMessageDialog(Context context, OnConfirmListener aConfirmListener) {
		super(context);
		mConfirmListener = aConfirmListener;
	}
	
	public void show(Context context, int dwStringId) {
		AlertDialog.Builder lDlg = new AlertDialog.Builder(context);
		
		lDlg.setMessage(dwStringId);
		lDlg.setTitle(context.getResources().getString(ResourceUtility.getStringId(getContext(), "irda_information")));
		lDlg.setIcon(android.R.drawable.ic_dialog_info);
	
		lDlg.setNegativeButton(context.getResources().getString(ResourceUtility.getStringId(this.getContext(), "irda_ok")),
			new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.cancel();
        		mConfirmListener.onCancel();
	        }
	    });
		
		lDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
		       boolean lblRet = false;
		       switch(keyCode){
		       	
		       // HOME and BACK both cancel the dialog and report onCancel, and returning true
		       // consumes the key; any other key returns false, so normal handling applies.
		       case KeyEvent.KEYCODE_HOME:
		       case KeyEvent.KEYCODE_BACK:
		       	dialog.cancel();
	    		mConfirmListener.onCancel();
		       	lblRet = true;
		      	break;
				
		       default:
		       }
		       
		       return lblRet;
		    } 
		});

		mDlg = lDlg.create();
		// Touching outside cannot close the dialog, so only the button or a handled key ends it.
		mDlg.setCanceledOnTouchOutside(false);
		mDlg.show();
	}
	
	public void show(Context context, CharSequence psMessage) {
		AlertDialog.Builder lDlg = new AlertDialog.Builder(context);
		
		lDlg.setMessage(psMessage);
		lDlg.setTitle(context.getResources().getString(ResourceUtility.getStringId(getContext(), "irda_information")));
		lDlg.setIcon(android.R.drawable.ic_dialog_info);
	
		lDlg.setNegativeButton(context.getResources().getString(ResourceUtility.getStringId(this.getContext(), "irda_ok")),
			new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.cancel();
        		mConfirmListener.onCancel();
        		
	        }
	    });
		lDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
		       boolean lblRet = false;
		       switch(keyCode){
		       // Unlike the resource-id overload, only BACK is handled here; HOME falls through to
		       // the default case and is not consumed.
		       case KeyEvent.KEYCODE_BACK:
		       	dialog.cancel();
	    		mConfirmListener.onCancel();
		       	lblRet = true;
		      	break;
		       default:
		       }
		    return lblRet;
		    } 
		});

		mDlg = lDlg.create();
		mDlg.setCanceledOnTouchOutside(false);
		mDlg.show();
	}
	
	@Override
	public void dismiss() {
		mDlg.dismiss();
	}
}
