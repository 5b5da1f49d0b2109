package dc3p.vobj.andr;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import drarorex.DraroRexVCardBuilder;
import drarorex.VObject;

import java.io.OutputStream;

/**
 * Writes one vCard for each contact lookup URI passed to execute(), in order, to a single output,
 * then closes the output. Each card is made as DraroRexGetAndVCard makes it, and
 * DraroRexVCardBuilder's multiBuild writes it. Completes with 0 or -1; the listener always gets
 * counts of 0.
 */
public class DraroRexVCardMultiBuilder extends AsyncTask<String, Integer, Integer> {

	private IDraroRexMultiBuildCompletedEventListener onCompletedListener;
	private Context context;
	private OutputStream outStream;

	public DraroRexVCardMultiBuilder(Context context, OutputStream outStream)
	{
		this.context = context;
		this.outStream = outStream;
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

	@Override
	protected Integer doInBackground(String... lookupUris) {

		DraroRexVCardBuilder builder = new DraroRexVCardBuilder();
		builder.multiBuildInitialize(this.outStream);
		int count = lookupUris.length;
		for(int i = 0; i < count; i++)
		{
			if(isCancelled())
				return doInBackground_Terminate();

			// A contact that cannot be read ends the whole run with -1. Cards already written stay
			// in the output, which is closed.
			VObject vcard = DraroRexGetAndVCard.createVCard(this.context, lookupUris[i]);
			if (null == vcard)
			{
				doInBackground_Terminate();
				return -1;
			}
			builder.multiBuild(vcard);
		}
		builder.multiBuildTerminate();

		return doInBackground_Terminate();
	}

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
}
