/*
 * Runs the app through Start.run with row taps, captures what it prints and checks the rows of
 * each screen the taps reach.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/** Runs the start and returns the rows of each screen it printed. */
	private static List<List<String>> screens(String... taps)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Start.run(new PrintStream(out, true), taps);
		List<List<String>> screens = new ArrayList<List<String>>();
		for(String line : out.toString().split("\n"))
		{
			// A "== " title line starts a new screen; a row line "  N. label" keeps only its
			// label, and other printed lines, such as taps and started services, are dropped.
			if(line.startsWith("== "))
				screens.add(new ArrayList<String>());
			else if(line.matches("  \\d+\\. .*"))
				screens.get(screens.size() - 1).add(line.replaceFirst("  \\d+\\. ", ""));
		}
		return screens;
	}

	/** Job 1: the launcher's list, each of its rows opening its screen. */
	@Test
	public void launcherRowsOpenTheirScreens()
	{
		// "client" is matched by name on the launcher, then "3" picks the client screen's third
		// row, counted from one, so three screens are printed.
		List<List<String>> screens = screens("client", "3");
		assertEquals(3, screens.size());
		assertEquals(Arrays.asList("Client", "Server"), screens.get(0));
		assertEquals(3, screens.get(1).size());
		assertEquals(Arrays.asList("vCard", "vBookmark"), screens.get(2));
		assertNull(ShadowToast.getTextOfLatestToast());	// no "Please insert the SD card"
		// Each run sets the host up again and starts over from the launcher.
		screens = screens("server");
		assertEquals(2, screens.size());
		assertEquals(5, screens.get(1).size());
	}
}
