/*
 * Turns a JPEG or GIF image file, picked by its path suffix, into a VNOTE text file. The output
 * holds a Shift_JIS header (BEGIN, VERSION, type, EXIF width and height, byte count, file name,
 * quoted-printable summary, date), then the image as CRLF-wrapped Base64, then END:VNOTE. encode
 * fills the fields, builds the header in mBuilder and writes header, body and footer to one output
 * stream in that order. It returns 0 on success, -128 for null paths or other suffixes, -65 on I/O
 * failure and -127 when the copied body exceeds Integer.MAX_VALUE bytes.
 */
package com.belsatec.android.io.vobject;

import android.media.ExifInterface;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 画像ファイルからＶＮＯＴＥ形式の本文データを作成する。
 *
 */
public class DraroRexVNoteBuilder extends DraroRexCommon {
	/** デバッグ用TAG。 */
    private static final String TAG = DraroRexVNoteBuilder.class.getSimpleName();
    /** デバッグ用フラグ。 */
    private static final boolean DBG = true;

    private StringBuilder mBuilder;
    private boolean mJpeg = false;
    private boolean mGif = false;
	private String mSrcFilePath = null;
	private String mDesFilePath = null;
	private ExifInterface exif=null;

    /**
     * ＶＮＯＴＥデータを作成し、ファイルを保存する。<br>
     * <br>
     * <br>
     */
	public int encode(String srcfilepath, String desfilepath){
		// Stays -65 unless the final closes succeed and set 0.
		int nResult = -65;
		
		if( srcfilepath == null || desfilepath == null ){
			return -128;
		}else{
			mJpeg = false;
			mGif = false;
			boolean is_jpeg = false;
			// The suffix test is case-sensitive, so "a.jpg" and "a.JPG" match, while "a.Jpg" or
			// "a.jpeg" fall through and return -128.
			if( srcfilepath.endsWith("jpg") || srcfilepath.endsWith("JPG")){
				is_jpeg = true;
				mJpeg = true;
			}
			boolean is_gif = false;
			if( srcfilepath.endsWith("gif") || srcfilepath.endsWith("GIF")){
				is_gif = true;
				mGif = true;
			}
					
			if( !is_jpeg && !is_gif ){
				return -128;
			}else if( !mJpeg && !mGif ){
				return -128;
			}else{
				mSrcFilePath = srcfilepath; 
				mDesFilePath = desfilepath;
				//get the information
				try {
					// Opening the EXIF reader fails before any output file is created, so -65 here
					// leaves nothing on disk.
					exif = new ExifInterface(mSrcFilePath);
				} catch (IOException e) {
					e.printStackTrace();
					return -65;
				}
			    //Create the VNOTE
				mBuilder = new StringBuilder();
			    //Begin
			    mBuilder.append("BEGIN:VNOTE");
			    mBuilder.append("\r\n");
			    mBuilder.append("VERSION:1.1");
			    mBuilder.append("\r\n");
			    //Type JPEG, GIF
			    mBuilder.append("X-DOCOMO-TYPE");
			    mBuilder.append(":");
			    if( mJpeg ){
			    	mBuilder.append("JPEG");	
			    }else if( mGif ){
			    	mBuilder.append("GIF");
			    }
			    mBuilder.append("\r\n");	    
			    
			    //SIZE
			    mBuilder.append("X-DOCOMO-SIZE");
			    mBuilder.append(":");
			    // For a 640 by 480 image this line reads "X-DOCOMO-SIZE:640X480"; a missing tag
			    // gives null, which append writes as the text "null".
			    mBuilder.append(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
			    mBuilder.append("X");
			    mBuilder.append(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
			    mBuilder.append("\r\n");
			    
			    //FILESIZE
			    int filesize = 0;
			    File file = new File(srcfilepath);
			    FileInputStream in = null;
			    try {
			    	in = new FileInputStream(srcfilepath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (in != null) {
					try {
						// available() on the freshly opened stream is taken as the byte count,
						// giving for example "X-DOCOMO-FILESIZE:2048byte"; the line is written
						// only if the stream opened.
						filesize = in.available();
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}	    			   
				}	
			    if (in != null) {
				    mBuilder.append("X-DOCOMO-FILESIZE");
				    mBuilder.append(":");
			    	mBuilder.append(Integer.toString(filesize));
				    mBuilder.append("byte");
				    mBuilder.append("\r\n");	
			    }
			    //FILENAME
			    if( file != null){
			    	mBuilder.append("X-DOCOMO-FILENAME");
			    	mBuilder.append(":");
			    	mBuilder.append(file.getName());
			    	mBuilder.append("\r\n");
			    }
			    //SUMMARY
			    if( file != null){
			    	String vNote_SUMMARY_CHARSET = "SHIFT_JIS";
			    	// Splits at the first dot only, so "photo.v2.jpg" yields the summary "photo",
			    	// and a name without a dot is used whole.
			    	String[] summary = file.getName().split("\\.",2);
			    	mBuilder.append("SUMMARY");
			    	mBuilder.append(";");
			    	mBuilder.append("CHARSET="+vNote_SUMMARY_CHARSET);
			    	mBuilder.append(";");
			    	mBuilder.append("ENCODING=QUOTED-PRINTABLE");
			    	mBuilder.append(":");
			    	mBuilder.append(encodeQuotedPrintable(summary[0]));
			    	mBuilder.append("\r\n");
			    }
			    //DATE
			    if( file != null){
			    	file.lastModified();
			    	mBuilder.append("DATE");
			    	mBuilder.append(":");
			    	mBuilder.append(timeMiliToMimeString(file.lastModified(), null));
			    	mBuilder.append("\r\n");
			    }
			    //X-DOCOMO-BODY
			    mBuilder.append("X-DOCOMO-BODY");
			    mBuilder.append(";");
			    mBuilder.append("ENCODING=BASE64");
			    mBuilder.append(":");
			    mBuilder.append("\r\n");
			    
			    
				FileInputStream myInput=null;
				FileOutputStream myOutput=null;
				try{
					myOutput = new FileOutputStream(mDesFilePath);
					myInput = new FileInputStream(mSrcFilePath);
					// Written as Shift_JIS bytes, the charset the parser's reader decodes with.
					myOutput.write(mBuilder.toString().getBytes("Shift_JIS"));
				}catch(FileNotFoundException e){
					e.printStackTrace();
					return -65;
				}catch(IOException e){
					e.printStackTrace();
					return -65;
				}
				mBuilder = null;
			    
				// 出力ストリームは閉じずに、後で END 行を書き込む
				Base64OutputStream b64 = new Base64OutputStream(myOutput, Base64.CRLF | Base64.NO_CLOSE);
				long size = 0;
				try {
					// copyStream returns the number of source bytes copied into the encoder.
					size = copyStream(myInput, b64);
				} catch (IOException e1) {
					e1.printStackTrace();
					return -65;
				}
				if( size > Integer.MAX_VALUE ){
					return -127;
				}else{
					try {
						if( b64 != null){
							// Closing b64 flushes the last partial Base64 group and its padding;
							// NO_CLOSE keeps myOutput open for the footer.
							b64.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						return -65;
					}
				}
			    //END
				mBuilder = new StringBuilder();
				// The two CRLFs guarantee an empty line after the Base64 text, which the parser's
				// body reader treats as the end of the body.
				mBuilder.append("\r\n");
				mBuilder.append("\r\n");
			    mBuilder.append("END:VNOTE");
			    mBuilder.append("\r\n");
			    try {
					myOutput.write(mBuilder.toString().getBytes("Shift_JIS"));
				} catch (IOException e) {
					e.printStackTrace();
					return -65;
				}
				try {
					// Both streams are closed only on this success path, and 0 is set only if both
					// closes succeed.
					myInput.close();
					myOutput.close();
					//success
					nResult = 0;
				} catch (IOException e) {
					e.printStackTrace();
					return -65;
				}                
			}
		}
		      
        return nResult;
    }
}
