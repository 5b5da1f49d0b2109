/*
 * Handles the files a receive has produced, then closes itself. onCreate reads either one URI or a
 * list of URIs from EXTRA_STREAM, depending on the action, and passes each to
 * resultAnalysisProcess. That method asks the media scanner to register the file, then picks a
 * handler by file suffix. vCards open in a viewer; message, calendar and bookmark files go to the
 * parse activity with a type extra; vNotes and other files go through sendViewIntent with a MIME
 * type. The activity finishes at the end of onCreate and again in onPause, so it does not linger
 * once another screen covers it.
 */
package com.belsatec.android.irdasample.server;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belsatec.android.irdasample.IrDASampleIntent;

import java.net.URLEncoder;
import java.util.ArrayList;

public class IrDASampleServerAnalysisActivity extends Activity {
	private static final String TAG = "IrDASampleServerAnalysysActivity";

	private static final boolean DBG = false;

	private static final boolean VIEWINTENT = true;
	
	protected static final int TYPE_ADDRESS			= 1;
	protected static final int TYPE_CALENDAR		= 2;
	protected static final int TYPE_BOOKMARK		= 3;
	protected static final int TYPE_EMAIL			= 4;

	private String mRecvPath;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent  intent;
        String  action;
        Uri     VnoteUri;
        Uri     recvpath;

        intent = getIntent(); 
        action = intent.getAction(); 
        // Default receive path, replaced by the RECV_PATH extra whenever either analysis action
        // arrives.
        mRecvPath = "/data/data/"+this.getPackageName()+"/files/recv";

	    if( IrDASampleIntent.ACTION_RECV_ANALYSIS.equals( action ) ) {
			
            VnoteUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	        recvpath = intent.getParcelableExtra(IrDASampleIntent.RECV_PATH);
	        mRecvPath = recvpath.getPath();

            resultAnalysisProcess(VnoteUri);
	
	    } else if( IrDASampleIntent.ACTION_RECVMULTIPLE_ANALYSIS.equals( action ) ) {
		
            ArrayList<Uri> ArrayVnoteUri = new ArrayList<Uri>();
            ArrayVnoteUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	        recvpath = intent.getParcelableExtra(IrDASampleIntent.RECV_PATH);
	        mRecvPath = recvpath.getPath();
    
            // A missing URI list means nothing is processed.
            if(ArrayVnoteUri != null){
                for( int nArrayIdx = 0; nArrayIdx < ArrayVnoteUri.size(); nArrayIdx++){
                        VnoteUri =  ArrayVnoteUri.get(nArrayIdx);
                    
                    resultAnalysisProcess(VnoteUri);
                }
            }
	    }
	    // Finishes whatever the action was, unknown ones included, after every handler has been
	    // started.
	    finish();
	}

    @Override
    public void onStart() {
      super.onStart();
    }
  
    @Override
    public void onResume() {
      super.onResume();
    }
  
    @Override
    public void onPause() {
      super.onPause();
  
      // Finishing here as well means the activity ends as soon as a launched viewer or parser
      // covers it.
      finish();
    }
  
    @Override
    public void onStop() {
      super.onStop();
    }
  
    @Override
    public void onDestroy() {
      super.onDestroy();
    }
    
	private void resultAnalysisProcess(Uri data){
        String      mimetype = null;
		String toastmessage = null;
		
		if( data != null ) {
			//MediaScannerServiceへメディアの登録を依頼する                 
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);    
		    this.sendBroadcast(intent);

			String lastsegment = data.getLastPathSegment();
			// Suffixes match only in all lower case or all upper case, so a file named "note.Vcf"
			// falls through to the generic branch.
			if( lastsegment.endsWith(".vcf") || lastsegment.endsWith(".VCF") ){ // vcard
				// vCards bypass sendViewIntent and are opened directly; if no viewer exists, the
				// exception is swallowed without any message.
				Intent view = new Intent(android.content.Intent.ACTION_VIEW);   
	            String strvcf = "file://" + data.getPath();
	            view.setDataAndType(Uri.parse(strvcf),"text/x-vcard");
				try {
					startActivity(view);
				} catch (ActivityNotFoundException e) {
				}
			} else if( lastsegment.endsWith(".vmg") || lastsegment.endsWith(".VMG") ){ // email
                intent = new Intent( this, IrDASampleServerParseActivity.class );
                intent.setData(Uri.parse( data.getPath() ));
				intent.putExtra(IrDASampleIntent.SEL_TYPE, IrDASampleIntent.TYPE_EMAIL);

				startActivity(intent);
			} else if( lastsegment.endsWith(".vcs") || lastsegment.endsWith(".VCS") ){ // calendar
                intent = new Intent( this, IrDASampleServerParseActivity.class );
                intent.setData(Uri.parse( data.getPath() ));

				intent.putExtra(IrDASampleIntent.SEL_TYPE, IrDASampleIntent.TYPE_CALENDAR);
				startActivity(intent);
			} else if( lastsegment.endsWith(".vbm") || lastsegment.endsWith(".VBM") 
				     ||lastsegment.endsWith(".url") || lastsegment.endsWith(".URL")){ // bookmark
                intent = new Intent( this, IrDASampleServerParseActivity.class );
                intent.setData(Uri.parse( data.getPath() ));

				intent.putExtra(IrDASampleIntent.SEL_TYPE, IrDASampleIntent.TYPE_BOOKMARK);
				startActivity(intent);
			} else if( lastsegment.endsWith(".vnt") || lastsegment.endsWith(".VNT") ){ // vnote
	            mimetype = "text/x-vnote";
				// The empty message passes the non-null check below, while its zero length stops
				// sendViewIntent from showing a toast.
				toastmessage = new String("");
			} else {																		// その他ファイル対応
				// The extension is lower-cased before the MimeTypeMap lookup, so a file ending in
				// ".PDF" is looked up as "pdf". An unknown extension leaves mimetype null, and
				// then only the toast below appears.
				String extension = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(data.toString()));
				if (extension != null) {
					extension = extension.toLowerCase();
					mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				}
				toastmessage = new String("");

				Toast.makeText(this, "recved file " + data.getLastPathSegment() + ", and registered on the SD card", Toast.LENGTH_LONG).show();
			}

			// Only the vNote and generic branches set both values; the vCard, message, calendar
			// and bookmark branches have already started their handler.
			if (mimetype != null && toastmessage != null) {
				sendViewIntent(data.toString(), mimetype, toastmessage);
			}
		}
	}

	//カスタムViewIntent実行システム
    private void sendViewIntent( String path, String mimetype, String toastmessage) {
		// uri取得
          Uri uripath = Uri.parse(path);
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType( uripath, mimetype );
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try {                               
              startActivity(intent);
              // The toast shows only when a viewer was found and the message is non-empty; when no
              // handler exists, the error toast appears instead.
              if (toastmessage.length() > 0) {
            	  Toast.makeText(this, toastmessage, Toast.LENGTH_LONG).show();
              }
          } catch (android.content.ActivityNotFoundException e) {
              // no activity for handling ACTION_VIEW intent
			  Toast.makeText(this, "no activity for handling ACTION_VIEW intent", Toast.LENGTH_LONG).show();
          }
    }
}
