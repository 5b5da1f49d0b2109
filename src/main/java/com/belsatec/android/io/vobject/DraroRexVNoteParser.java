package com.belsatec.android.io.vobject;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * VNOTEデータのパーサ。メール添付ファイルを取り出す時に使用する。<br>
 * <br>
 */
public class DraroRexVNoteParser extends DraroRexCommon {
	/** デバッグ用TAG。 */
	private static final String TAG = DraroRexVNoteParser.class.getSimpleName();
    /** デバッグ用フラグ。 */
    private static final boolean DBG = true;
    
	private StringBuilder mVbodyBuilder = null;
	private FileOutputStream mFileOutput = null;

	private boolean mVbody;
	private boolean mB64;
	private boolean mAbort = false;

	private BufferedReader mReader = null;

	private int mNestCount = 0;

	private String mSavePath = null;

	/**
	 * コンストラクタ。
	 */
	public DraroRexVNoteParser() {
		paramInit();
	}

	/**
	 * メンバ変数を初期化する。
	 */
	protected void paramInit() {
		// Also clears the inherited property map, so values from an earlier note do not carry
		// over.
		if (mVbodyBuilder != null) {
			mVbodyBuilder = null;
		}
		mHashMapProperty.clear();
		mVbodyBuilder = new StringBuilder();
		mVbody = false;
		mB64 = false;
		mAbort = false;
	}

	/**
	 * 入力ストリームを設定する。
	 * @param is 入力ストリーム。
	 * @throws IOException {@link InputStream} で例外が発生した場合。
	 */
	public void setInputStream(InputStream is) throws IOException {
		if (is == null ) {
			throw new NullPointerException("InputStream must not be null.");
		}
		// Shift_JIS matches the encoding the builder writes.
		InputStreamReader tmpReader = new InputStreamReader(is, "Shift_JIS");
		mReader = new BufferedReader(tmpReader);
	}
	
	/**
	 * ファイル保存パスを設定する。
	 * @param savePath 保存先ディレクトリのパス。
	 */
	public void setSavePath(String savePath) {
		mSavePath = savePath;
	}

	/**
	 * データパース。
	 * 
	 * {@link #setInputStream(InputStream)} で入力ストリームを設定してから、
	 * {@link #parse()} を呼んで解析させる流れ。
	 * @throws IOException {@link IOException} で例外が発生した場合。
	 */
	public void parse() throws IOException {
		if( mReader == null ){
			throw new NullPointerException("InputStream must not be null.");
		}
		parseOneVNote();
	}

	/**
	 * 一つの vNOTE 解析。
	 * @return 正常なら <code>true</code> 、異常なら <code>false</code> 。
	 * @throws IOException {@link IOException} で例外が発生した場合。
	 */
	public boolean parseOneVNote() throws IOException {
		boolean end = false;	// vNOTE 解析フラグ
		// The first non-blank line must be BEGIN:VNOTE, case-insensitive and trimmed. Otherwise
		// nothing more is read.
		if (readBeginVNote() == true) {
			mNestCount = 0;
			paramInit();
			parseParameters();
			end = true;
		}
		return end;
	}

	/**
	 * BEGIN 行を解析する。{@link #parseOneVNote()} ノード。<br>
	 * <br>
	 * @return エラーの場合は <code>false</code> 。
	 * @throws IOException {@link #getValidLine()} で例外が発生した場合。
	 */
	protected boolean readBeginVNote() throws IOException {
		boolean found = false;
		String line;

		// 空行を読み飛ばして最初の行を取得する
		line = getValidLine();
		if (line != null) {
			String[] strArray = line.split(":", 2);
			if (strArray.length == 2) {
				if ((strArray[0].trim().equalsIgnoreCase("BEGIN") == true) 
						&& (strArray[1].trim().equalsIgnoreCase("VNOTE") == true)) {
					mNestCount++;
					paramInit();
					found = true;
				}
			}
		}

		return found;
	}

