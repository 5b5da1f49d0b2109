/*
 * Handles a received file's URI: it derives a MIME type from the file extension, then either asks
 * the media scanner to index the file and opens it in a viewer (intent without an action) or
 * forwards it to the vObject analysis action (ACTION_VIEW). It finishes immediately after
 * dispatching and shows nothing but its title.
 */
package com.belsatec.android.irdasample.server;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.belsatec.android.irdasample.IrDASampleConfig;
import com.belsatec.android.irdasample.IrDASampleIntent;
import com.belsatec.android.utility.ResourceUtility;

import java.net.URLEncoder;

public class IrDASampleServerRecvView extends Activity {
	private static final boolean DBG = false;
	private static final String TAG = "IrDASampleServerRecvView";

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_name")));

        Intent g_intent = getIntent();
		String action =  g_intent.getAction();
        Uri uri  = g_intent.getData();
        // Without a data URI there is nothing to handle, so the activity just closes.
        if( null == uri ) {
        	finish();
        } else {
        	String extension = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(uri.toString()));
        	extension = extension.toLowerCase();
        	String mime = null;
        	if (extension != null) {
        		// Stays null when MimeTypeMap knows no type for the extension.
        		mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
        	if (null == action) {
        		// Only intents with no action trigger a media-scanner broadcast for the file.
        		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        uri);
        		sendBroadcast(intent);
			}
	        if (null == action) {
	            // No viewer is launched when the MIME type is unknown.
	            if (mime != null) {
	                sendViewIntent(uri,mime);
	            }
	        }
	        else if(action.equals(Intent.ACTION_VIEW)) {
	        	sendVobjectParserIntent(uri,mime);
	        }
	        finish();
        }
	}

	/**
	 * Opens the file with whichever app handles its MIME type, in a new task; if no app does, the
	 * exception is ignored.
	 */
	private void sendViewIntent(Uri uri, String mimetype) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri,
        		mimetype);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
    /**
     * Send to VObjectParser
     * @param uri
     * @param mimetype
     */
    private void sendVobjectParserIntent(Uri uri , String mimetype) {
		Intent intent = new Intent();
        intent.setAction(IrDASampleIntent.ACTION_RECV_ANALYSIS);
        intent.setData(uri);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(IrDASampleIntent.RECV_PATH, Uri.parse("file://"+ IrDASampleConfig.FOLDER_NAME_SAVE));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
