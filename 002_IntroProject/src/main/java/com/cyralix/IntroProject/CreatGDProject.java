/*
 * Intro-page action that opens the GD project wizard as a dialog over the active workbench window,
 * then closes the intro when the wizard finishes, or otherwise returns the intro to its full,
 * non-standby view.
 */
package com.cyralix.IntroProject;

import com.cyralix.templates.target.gdconfigui.GDProjectWizard;

import java.util.Properties;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class CreatGDProject implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		GDProjectWizard wizard = new GDProjectWizard();
		// An empty selection means the wizard starts with no preselected workbench resource.
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		// Makes the dialog show a progress bar while the wizard works.
		wizard.setNeedsProgressMonitor(true);
		WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				wizard);
		wizardDialog.create();
		if (wizardDialog.open() == Window.OK) {
			IntroPlugin.closeIntro();
		}else {
			IntroPlugin.setIntroStandby(false);
		}
	}

}
