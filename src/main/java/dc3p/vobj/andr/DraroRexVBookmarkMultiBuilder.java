/*
 * Exports bookmarks as vBookmark objects to one output stream, on a background thread. Each string
 * argument is parsed as a content URI and queried. The first row's title and url columns feed
 * createVBookmark, which adds a version, a title, a URL and an environment property carrying the
 * URL as shortcut text. VObjectBuilder then appends each object to the same stream. Normal
 * completion and cancellation close the stream through doInBackground_Terminate, and the listener
 * receives 0 or -1 with two zero counts.
 */
package dc3p.vobj.andr;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import drarorex.Property;
import drarorex.PropertyParameter;
import drarorex.VBookmarkDefinitionConstants;
import drarorex.VObject;
import drarorex.VObjectBuilder;
import drarorex.VObjectDefinitionConstants;
import drarorex.VObjectDefinitionTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DraroRexVBookmarkMultiBuilder extends AsyncTask<String, Integer, Integer> {

	/**
	 * May be null; it is read only in onPostExecute.
	 */
	private IDraroRexMultiBuildCompletedEventListener onCompletedListener;
	private Context context;
	private OutputStream outStream;
	private File outFile;

	public DraroRexVBookmarkMultiBuilder(Context context, OutputStream outStream)
	{
		this.context = context;
		this.outStream = outStream;
		this.outFile = null;
	}
	
	/**
	 * The file is not opened here; doInBackground opens it as the stream when the task starts.
	 */
	public DraroRexVBookmarkMultiBuilder(Context context, File outFile)
	{
		this.context = context;
		this.outStream = null;
		this.outFile = outFile;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		
		if (null != this.onCompletedListener)
			this.onCompletedListener.onMultiBuildCompleted(result, 0, 0);
	}
	
	public void setOnCompletedEventListener(IDraroRexMultiBuildCompletedEventListener listener)
	{
		this.onCompletedListener = listener;
	}
	
	// ====================================================================================
	private static boolean isFirst = true;
	/**
	 * Static, so the column indexes are looked up on the first cursor read by any instance and
	 * then reused for every later query.
	 */
	private static int COLINDEX_TITLE;
	private static int COLINDEX_URL;
	private String title;
	private String url;

	@Override
	protected Integer doInBackground(String... uris) {
		
		VObject vobj;
		int count;
		Cursor cur;
		
		try
		{
			// A supplied stream takes precedence; the file is opened only when none was given.
			if (null == this.outStream)
				this.outStream = new FileOutputStream(this.outFile);
		}
		catch(Exception ex)
		{
			Log.e(this.getClass().getName(), ex.toString());
			return -1;
		}
		
		// Cancellation is checked before each URI and after each query. A cancelled task still
		// closes the stream and returns 0 if the close succeeds.
		if(isCancelled())
			return doInBackground_Terminate();

		count = uris.length;
		for(int i = 0; i < count; i++)
		{
			if(isCancelled())
				return doInBackground_Terminate();
			
			cur = this.doQuery(uris[i]);
			
			// A failed query or a cursor with no rows aborts the whole export with -1. Objects
			// already written for earlier URIs remain in the stream.
			if((null == cur) ||
					cur.isAfterLast())
			{
				return -1;
			}
			else
			{
				this.getValuesFromCursor(cur);
			}
			
			cur.close();

			if(isCancelled())
				return doInBackground_Terminate();

			vobj = this.createVBookmark();
			try {
				VObjectBuilder builder = new VObjectBuilder();
				// Every object goes to the same stream, so three URIs yield three vBookmarks
				// written one after another.
				builder.build(this.outStream, vobj);
			} catch (Exception ex) {
				Log.e(this.getClass().getName(), ex.toString());
				try
				{
					this.outStream.close();
				} catch(Exception ex2)
				{
					Log.e(this.getClass().getName(), ex2.toString());
				}
				return -1;
			}
		}
		
		return doInBackground_Terminate();
	}
	
	/**
	 * Shared exit path that closes the stream; returns 0, or -1 if closing throws.
	 */
	private Integer doInBackground_Terminate()
	{
		try {
			this.outStream.close();
		} catch (Exception ex) {
			Log.e(this.getClass().getName(), ex.toString());
			return -1;
		}
		
		return 0;
	}
	
	private VObject createVBookmark()
	{
   		// Starts from an empty object of the bookmark definition set; the object returned by
   		// getEnv receives the shortcut property.
   		VObject vbkm = VObjectDefinitionTable.createEmptyObj(VObjectDefinitionTable.VOBJDEFSETID_VBM);
    	VObject env = VBookmarkDefinitionConstants.getEnv(vbkm);
		
		vbkm.addElem(new Property(VObjectDefinitionConstants.PRPCD_VER, "1.0"));
		this.setProperty_Title(vbkm);
		this.setProperty_Url(vbkm);
		this.setProperty_XIrmcUrl(env);
		
		return vbkm;
	}
	
	private Cursor doQuery(String uriString)
	{
		Cursor result;
		
		try
		{
			Uri uri = Uri.parse(uriString);
			
			// ContentResolverを使わずに直接CPを取得する例。
			ContentProviderClient cp = context.getContentResolver().acquireContentProviderClient(uri);
			// Queries every column with no selection or sort order. Any exception, including one
			// from a null client when no provider matches the URI, makes the method return null.
			result = cp.query(uri,
							  null, // projection : send all columns.
							  null,
							  null,
							  null);
			cp.release();

		} catch(Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		
		return result;
	}

	private void getValuesFromCursor(Cursor cur)
	{
		if (true == isFirst) {
			 COLINDEX_TITLE = cur.getColumnIndex("title");
			 COLINDEX_URL = cur.getColumnIndex("url");
			 
			 isFirst = false;
		}
		
		this.title = "";
		this.url = "";
		
		// Only the first row of the cursor is read. A NULL column keeps the empty default.
		cur.moveToFirst();

		this.title = cur.isNull(COLINDEX_TITLE) ? "" : cur.getString(COLINDEX_TITLE);
		this.url = cur.isNull(COLINDEX_URL) ? "" : cur.getString(COLINDEX_URL);
	}

	private void setProperty_Title(VObject vbkm)
	{
		// Title carries an SJIS charset parameter. Its value is added with that charset only when
		// non-empty, so an empty title still emits the property, but with no value.
		Property prp = new Property(VBookmarkDefinitionConstants.PRPCD_TITLE);
		prp.addParam(new PropertyParameter(VObjectDefinitionConstants.PRMCD_CHR,
										   VObjectDefinitionConstants.ATRCD_CHR_SJIS));
		if (this.title.length() > 0)
			prp.addValue(this.title, VObjectDefinitionConstants.ATRCD_CHR_SJIS);
		vbkm.addElem(prp);
	}

	private void setProperty_Url(VObject vbkm)
	{
		// With an empty url the property is still added, with no value.
		Property prp = new Property(VBookmarkDefinitionConstants.PRPCD_URL);
		if (this.url.length() > 0)
			prp.addValue(this.url, VObjectDefinitionConstants.ATRCD_CHR_DEF);
		vbkm.addElem(prp);
	}

	private void setProperty_XIrmcUrl(VObject env)
	{
		Property prp = new Property(VBookmarkDefinitionConstants.PRPCD_XIRMCURL);
		prp.addParam(new PropertyParameter(VObjectDefinitionConstants.PRMCD_ENC,
										   VObjectDefinitionConstants.ATRCD_ENC_QUOT));
		if (this.url.length() > 0)
			prp.addValue("\r\n[InternetShortcut]=\r\nURL=" + this.url,
						 VObjectDefinitionConstants.ATRCD_CHR_DEF);
		env.addElem(prp);
	}
}
