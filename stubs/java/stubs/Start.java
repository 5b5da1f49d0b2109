/*
 * Stands in for the Android launcher and the user's finger: starts the app's MAIN/LAUNCHER
 * activity under Robolectric, prints each screen (title and list rows) and taps the rows named as
 * arguments in turn. Run: mvn -q test-compile exec:exec -Dtap="client 3"
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.provider.HostProviders;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args)
	{
		System.setProperty("start.tap", String.join(" ", args));
		Result result = new JUnitCore().run(Start.class);
		for(Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start()
	{
		String tap = System.getProperty("start.tap", "").trim();
		run(System.out, tap.isEmpty() ? new String[0] : tap.split("\\s+"));
	}

	/** Puts the host's stand-ins in place and points the beam at loopback. */
	public static void setUp(Application app)
	{
		HostProviders.install();
		// the phone's storage is mounted, as the app expects
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the beam goes over TCP on loopback (device kind 1, EMULATOR_SOCKET)
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putBoolean("hw_setting_emulatormode", true)
			.putString("hw_setting_devicekind", "1")
			.putString("hw_setting_ipaddress", "127.0.0.1")
			.commit();
	}

	/** Sets the host up, starts the launcher activity and taps the named rows. */
	public static void run(PrintStream out, String... taps)
	{
		Application app = RuntimeEnvironment.getApplication();
		setUp(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(out, launch);
		for(String tap : taps)
		{
			if(screen == null)
				return;
			ListView list = findList(screen.getWindow().getDecorView());
			int row = list == null ? -1 : findRow(list.getAdapter(), tap);
			if(row < 0)
			{
				out.println("no row \"" + tap + "\"");
				return;
			}
			out.println("> " + list.getAdapter().getItem(row));
			list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(screen).getNextStartedService();
			if(service != null)
				out.println("service started: " + service.getComponent().getClassName());
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = next == null ? null : open(out, next);
		}
	}

	/** Starts the app's activity that the intent names or the manifest resolves it to; null for another app's. */
	public static Activity open(Intent intent)
	{
		String cls = null;
		if(intent.getComponent() != null)
			cls = intent.getComponent().getClassName();
		else
		{
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if(info != null)
				cls = info.activityInfo.name;
		}
		if(cls == null)
			return null;
		Activity activity;
		try
		{
			activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
		}
		catch(ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the app's activity for the intent and prints its screen, or tells where it went. */
	private static Activity open(PrintStream out, Intent intent)
	{
		Activity activity = open(intent);
		if(activity == null)
		{
			out.println("to another app: " + intent);
			return null;
		}
		out.println("== " + activity.getTitle() + (activity.isFinishing() ? " (finished)" : ""));
		ListView list = findList(activity.getWindow().getDecorView());
		if(list != null)
		{
			ListAdapter adapter = list.getAdapter();
			for(int i = 0; adapter != null && i < adapter.getCount(); i++)
				out.println("  " + (i + 1) + ". " + adapter.getItem(i));
		}
		else
			printTexts(out, activity.findViewById(android.R.id.content));
		return activity;
	}

	private static int findRow(ListAdapter adapter, String tap)
	{
		if(adapter == null)
			return -1;
		if(tap.matches("\\d+"))
		{
			int row = Integer.parseInt(tap) - 1;
			return row < adapter.getCount() ? row : -1;
		}
		for(int i = 0; i < adapter.getCount(); i++)
			if(String.valueOf(adapter.getItem(i)).equalsIgnoreCase(tap))
				return i;
		return -1;
	}

	private static ListView findList(View view)
	{
		for(ListView list : views(view, ListView.class))
			if(list.isShown())
				return list;
		return null;
	}

	private static void printTexts(PrintStream out, View view)
	{
		for(TextView text : views(view, TextView.class))
			if(text.isShown() && text.getText() != null && text.getText().length() > 0)
				out.println("  [" + text.getText() + "]");
	}

	/** The views of the class under root, in layout order. */
	public static <T extends View> List<T> views(View root, Class<T> cls)
	{
		List<T> ret = new ArrayList<T>();
		if(cls.isInstance(root))
			ret.add(cls.cast(root));
		else if(root instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
				ret.addAll(views(((ViewGroup)root).getChildAt(i), cls));
		return ret;
	}
}
