/*
 * The new MCU project wizard (Welcome page "create" link and File > New): one page with the project
 * name and the MCU, chosen from the MCU data shipped in the series folders of the Resource folder.
 * Finish creates the project with inc/ and src/, its .gdc for the MCU, the MCU's memory in the project
 * preferences and the linker script written from the series' template, then opens the .gdc.
 */
package com.cyralix.templates.target.gdconfigui;

import com.cyralix.mbs.ProjectUpdateFile;
import com.cyralix.utils.preferences.EclipsePreferences;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.ide.IDE;

public class GDProjectWizard extends Wizard implements INewWizard {
	/** Qualifier of the project preferences (the bundle's id, as for the debug settings). */
	private static final String PREFERENCES_QUALIFIER = "com.cyralix";
	/** Linker-script template in each series folder; the script is written under ldscripts/ without ".tmpl". */
	static final String LINKER_TEMPLATE = "gd32_flash.ld.tmpl";

	private IWorkbench workbench;
	ProjectPage page;

	public GDProjectWizard() {
		setWindowTitle("New MCU Project");
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	@Override
	public void addPages() {
		page = new ProjectPage();
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		String name = page.name.getText().trim();
		String mcu = page.mcu.getText();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		try {
			project.create(null);
			project.open(null);
			project.getFolder("inc").create(true, true, null);
			project.getFolder("src").create(true, true, null);
			IFile gdc = project.getFile(name + ".gdc");
			gdc.create(new ByteArrayInputStream(("MCU=" + mcu + "\nVersion=1\n").getBytes(StandardCharsets.UTF_8)), true, null);
			EclipsePreferences preferences = new EclipsePreferences(PREFERENCES_QUALIFIER);
			if (!writeLinkerScript(project, page.mcus.get(mcu), preferences)) {
				throw new IOException("Cannot write the linker script from the template of " + mcu);
			}
			preferences.flush(project);
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			IDE.openEditor(workbench.getActiveWorkbenchWindow().getActivePage(), gdc);
			return true;
		} catch (Exception e) {
			page.setErrorMessage(e.getMessage());
			return false;
		}
	}

	/**
	 * Puts the MCU's memory (its data file's Memory element) and the paths of the series' template and
	 * of the project's script into the project preferences, and writes the script from them.
	 * 
	 * @return false when the script cannot be written (ProjectUpdateFile.updateLinkFile)
	 */
	static boolean writeLinkerScript(IProject project, File mcuFile, EclipsePreferences preferences) throws DocumentException {
		Element memory = new SAXReader().read(mcuFile).getRootElement().element("Memory");
		File template = new File(mcuFile.getAbsoluteFile().getParentFile(), LINKER_TEMPLATE);
		File script = new File(project.getLocation().toFile(),
				EclipsePreferences.RELATIVE_LD_FOLDER + File.separator + LINKER_TEMPLATE.replace(".tmpl", ""));
		script.getParentFile().mkdirs();
		preferences.putLinkFileSrcPath(template.getPath(), project);
		preferences.putLinkFileTargetPath(script.getPath(), project);
		preferences.putLinkFileFlashOrigin(memory.attributeValue("FlashOrigin"), project);
		preferences.putLinkFileFlashlength(memory.attributeValue("FlashLength"), project);
		preferences.putLinkFileRamOrigin(memory.attributeValue("RamOrigin"), project);
		preferences.putLinkFileRamLength(memory.attributeValue("RamLength"), project);
		return ProjectUpdateFile.updateLinkFile(project, preferences);
	}

	/** The project name and the MCU; an empty name keeps Finish disabled. */
	static class ProjectPage extends WizardPage {
		/** MCU name to its data file */
		final Map<String, File> mcus = McuFactory.mcuFiles();
		Text name;
		Combo mcu;

		ProjectPage() {
			super("project");
			setTitle("MCU Project");
			setDescription("Create a project for an MCU.");
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("Project name:");
			name = new Text(composite, SWT.BORDER);
			name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			name.addModifyListener(e -> validate());
			new Label(composite, SWT.NONE).setText("MCU:");
			mcu = new Combo(composite, SWT.READ_ONLY);
			mcu.setItems(mcus.keySet().toArray(new String[0]));
			mcu.select(0);
			setControl(composite);
			validate();
		}

		private void validate() {
			setErrorMessage(name.getText().trim().isEmpty() ? "Enter a project name." : null);
			setPageComplete(getErrorMessage() == null && mcu.getSelectionIndex() >= 0);
		}
	}
}
