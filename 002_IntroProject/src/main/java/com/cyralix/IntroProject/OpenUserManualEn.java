package com.cyralix.IntroProject;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class OpenUserManualEn implements IIntroAction {
	@Override
	public void run(IIntroSite site, Properties params) {
		File fileUrl = new File("");
		String userManualPath = fileUrl.getAbsolutePath()+File.separator+"Doc"+File.separator+"GD32 Embedded Builder User Manual.pdf";
		System.out.println("userManualPath"+userManualPath);
		File file = new File(userManualPath);
		try {
			Desktop.getDesktop().open(file);
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		
	}
}
