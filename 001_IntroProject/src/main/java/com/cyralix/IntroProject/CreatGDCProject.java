/*
 * Opens the new-project wizard registered under a fixed ID as a modal dialog from a Welcome page
 * action, and closes the intro page when the dialog ends with anything other than cancel. Only the
 * new-wizard registry is searched. A missing descriptor shows an information box instead, and any
 * exception raised while creating, initialising or showing the wizard is logged rather than passed
 * back to the intro framework.
 */
package com.cyralix.IntroProject;

import com.cyralix.logging.ide.LogManager;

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

public class CreatGDCProject implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		String sWizardID = "com.cyralix.ui.wizards.gdcproject";
		// A wizard contributed under this ID only as an import or export wizard is not found here,
		// and the error box appears.
		IWizardDescriptor descriptor = PlatformUI.getWorkbench()
				.getNewWizardRegistry()
				.findWizard(sWizardID);
		try {
			if (descriptor != null) {
				IWorkbenchWizard wizard = descriptor.createWizard();

				// Display.getCurrent() is null off the UI thread, so getDefault() supplies the
				// application display and a parent shell can still be requested.
				Display display = Display.getCurrent();
				if (display == null) {
					display = Display.getDefault();
				}
				WizardDialog wd = new WizardDialog(display.getActiveShell(),
						wizard);
				// init must run before open(), because open() builds the wizard's pages; the
				// workbench is passed with a null selection.
				if (wizard instanceof IWorkbenchWizard
						&& !(wizard instanceof IExportWizard))
					wizard.init(PlatformUI.getWorkbench(),
							null);
				wd.setTitle(wizard.getWindowTitle());
				int returnCode = wd.open();
				// Finish returns Window.OK, so only an explicit cancel leaves the Welcome page
				// open.
				if (returnCode != Window.CANCEL) {
					// Exit the Welcome page
					IIntroPart introPart = PlatformUI.getWorkbench()
							.getIntroManager().getIntro();
					if (introPart != null) {
						PlatformUI.getWorkbench().getIntroManager()
								.closeIntro(introPart);
					}
				}
			}
			else {
				MessageDialog.openInformation(null, "Error",
						"Failed to locate wizard: " + sWizardID);
			}
		}
		catch (Exception except) {
			LogManager.getInstance().logThrowable("GDLogTest", except);
		}

	}

}
