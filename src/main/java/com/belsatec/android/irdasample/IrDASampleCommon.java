package com.belsatec.android.irdasample;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.belsatec.android.io.obex.Dc3pIrSimpleCommonConstants;
import com.belsatec.android.io.obex.client.Dc3pIrSimpleClient;
import com.belsatec.android.io.vobject.DraroRexCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TimeZone;

public class IrDASampleCommon
{
	private static final String TAG = "IrDASampleCommon";
	
	private static final boolean DBG = false;
	

	/**
	 * ファイルサイズを求める
	 * @param aFile ファイル
	 * @return	ファイルサイズ[MB]
	 */
    public static long getFileSize( File aFile )
    {
        long llRet;
        
        if(aFile == null)
            llRet = -1;
        else
        {
              long l = aFile.length();
              double d = l/1024.0;
              d /= 1024.0;
              llRet = (long) d;
        }

        return llRet;
    }
    
	public static boolean check_vnote_encode_file( String filename )
	{
		boolean bRet = false;
		
		String ext = getExtension(filename);
		
		if(ext != null)
		{
			int nArray;
			String[][] vnote_list = IrDASampleConfig.Vnote_Matching_FileList; 
			
			for (nArray=0; nArray < vnote_list.length; nArray++)
			{	
				if( ext.equalsIgnoreCase( vnote_list[nArray][0] ) || ext.equalsIgnoreCase( vnote_list[nArray][1] ) )
				{
					bRet = true;
				}
				else if( ext.equalsIgnoreCase( vnote_list[nArray][0] ) )
				{
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
	
	public static String getMimeType(String filepath)
	{
		String strRet = null;
		int nArray;
		String[][] mime_list = IrDASampleConfig.MimeType_Additional_List; 
		
		String ext = getExtension(filepath);
		if(ext == null) return null;
		
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		strRet = mime.getMimeTypeFromExtension(ext);
		if(strRet != null) return strRet;

		for (nArray=0; nArray < mime_list.length; nArray++)
		{
			if( ext.equalsIgnoreCase( mime_list[nArray][0] ) )
			{
				strRet = mime_list[nArray][1];
				break;
			}
		}

		return strRet;
	}
	
	public static String getExtension(String filepath)
	{
		String strRet = null;
		
		if(filepath == null) return null;
		
		File file = new File(filepath);
		String filename = file.getName();
		
		int nPos = filename.lastIndexOf('.');
		if(nPos > 0 && nPos < filename.length() - 1)
		{
			strRet = filename.substring(nPos + 1).toLowerCase();
		}
		
		return strRet;
	}
	
	public static String getVnoteFileType(String srcfilepath)
	{
		String strRet = null;
		
		String ext = getExtension(srcfilepath);
		if(ext != null)
		{
			int nArray;
			String[][] vnote_list = IrDASampleConfig.Vnote_Matching_FileList; 
			
			for (nArray=0; nArray < vnote_list.length; nArray++)
			{
				if( ext.equalsIgnoreCase( vnote_list[nArray][0] ) )
				{
					strRet = vnote_list[nArray][1];
					break;
				}
			}
		}
		
		return strRet;
	}
	
	public static int encodeSetup
	(
		Dc3pIrSimpleClient mDc3pClient, String srcfilepath
	)
	{
		int nRet = 0;
		
		if(mDc3pClient == null)
		{
			nRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
			return nRet;
		}
		if(srcfilepath == null) 
		{
			nRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
			return nRet;
		}
		
		String key = null, value = null;
		
		String vnotetype = getVnoteFileType(srcfilepath);
		if(vnotetype == null) 
		{
			nRet = Dc3pIrSimpleCommonConstants.RESULT_PARAM;
			return nRet;
		}

		ExifInterface exif = null;
		try {
			// 画像の Exif 情報を読み込む
			exif = new ExifInterface(srcfilepath);
		} catch (IOException e) {
			e.printStackTrace();
			return Dc3pIrSimpleCommonConstants.RESULT_ERROR;
		}
		
		key = "X-DOCOMO-TYPE";
		value = vnotetype;
		mDc3pClient.vNoteEncodeSetData( key, value );
		
		key = "X-DOCOMO-SIZE";
		value = exif.getAttribute("ImageWidth")+"X"+exif.getAttribute("ImageLength");
		if(exif.getAttributeInt("ImageWidth", 0) <= 0 || exif.getAttributeInt("ImageLength", 0) <= 0)
		{
			// No sizes in Exif (a GIF, a JPEG without Exif): the picture's own pixel sizes
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcfilepath, bounds);
			value = bounds.outWidth+"X"+bounds.outHeight;
		}
		mDc3pClient.vNoteEncodeSetData( key, value );
		
		key = "X-DOCOMO-FILESIZE";
		File file = new File( srcfilepath );
		FileInputStream fs = null;
		int filesize = 0;
		try
		{
			fs = new FileInputStream(srcfilepath);
			if( fs != null )
			{
				try
				{
					filesize = fs.available();
					fs.close();
				}
				catch (IOException e1) {e1.printStackTrace();}
			}
		}
		catch (FileNotFoundException e) {e.printStackTrace();}
		value = "";
		if( fs != null ) value = Integer.toString( filesize ) + "byte";
		mDc3pClient.vNoteEncodeSetData( key, value );
		
		key = "X-DOCOMO-FILENAME";
		String filename = file.getName();
		String filename_body = "";
		String filename_ext = "";
		String filename_array[] = null;
		filename_array = filename.split("\\.", 2);
		if( filename_array.length > 0 ) filename_body = filename_array[0];
		if( filename_array.length > 1 ) filename_ext = filename_array[1];
		
		// ファイル名本体を最大長に合わせて切り詰める
		filename_body = IrDASampleCommon.adjustCharacter(filename_body, IrDASampleConfig.VNOTE_FILENAME_MAX);
		
		value = filename_body +"."+filename_ext;
		mDc3pClient.vNoteEncodeSetData( key, value );
		
		key = "SUMMARY";
		if(file != null) value = DraroRexCommon.encodeQuotedPrintable( filename_body );
		mDc3pClient.vNoteEncodeSetData( key, value );
				
		key = "DATE";
		if(file != null) {
			TimeZone tz = TimeZone.getTimeZone("UTC");
			value = DraroRexCommon.timeMiliToMimeString( file.lastModified(), tz.getID() );
		}
		mDc3pClient.vNoteEncodeSetData( key, value );
	
		key = "X-DOCOMO-BODY";
		mDc3pClient.vNoteEncodeSetData( key, filesize );

		key = ";ENCODING=BASE64:";
		mDc3pClient.vNoteEncodeSetData( key, filesize );
	
		mDc3pClient.vNoteEncodeGetObjectSize();
		
		return nRet;
	}
	
	// ファイル → ファイル (vNote)
	// sourceはjpg/gifのみ可
	public static int encodeFileToFile
	(
		Dc3pIrSimpleClient mDc3pClient, String srcfilepath, String desfilepath
	)
	{
		int nRet = -1;
		
		if(mDc3pClient == null)
			return nRet;
		if(srcfilepath == null || srcfilepath.length() == 0) return nRet;
		if(desfilepath == null || desfilepath.length() == 0) return nRet;
		
		// reset
		nRet = mDc3pClient.vNoteEncodeReset();
		if(nRet != 0) return nRet;
		
		nRet = IrDASampleCommon.encodeSetup( mDc3pClient, srcfilepath );
		if(nRet != 0) return nRet;

		nRet = mDc3pClient.vNoteEncodeFile( desfilepath, srcfilepath );

		return nRet;
	}
	
	public static void logShow( String tag, String msg )
	{
		logShow( Log.VERBOSE, tag, msg );
	}
	
	public static void logShow( int level, String tag, String msg )
	{
		if( DBG )
		{
			switch( level )
			{
			case Log.ERROR:
				Log.e( tag, msg );
				break;
			case Log.WARN:
				Log.w( tag, msg );
				break;
			case Log.INFO:
				Log.i( tag, msg );
				break;
			case Log.DEBUG:
				Log.d( tag, msg );
				break;
			case Log.VERBOSE:
			default:
				Log.v( tag, msg );
				break;
			}
		}
	}
	
    public static String getFilePathFromUri( Uri aUri, ContentResolver aContentResolver )
    {
        String lstrPath = null;
        
        if( aUri != null && aContentResolver != null )
        {
            if( aUri.getScheme().startsWith("file") )
            {
                lstrPath = aUri.getPath();
            }
            else
            {
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = aContentResolver.query( aUri, proj, null, null, null );
                try
                {
                    int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
                    cursor.moveToFirst();
                    lstrPath = cursor.getString( column_index );
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        
        return lstrPath;
    }
    
	/*-- （private）ストリームから取得した文字が半角かどうかを判断する -----------------------
	 引数 – c
	 文字

	 戻り値 - result
	 半角の場合はtrue、全角の場合はfalse
	 -----------------------------------------------------------------------------------*/
	private static boolean isHankaku(char c)
	{
	   boolean result = false;
	   if (((c >= '\u0020') && (c <= '\u007e')) || ((c >= '\uff61') && (c <= '\uff9f')))
	   {
	      result = true;
	   }
	   return result;
	}

	/*-- （private）最大byteに受け渡し変数のアダプトCHARA -----------------------------------
	 引数 – source
	 アダプト対象string
	        – len
	 設定する最大byte

	 中 – res
	 作成string
	 渡されたアダプトするstring
	 -----------------------------------------------------------------------------------*/
	private static String adjustCharacter(String source, int len)
	{
	   String res = source;
	   if (source.isEmpty() == false)
	   {
	      int len_num = 0;
	      int num = source.length();
	      StringBuilder buf = new StringBuilder();
	      char c = '\u0000';
	      for (int i = 0; i < num; i++) 
	      {
	   	   c = source.charAt(i);
	         if (isHankaku(c) == true)
	         {
	        	 // 半角
	   	        len_num++;
	   	     }
	   	     else
	   	     {
	   	    	// 全角
	      	   len_num += 2;
	      	}
	      	// 最大byte判定
	      	if (len_num > len)
	        {
	        	// 最大bytes超え
	      	   break;
	      	}
	      	buf.append(c);
	      }
	      res = buf.toString();
	   }
	   return res;
	}
}
