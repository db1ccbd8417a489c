package com.cyralix.IntroProject;

import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class ImportProject implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		String id = "org.eclipse.e4.ui.importer.wizard";

		IWizardDescriptor iwizardDescriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id);
		if (iwizardDescriptor == null) {
			iwizardDescriptor = PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id);
		}

		try {
			if (iwizardDescriptor != null) {
				IWorkbenchWizard wizard = iwizardDescriptor.createWizard();

				Display display = Display.getCurrent();
				if (display == null) {
					display = Display.getDefault();
				}

				WizardDialog wizardDialog = new WizardDialog(display.getActiveShell(), wizard);

				if (wizard instanceof IWorkbenchWizard && !(wizard instanceof IExportWizard)) {
					wizard.init(PlatformUI.getWorkbench(), null);
				}

				wizardDialog.setTitle(wizard.getWindowTitle());

				int rtn = wizardDialog.open();

				if (rtn != Window.CANCEL) {
					
					IIntroPart hostIntro = PlatformUI.getWorkbench().getIntroManager().getIntro();
					if (hostIntro != null) {
						PlatformUI.getWorkbench().getIntroManager().closeIntro(hostIntro);
					}
				}
			} else {
				MessageDialog.openInformation(null, "Error",
						"Failed to locate wizard: org.eclipse.e4.ui.importer.wizard");
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
