/*
 * Opens a PDF manual in the operating system's default viewer from a Welcome page action, building
 * the manual's path from the process working directory.
 */
package com.cyralix.IntroProject;

import com.cyralix.logging.ide.LogManager;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class OpenUserManualEn implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
	    // new File("").getAbsolutePath() resolves to the working directory, so the manual is found
	    // only under Doc beneath the folder the program started in.
	    File file = new File("");
	    String workingDirectory = file.getAbsolutePath();
	    String userManualPath =workingDirectory+File.separator+"Doc"+File.separator+"GD32 Embedded Builder User Manual.pdf";
		System.out.println("userManualPath"+userManualPath);
		File path = new File(userManualPath);
		try {
			Desktop.getDesktop().open(path);
		} catch (IOException | IllegalArgumentException e) {
			// A missing file or viewer failure from open() is logged, not reported to the user.
			LogManager.getInstance().logThrowable("GDLogTest", e);
		}
	}

}
