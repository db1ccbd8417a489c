/*
 * Hosts a project's .gdc configuration in an Eclipse multi-page editor. init closes any other open
 * GdcEditor, then loads the file into the global state through GdcFile. createPartControl builds
 * the toolbar and lets the superclass call createPages, which embeds three Swing pages. Work on
 * the configuration runs on the AWT event thread, and results that touch SWT widgets or the
 * workspace come back through Display.asyncExec. A 500 ms timer mirrors
 * GlobalVariables.isDirtyFlag into the editor's dirty mark, doSave writes GdcFile.save() back to
 * the file, and dispose releases the global state.
 */
package com.cyralix.venustool.editor;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

import com.cyralix.codegenerate.filegenerate.FileGenerate;
import com.cyralix.codepreview.CodePreview;
import com.cyralix.codepreview.util.CodePreviewUtil;
import com.cyralix.log.LogConfig;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.periconfigview.PeriConfigurationView;
import com.cyralix.periconfigview.ProjectManagerView;
import com.cyralix.venustool.GdcFile;
import com.cyralix.venustool.GlobalVariables;

/**
 * The editor of a project's .gdc file: the peripheral configuration, Project Manager and code
 * preview pages (Swing, embedded through SWT_AWT) under a toolbar with "Generate Code" and "Clear".
 * The configuration state is global, so one .gdc is open at a time: opening another closes the open one first.
 */
public class GdcEditor extends MultiPageEditorPart {

	/**
	 * Index of the Code Preview page: createPages adds the pages as 0, 1 and 2, so reordering them
	 * means changing this value.
	 */
	private static final int PAGE_CODE_PREVIEW = 2;

