package com.belsatec.android.irdasample.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.belsatec.android.io.vContent.IrDAVContentBuilder;
import com.belsatec.android.irdasample.IrDASampleCommon;
import com.belsatec.android.irdasample.IrDASampleConfig;
import com.belsatec.android.irdasample.IrDASampleIntent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 共有コンテントの情報に対して解析を行うActivityです。
 *
 */
public class IrDASampleClientSendAnalysisActivity extends Activity {
	/** デバッグフラグ */
	private static final boolean		DBG = false;
	/** タグ */
	private static final String			TAG = "IrDASampleClientSendAnalysysActivity";
	
	@Override
	public void onCreate(final Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		//Intent情報を取得
		final Intent intent = getIntent();

		//アクションを取得
		final String action = intent.getAction();
		//アクションチェック
		if(action != null){
			// Copied vCards and shared text are written under the app's folder on external storage,
			// since the send screen refuses files from the package data folder on intent starts. The
			// folder is created first because pb.vcf is written into it below.
			String lstrTmpFilePath = android.os.Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/tmp/";
			File lobjDir = new File(lstrTmpFilePath); //transfered temporaly files are here
			if (!lobjDir.exists()){ // we need create this directory if it's not exists.
				lobjDir.mkdirs();
			}
			
			//共有アクション
			Uri uri_send = null;
			/*
			 * パラメータIntentよりMIMEタイプ、DataStream、共有タイプ等を解析
			 * MimeType
			 * -動画:video/〜	画像:image/〜	-テキスト:text/〜(x-vCard含む)
			 * DataStream(URI:表記)
			 * -content://〜	file://〜
			 * DataStream(String:表記)
			 * -android.intent.extra.TEXT
			 */
			String type = null;
			int vnoteEncode;		//vNoteのエンコード形式
			int mAuth_Connect;
			if(action.equals(Intent.ACTION_SEND)){
				//共有ファイルのタイプ取得
				type = intent.getType();
				Uri mChkUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				CharSequence contents = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
				// パラメータ解析
				mAuth_Connect = intent.getIntExtra(IrDASampleIntent.AUTH_CONNECT,IrDASampleConfig.DEFAULT_INTENT_AUTH_OP);	// 1：非認証コネクション
				vnoteEncode = intent.getIntExtra(IrDASampleIntent.VNOTE_ENCODE,IrDASampleConfig.DEFAULT_INTENT_VNOTE_ENCODEOP);		// Stream共有の場合におけるvNoteエンコード形式フラグ
				
				if(mChkUri != null && type != null){
					boolean bvcffile = false;
					if("text/x-vcard".equals(intent.getType())){
		    			//vCardファイル着の場合は
				        //LookUp形式のUriの場合、vCard形式のUriに変更する
				        ContentResolver resolver = this.getContentResolver();
				        
				        // A vCard URI is used as given. A lookup URI is turned into a vCard URI
				        // through its lookup key. Any other URI is treated as a vCard file.
				        if(!mChkUri.toString().startsWith(ContactsContract.Contacts.CONTENT_VCARD_URI.toString()))
				        {
				        	if(mChkUri.toString().startsWith(ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString()))
				        	{
				        		// LOOKUP_KEY is first in the projection, so column 0 read below is
				        		// the lookup key. A null cursor or an empty result clears the URI,
				        		// and nothing is sent.
				        		Cursor cursor = resolver.query(mChkUri, new String[] {ContactsContract.Contacts.LOOKUP_KEY,
                                        																ContactsContract.Contacts._ID},
																			    										null, null, null);
								if (cursor != null)
								{
									if (cursor.moveToFirst())
									{
										String name = cursor.getString(0);
										//vCardのURIを取得
										mChkUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, name);
									}
									else
									{
										//レコードが空
										mChkUri = null;
									}
									cursor.close();
								}
								else
								{
									mChkUri = null;
								}
				        	}
				        	else
				        	{
				        		//File型のVcardの場合は変更しない。
				        		bvcffile = true;
				        	}
				        }
				        
				        // A vCard file is passed on unchanged, without copying.
				        if(bvcffile){
				        	uri_send = mChkUri;
				        }
				        else if(mChkUri != null){
				        	//vCardを一時ファイルへコピーする
				        	String filename = IrDASampleConfig.DEFAULT_FINENAME_VCARD;
				        	InputStream inputStream = null;
				        	try{
				        		inputStream = resolver.openInputStream(mChkUri);
				        	}
				        	catch(FileNotFoundException e){
				        		e.printStackTrace();
				        	}
				        	if(inputStream != null)
				        	{
					        	try
					        	{						
					        		// Read to the end: available() and one read may cover only part
					        		// of the stream. Each copy overwrites the previous pb.vcf.
					        		int iallsize;
					        		byte[] data = new byte[4096];
					        		
					        	    FileOutputStream outStream = new FileOutputStream(lstrTmpFilePath + filename);
					        	    while ((iallsize = inputStream.read(data)) != -1)
					        	    	outStream.write(data, 0, iallsize);
					        	    outStream.close();
					        	    inputStream.close();
					        	    String lstrtest = new String(data);
					        	}
					        	catch (IOException e)
					        	{
					        		e.printStackTrace();
					        	}
				        	}
				        	uri_send = Uri.parse("file://" + lstrTmpFilePath + filename);
				        }
					}
					else if(type.startsWith("image/")){
						uri_send = Uri.parse(mChkUri.toString());
						String lstrPath = "content".equals(mChkUri.getScheme()) ? getRealPathFromURI(mChkUri) : null;
						if(lstrPath != null)
							uri_send = Uri.parse("file://" + lstrPath);	// 実パスからfile URIを作成。
						// Images always go out with encoding 2, whatever the caller passed.
						vnoteEncode = IrDASampleIntent.VNOTE_ENCODE_OP_ENCODE_DOCOMO;
					}
					else{
						uri_send = Uri.parse(mChkUri.toString());
					}
				}
				else if(contents != null && type != null){
					/*
					 * テキストを共有
					 */
					//テキストコンテント解析
					//テキスト取り出し
					String ext_text = intent.getStringExtra(Intent.EXTRA_TEXT);

					IrDASampleCommon.logShow(Log.VERBOSE, TAG, "ext_text="+ext_text);
					
					//タイトルを取得
					String ext_title = intent.getStringExtra(Intent.EXTRA_TITLE);
					IrDASampleCommon.logShow(Log.VERBOSE, TAG, "ext_title="+ext_title);
					String ext_subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
					IrDASampleCommon.logShow(Log.VERBOSE, TAG, "ext_subject="+ext_subject);
					
					// The HTML name is fixed, so each share overwrites the last one.
					IrDASampleCommon.logShow(Log.VERBOSE, TAG, "tmpFilePath="+lstrTmpFilePath);
		        	File mTmpFile = new File(lstrTmpFilePath, IrDASampleConfig.DEFAULT_FILENAME_VCONTENT);
					
					IrDAVContentBuilder mBuilder = new IrDAVContentBuilder();
		        	// A return of 0 means the builder wrote the file. On any other result the file
		        	// is removed so a partial one is not sent later.
		        	if (0 == mBuilder.creatFileForSharedContent(this, mTmpFile, ext_title, ext_text))
		        	{
						uri_send = Uri.parse("file://"+lstrTmpFilePath + IrDASampleConfig.DEFAULT_FILENAME_VCONTENT);
		        	} else {
		    			if(mTmpFile != null) {
		    				if(mTmpFile.exists()) {
		    					boolean lblDel = mTmpFile.delete();
		    					IrDASampleCommon.logShow(Log.VERBOSE,TAG,"Delete tmp file: " + mTmpFile.getAbsolutePath() + ", \nResult: " + lblDel);
							}
						}
		        		
					}
				}
				
				// If no URI could be resolved, no send screen starts; this activity still finishes
				// below.
				if(uri_send != null) {
					Intent intent_send = new Intent(this, IrDASampleClientSendActivity.class);
                    intent_send.setAction(IrDASampleIntent.ACTION_SEND);
                    intent_send.putExtra(Intent.EXTRA_STREAM,uri_send);
                    intent_send.putExtra(IrDASampleIntent.VNOTE_ENCODE,vnoteEncode);
                    intent_send.putExtra(IrDASampleIntent.AUTH_CONNECT,mAuth_Connect);	// 共有先で認証接続のバージョンを使用する場合、FLAGをON。
					// The send screen starts in its own task. Nothing is returned here, because
					// this activity finishes at once.
					intent_send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent_send.setType(type);
			        try{
			            startActivity(intent_send);
			        } catch(ActivityNotFoundException ex){
					}
				}			
			} else if(action.equals(Intent.ACTION_SEND_MULTIPLE)){
				ArrayList<Uri> uris_send_resolved = new ArrayList<Uri>(); 
				ArrayList<Uri> uris_send = new ArrayList<Uri>();
				type = intent.getType();
				uris_send = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				mAuth_Connect = intent.getIntExtra(IrDASampleIntent.AUTH_CONNECT,IrDASampleIntent.AUTH_CONNECT_OP_NOAUTH);	// 共有先で認証接続のバージョンを使用する場合、FLAGをON。

				if(type != null && uris_send != null) {
					
					Intent intent_send = new Intent(this, IrDASampleClientSendActivity.class);			
                    intent_send.setAction(IrDASampleIntent.ACTION_SENDMULTIPLE);
                    intent_send.setType(type);
					// Image URIs with a MediaStore path are replaced by file URIs built from it; other
					// image URIs go as they are. Other types pass their URIs unchanged and carry no
					// AUTH_CONNECT or VNOTEENCODE extra.
					if(type.startsWith("image/")){
						for(int nArrayIdx = 0; nArrayIdx < uris_send.size(); nArrayIdx++) {
							String lstrPath = getRealPathFromURI(uris_send.get(nArrayIdx));
							uris_send_resolved.add(lstrPath != null ? Uri.parse("file://"+	lstrPath) : uris_send.get(nArrayIdx));	// 実パスからfile URIを作成。
						}
						vnoteEncode = IrDASampleIntent.VNOTE_ENCODE_OP_ENCODE_DOCOMO;
						intent_send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris_send_resolved);
						intent_send.putExtra(IrDASampleIntent.AUTH_CONNECT,mAuth_Connect);	// 共有先へ、認証接続モードをPass
						intent_send.putExtra(IrDASampleIntent.VNOTE_ENCODE, vnoteEncode);
					}
					else{
						intent_send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris_send);
					}
			        try{
			            startActivity(intent_send);
			        } 
			        catch(ActivityNotFoundException ex){
					}
				}
			}
		}
		// Analyzing end and finish self.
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
		// This activity has no screen of its own. Finishing on pause keeps it from resuming after
		// the send screen opens.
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

	/**
	 * Returns the MediaStore DATA path of the first row, or null for a URI without one (a file
	 * URI, another app's provider). managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };

	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = (cursor == null) ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    if (column_index < 0 || !cursor.moveToFirst())
	    	return null;
	    
	    return cursor.getString(column_index);
	}

}
