/*
 * Runs under Robolectric as one JUnit test, so it draws through the same Host as the suite. A
 * given prefs file is copied over the app's default preferences file before the Host is built, so
 * the engine reads those settings.
 */
package com.ixrolio.beautifulorchidslwp;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start run, not a test of the suite: shows the wallpaper on a surface of -Dsize (1080x1920),
 * with the settings of -Dprefs (a shared-preferences XML file) if given, runs -Dframes (60)
 * frames and writes the last one to -Dout (target/frame.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String prefs = System.getProperty("prefs", "");
		if (!prefs.isEmpty()) {
			// Default shared preferences live in shared_prefs under the data directory, named
			// after the package with "_preferences.xml".
			File to = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
			to.getParentFile().mkdirs();
			Files.copy(new File(prefs).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The size splits on 'x', so a value without it or with a non-number throws.
		String[] size = System.getProperty("size", "1080x1920").split("x");
		Host host = new Host(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		host.show(true);
		// Integer.getInteger reads the system property, falling back to 60.
		host.frames(Integer.getInteger("frames", 60));
		// Made absolute so the printed path is unambiguous.
		File out = new File(System.getProperty("out", "target/frame.png")).getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless; its quality argument is ignored.
			host.frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Frame written to " + out);
	}
}