	/**
	 * Set only after a successful load; dispose uses null to tell an editor that failed to open
	 * from one that opened.
	 */
	private IFile file;
	/**
	 * The last isDirtyFlag value reported to the workbench; the timer fires PROP_DIRTY only when
	 * the flag differs from it.
	 */
	private boolean dirty;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("Not a project file: " + input.getName());
		}
		IFile opening = ((IFileEditorInput) input).getFile();
		for (IEditorReference open : site.getPage().getEditorReferences()) {
			IEditorPart other = open.getEditor(false);
			// closeEditor with save true lets the user save the other editor first; false means it
			// stayed open, for example on cancel, and then this editor refuses to open.
			if (other instanceof GdcEditor && other != this && !site.getPage().closeEditor(other, true)) {
				throw new PartInitException(other.getTitle() + " stays open: one .gdc is open at a time");
			}
		}
		// getContents(true) reads the file even when the workspace is out of sync with the disk.
		try (InputStream in = opening.getContents(true)) {
			if (!GdcFile.load(in.readAllBytes())) {
				throw new PartInitException("No MCU data for " + opening.getFullPath());
			}
		} catch (PartInitException e) {
			throw e;
		} catch (Exception e) {
			LogManager.getInstance().logThrowable("Cannot open " + opening.getFullPath(), e);
			throw new PartInitException("Cannot open " + opening.getFullPath() + ": " + e);
		}
		file = opening;
		LogConfig.setLogFormat(file.getProject().getLocation().toOSString());
		super.init(site, input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = layout.marginHeight = 0;
		area.setLayout(layout);
		ToolBar toolBar = new ToolBar(area, SWT.FLAT | SWT.RIGHT);
		ToolItem generate = new ToolItem(toolBar, SWT.PUSH);
		generate.setText("Generate Code");
		generate.addListener(SWT.Selection, e -> generateCode());
		ToolItem clear = new ToolItem(toolBar, SWT.PUSH);
		clear.setText("Clear");
		// Clearing runs on the AWT thread, where the Swing panel it refreshes lives.
		clear.addListener(SWT.Selection, e -> EventQueue.invokeLater(() -> {
			GdcFile.clear();
			PeriConfigurationView.UpdatePeriConfigPanel();
		}));
		Composite pages = new Composite(area, SWT.NONE);
		pages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pages.setLayout(new FillLayout());
		// The superclass builds its page container inside pages and calls createPages;
		// watchDirtyFlag must come after this because it needs getContainer().
		super.createPartControl(pages);
		watchDirtyFlag();
	}

	@Override
	protected void createPages() {
		setPageText(addPage(embed(PeriConfigurationView::createPartControl)), "Peripheral Configuration");
		setPageText(addPage(embed(() -> ProjectManagerView.getInstance().createPartControl())), "Project Manager");
		setPageText(addPage(embed(CodePreview::createPartControl)), "Code Preview");
	}

	/** The code preview compares what would be generated now with the project's files. */
	@Override
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		if (newPageIndex == PAGE_CODE_PREVIEW) {
			// The path is taken on the SWT thread before the hand-off, and the template files are
			// refreshed before the preview compares against them.
			String projectPath = file.getProject().getLocation().toOSString();
			EventQueue.invokeLater(() -> {
				CodePreviewUtil.updateTemplateFile(projectPath);
				CodePreview.updateCodePreview();
			});
		}
	}

	/** @return an SWT page whose content is the Swing component the supplier builds on the AWT thread */
	private Composite embed(Supplier<JComponent> content) {
		// SWT.EMBEDDED is what SWT_AWT.new_Frame needs to host an AWT frame in this composite.
		Composite embedded = new Composite(getContainer(), SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(embedded);
		// The Swing component is built later on the AWT thread, so the page stays blank until
		// then.
		EventQueue.invokeLater(() -> {
			frame.add(content.get());
			frame.validate();
		});
		return embedded;
	}

	/** The Swing pages set GlobalVariables.isDirtyFlag; the editor's dirty mark follows it. */
	private void watchDirtyFlag() {
		getContainer().getDisplay().timerExec(500, new Runnable() {
			@Override
			public void run() {
				// Not rescheduling once the container is disposed ends the polling.
				if (getContainer() == null || getContainer().isDisposed()) {
					return;
				}
				// Example: the flag turns true while dirty is false, so dirty becomes true and the
				// workbench re-reads isDirty; on the following ticks both match and nothing fires.
				if (dirty != GlobalVariables.getInstance().isDirtyFlag) {
					dirty = !dirty;
					firePropertyChange(PROP_DIRTY);
				}
				getContainer().getDisplay().timerExec(500, this);
			}
		});
	}

	/** Generates the project's code from the configuration; illegal values are listed and nothing is written. */
	private void generateCode() {
		String projectPath = file.getProject().getLocation().toOSString();
		// Captured on the SWT thread so the AWT task can post its result back.
		Display display = getContainer().getDisplay();
		EventQueue.invokeLater(() -> {
			Map<String, Map<String, String>> illegal = FileGenerate.GenerateProjectCode(projectPath);
			// The dialog and the workspace refresh happen back on the SWT thread.
			display.asyncExec(() -> {
				if (!illegal.isEmpty()) {
					MessageDialog.openError(getSite().getShell(), "Generate Code",
							"Illegal values, no code was generated:\n" + illegal);
					return;
				}
				try {
					// Refreshing makes the workspace see the files that generation wrote to disk.
					file.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e) {
					LogManager.getInstance().logThrowable("Cannot refresh " + file.getProject().getName(), e);
				}
			});
		});
	}

	@Override
	public boolean isDirty() {
		// Reads the flag directly, so the answer is current even between timer ticks.
		return GlobalVariables.getInstance().isDirtyFlag;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			byte[] text = GdcFile.save().getBytes(StandardCharsets.UTF_8);
			file.setContents(new ByteArrayInputStream(text), true, true, monitor);
			// Tells the workbench to query isDirty again after the write.
			firePropertyChange(PROP_DIRTY);
		} catch (CoreException e) {
			LogManager.getInstance().logThrowable("Cannot save " + file.getFullPath(), e);
			MessageDialog.openError(getSite().getShell(), "Save", e.getMessage());
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void dispose() {
		if (file != null) { // an editor that did not open leaves the open one's state alone
			// Releases the global configuration, then disposes the Swing view on the AWT thread.
			GdcFile.close();
			EventQueue.invokeLater(PeriConfigurationView::dispose);
		}
		super.dispose();
	}
}