	/**
	 * パラメータ解析。<br>
	 * <br>
	 * {@link #parseParameter()} でパラメータを取得してくるのを繰り返す。
	 * 1つのパラメータの読み込みが終っても、再度繰り返されるため、
	 * スタックを使い果たす事はない。<br>
	 * @return 正常なら <code>true</code> 、異常なら <code>false</code> 。
	 * @throws IOException 入出力エラー。
	 */
	protected boolean parseParameters() throws IOException {
		// parseParameter returns true only on END:VNOTE, at end of input or after an abort. An
		// IOException ends the parse and goes to the caller.
		boolean end = false;
		do {
			try {
				end = parseParameter();
			} catch (IOException e) {
				throw e;
			}
		} while (end == false); // 終了が返答されるまで繰り返す！！！

		return end;
	}

	/**
	 * パラメータ解析。パラメータ1個。
	 * 各行を読み取り、データを登録する。
	 * @return 正常なら <code>true</code> 、異常なら <code>false</code> 。
	 * @throws IOException 入出力エラー。
	 */
	protected boolean parseParameter() throws IOException {
		boolean end = false;	// vNOTE が終了した場合は true フラグ
		// mAbort is set when a temp-file write fails. The note is then ended without decoding.
		if ( mAbort ) {
			// 異常終了要求が来た
			end = true;
			bodyStopSaveTmp();
		} else if ( mVbody ) {
            // CR/LFの次の行にVBodyコンテンツを取り込む
            String line = mReader.readLine();
            if( line.trim().length() == 0 ) {
                // VBody終了
                bodyStopSaveTmp();
                mB64 = false;
                mVbody = false;
            } else {
                // VBody継続
                bodyStartSaveTmpAddData( line.getBytes() );
            }
            if( line == null ){
            	throw new NullPointerException("line is null.");
            }
			} else {
			String line = null;
			String[] array = null;
			String propertyName = null;
			String propertyData = null;
			line = getValidLine();
			if (line == null) {
				// データの終端
				return true;
			}
			// デバッグコード　★★★★★START★★★★★
			Log.v(TAG,"line="+line);
			// デバッグコード　★★★★★END★★★★★
			array = line.split(":", 2);
			if(array.length >= 2 ){
				// Names compare case-insensitively. Lines without a colon are ignored.
				propertyName = array[0].toUpperCase();
				propertyData = array[1];

				// デバッグコード　★★★★★START★★★★★
				Log.v(TAG,"propertyName="+propertyName);
				Log.v(TAG,"propertyData="+propertyData);
				Log.v(TAG,"array.length="+array.length);
				// デバッグコード　★★★★★END★★★★★
				if(!propertyName.equals("VERSION")){
					if (propertyName.equals("X-DOCOMO-TYPE")) {
						// TYPE
						mHashMapProperty.put("X-DOCOMO-TYPE", propertyData);
					} else if (propertyName.equals("X-DOCOMO-SIZE")) {
						// SIZE
						mHashMapProperty.put("X-DOCOMO-SIZE", propertyData);
					} else if (propertyName.equals("X-DOCOMO-FILESIZE")) {
						// FILESIZE
						mHashMapProperty.put("X-DOCOMO-FILESIZE", propertyData);
					} else if (propertyName.equals("X-DOCOMO-FILENAME")) {
						// FILENAME
						mHashMapProperty.put("X-DOCOMO-FILENAME", propertyData);
					} else if (propertyName.startsWith("SUMMARY")) {
						// SUMMARY
						parsePropertyCharsetDecode(propertyName, propertyData,
								DraroRexConstants.Vnote_Matching_List, "SHIFT_JIS", "");
					} else if (propertyName.startsWith("X-DOCOMO-BODY")) {
						// body
						String encode = getEncodeType(propertyName, "SHIFT_JIS","");
						// bodyGetData consumes every line up to the first empty one, so the next
						// call resumes after the body. Other encodings do not read the body here.
						if(encode.equals("BASE64")){
							String desfilename = mSavePath+"/"+mHashMapProperty.get("X-DOCOMO-FILENAME");
							// デバッグコード　★★★★★START★★★★★
							Log.v(TAG,"filename="+desfilename);
							// デバッグコード　★★★★★END★★★★★
							String srcfilename = mSavePath+"/"+"tmp.bin";
							// デバッグコード　★★★★★START★★★★★
							Log.v(TAG,"filename="+srcfilename);
							// デバッグコード　★★★★★END★★★★★
							bodyGetData(propertyData);
						}
					} else if (propertyName.equals("END")) {
						// END の場合は1階層上のオブジェクトに戻る
						mNestCount--;
						// An END for any other object only lowers the nest count, and parsing goes
						// on.
						if (propertyData.toUpperCase().equals("VNOTE") == true) {
							// VNOTE の場合はここで終了
							String desfilename = mSavePath+"/"+mHashMapProperty.get("X-DOCOMO-FILENAME");
							// デバッグコード　★★★★★START★★★★★
							Log.v(TAG,"desFilename="+desfilename);
							// デバッグコード　★★★★★END★★★★★
							String srcfilename = mSavePath+"/"+"tmp.bin";
							// デバッグコード　★★★★★START★★★★★
							Log.v(TAG,"srcFilename="+srcfilename);
							// デバッグコード　★★★★★END★★★★★
							if(!mAbort && isInsideSavePath(desfilename)) {
							//TMP file data convert to the right one
							base64StartDecode(desfilename,srcfilename);
							}
							//delete file
							File delfile = new File(srcfilename);
							// The temp file is deleted whether or not decoding ran.
							delfile.delete();
							end = true;
						}
					}
				}
			}
		}
		return end;
	}

