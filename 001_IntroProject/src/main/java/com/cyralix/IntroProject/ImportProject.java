/*
 * Launches the wizard registered under a fixed ID from a Welcome page action, with the same flow
 * as the new-project action: look up the descriptor, create and initialise the wizard, show it
 * modally, then close the intro page unless the user cancels. The lookup tries the new-wizard
 * registry first and falls back to the import-wizard registry. A descriptor missing from both
 * registries gives an information box, and exceptions raised while creating or showing the wizard
 * are logged and swallowed.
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

public class ImportProject implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		String sWizardID = "org.eclipse.e4.ui.importer.wizard";
		IWizardDescriptor descriptor = PlatformUI.getWorkbench()
				.getNewWizardRegistry()
				.findWizard(sWizardID);

		// When the ID is contributed only as an import wizard, the new-wizard lookup returns null
		// and this second registry finds it.
		if (descriptor == null)
		{
			descriptor = PlatformUI.getWorkbench()
					.getImportWizardRegistry()
					.findWizard(sWizardID);
		
		}
		
		try
		{
			
			if (descriptor != null)
			{
				IWorkbenchWizard wizard = descriptor.createWizard();

				Display display = Display.getCurrent();
				if (display == null)
				{
					display = Display.getDefault();
				}
				WizardDialog wd = new WizardDialog(display.getActiveShell(),
						wizard);
				// Export wizards skip init here. Every other wizard gets the workbench and a null
				// selection before open() builds its pages.
				if (wizard instanceof IWorkbenchWizard
						&& !(wizard instanceof IExportWizard))
					wizard.init(PlatformUI.getWorkbench(),
							null);
				wd.setTitle(wizard.getWindowTitle());
				int returnCode = wd.open();
				if (returnCode != Window.CANCEL)
				{
					// Exit the Welcome page
					IIntroPart introPart = PlatformUI.getWorkbench()
							.getIntroManager().getIntro();
					// The intro part is closed only when one currently exists.
					if (introPart != null)
					{
						PlatformUI.getWorkbench().getIntroManager()
								.closeIntro(introPart);
					}
				}
			}
			else
			{
				MessageDialog.openInformation(null, "Error",
						"Failed to locate wizard: " + sWizardID);
			}
		
		}catch(Exception except){
			LogManager.getInstance().logThrowable("GDLogTest", except);
		}
	}

}