	/**
	 * 指定パスが保存先ディレクトリ配下にあるかを判定する。
	 * @param path 判定するファイルパス。
	 * @return 保存先ディレクトリ配下なら <code>true</code> 。
	 */
	private boolean isInsideSavePath(String path) {
		try {
			// Canonical paths resolve ".." and links. The trailing separator stops "/save" from
			// matching "/saveX/a".
			String base = new File(mSavePath + "/").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 次に有効な行を返す。<br>
	 * <br>
	 * 空行は、読み飛ばす。<br>
	 * @return 次に有効となる行。
	 * @throws IOException 入出力エラー。
	 */
	protected String getValidLine() throws IOException {
		String line;

		do {
			// Returns null at end of input. Lines holding only whitespace are skipped.
			line = mReader.readLine();
		} while ((line != null) && (line.trim().length() <= 0));

		return line;
	}

	/**
	 * 一時ファイル保存開始。<br>
	 * <br>
	 * {@link #bodyStartSaveTmpAddData(byte[])} を呼ぶ前にコールする必要がある。<br>
	 * @param desFilePath ファイルパス。
	 */
	protected void bodyStartSaveTmp( String desFilePath ) {
		Log.v(TAG,"bodyStartSaveTmp "+desFilePath);
		try {
			mFileOutput = new FileOutputStream(desFilePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文字列を保存する。
	 * @param buf 保存する文字。
	 */
	protected void bodyStartSaveTmpAddData( byte[] buf ) {
		if( !mAbort && mFileOutput != null) {
			try 
			{
				mFileOutput.write(buf);
			} catch (IOException e) {
				mAbort = true;
				e.printStackTrace();
			}
		}
	}	

	/**
	 * 一時ファイル保存停止。<br>
	 * <br>
	 * ファイルを閉じる。<br>
	 */
	protected void bodyStopSaveTmp() {
		Log.v(TAG,"bodyStopSaveTmp ");
		if (mFileOutput != null) {
			try {
				mFileOutput.close();
				// mFileOutput is cleared only when the close succeeds.
				mFileOutput = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * BASE64 の本文を空行まで読み込み、一時ファイルに保存する。
	 * @param top 本文の最初の行。
	 * @return 常に <code>null</code> 。
	 * @throws IOException 入出力エラー、または空行の前に入力が終了した場合。
	 */
	protected String bodyGetData( String top ) throws IOException {
		StringBuilder builder = new StringBuilder();
		String line = null;
		builder.append(top);

		ArrayList<byte[]> datas = new ArrayList<byte[]>();
		// top is the text after the colon on the BODY line, which the builder leaves empty.
		// readLine drops line breaks, so the stored lines join into one Base64 stream.
		datas.add(top.getBytes());
		//Create file path for data
		String srcfilename = mSavePath+"/"+"tmp.bin";
		// デバッグコード　★★★★★START★★★★★
		Log.v(TAG,"srcFilename="+srcfilename);
		// デバッグコード　★★★★★END★★★★★
		FileOutputStream myOutput = new FileOutputStream(srcfilename);
		if (myOutput != null){
	        do{
	    		line = mReader.readLine();
	    		if( line == null ){
	    			// The temp file was already truncated on open, so it holds no data in this
	    			// case.
	    			throw new IOException("end BASE64 parse");
	    		}
	    		// Only a truly empty line ends the body. Unlike getValidLine, a whitespace-only
	    		// line is kept as data. The whole body is held in memory before it is written.
	    		if( line.length() == 0 ){
	        		for(int nCount=0;nCount<datas.size();nCount++)
	        		{
	        			myOutput.write( datas.get(nCount) );
	        		}
	        		myOutput.close();
	        		myOutput = null;
	    			return null;
	    		}
	    		datas.add(line.getBytes());
	    	}while( line != null );    	
		}

		return null;	
	}

	/**
	 * TMPファイルをBASE64でデコードで本当ファイルデータに変換する
	 * @param desFileName 		デコード後のデータを書き込むファイル名
	 * @param srcFileName   	BASE64 データを保存した一時ファイル名
	 * @return 成功なら 0 、失敗なら -1 。
	 */
	protected int base64StartDecode(String desFileName,String srcFileName) {
		// Stays -1 unless the copy and both closes succeed.
		int nResult = -1;
		FileOutputStream myOutput = null;
		FileInputStream myInput = null;
		// デバッグコード　★★★★★START★★★★★
		Log.v(TAG,"base64StartDecode:En");
		Log.v(TAG,"desFileName="+desFileName);
		Log.v(TAG,"srcFileName="+srcFileName);
		// デバッグコード　★★★★★END★★★★★
		try{
			// The target file is created or truncated even when the temp file cannot be opened.
			myOutput = new FileOutputStream(desFileName);
			myInput = new FileInputStream( srcFileName );
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
		if( myOutput == null ){
			// デバッグコード　★★★★★START★★★★★
			Log.v(TAG,"fos=null");
			// デバッグコード　★★★★★END★★★★★
		}
		if( myInput == null ){
			// デバッグコード　★★★★★START★★★★★
			Log.v(TAG,"fis=null");
			// デバッグコード　★★★★★END★★★★★
		}		
		if( myOutput != null && myInput != null ){
			InputStream in = new Base64InputStream(myInput, Base64.DEFAULT);
			// デバッグコード　★★★★★START★★★★★
			Log.v(TAG,"in success");
			// デバッグコード　★★★★★END★★★★★
			try {
				// デバッグコード　★★★★★START★★★★★
				Log.v(TAG,"copyStream:En");
				// デバッグコード　★★★★★END★★★★★
				copyStream(in,myOutput);
				// デバッグコード　★★★★★START★★★★★
				Log.v(TAG,"copyStream:Lv");
				// デバッグコード　★★★★★END★★★★★
				myInput.close();
				myOutput.close();
				nResult = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// デバッグコード　★★★★★START★★★★★
			Log.v(TAG,"base64StartDecode:Lv nResult="+nResult);
			// デバッグコード　★★★★★END★★★★★
		}else{
			// Closes whichever stream did open.
			try {
				if(myOutput != null){
					myOutput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(myInput != null){
					myInput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// デバッグコード　★★★★★START★★★★★
			Log.v(TAG,"base64StartDecode:Lv nResult="+nResult);
			// デバッグコード　★★★★★END★★★★★
		}
		return nResult;
	}		
}
