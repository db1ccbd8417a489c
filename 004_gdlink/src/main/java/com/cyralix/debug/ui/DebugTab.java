/*
 * The "Debugger" tab of the MCU debug launch configuration: the GDB server, the interface (swd/jtag)
 * and the MCU, above the block of the selected server (OpenocdDebug for the two GD-Link servers,
 * JlinkDebug for the J-Link one).
 */
package com.cyralix.debug.ui;

import com.cyralix.adapter.TargetAdapter.MbsType;
import com.cyralix.debug.AbstractDebugServer;
import com.cyralix.debug.gdlink.OpenocdDebug;
import com.cyralix.debug.jlink.JlinkDebug;
import com.cyralix.utils.constants.DebugConstants;
import com.cyralix.utils.constants.DebugConstants.GDLinkDebuggerServerEnum;
import com.cyralix.utils.constants.DebugConstants.interfaceEnum;
import com.cyralix.venustool.mcuxmlinfo.McuFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DebugTab extends AbstractLaunchConfigurationTab {

	/* the MCUs of the MCU data, as the new-project wizard lists them */
	private final String[] fMcus = McuFactory.mcuFiles().keySet().toArray(new String[0]);

	private final OpenocdDebug fOpenocd = new OpenocdDebug();
	private final JlinkDebug fJlink = new JlinkDebug();

	private Combo fServer;
	private Combo fInterface;
	private Combo fMcu;
	private Composite fBlocks;	// holds the blocks of both servers, one shown at a time

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(comp);
		fServer = createCombo(comp, "GDB Server:", SWT.READ_ONLY, GDLinkDebuggerServerEnum.values());
		fInterface = createCombo(comp, "Interface:", SWT.READ_ONLY, interfaceEnum.values());
		fMcu = createCombo(comp, "MCU:", SWT.DROP_DOWN, fMcus);

		fBlocks = new Composite(comp, SWT.NONE);
		fBlocks.setLayout(new StackLayout());
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(fBlocks);
		fOpenocd.createControl(fBlocks, this);
		fJlink.createControl(fBlocks, this);
		setControl(comp);
	}

	private Combo createCombo(Composite comp, String label, int style, Object[] items) {
		new Label(comp, SWT.NONE).setText(label);
		Combo combo = new Combo(comp, style);
		for (Object item : items) {
			combo.add(item.toString());
		}
		GridDataFactory.swtDefaults().hint(200, SWT.DEFAULT).applyTo(combo);
		/* a change of server, interface or MCU shows the server's block; performApply updates it */
		combo.addModifyListener(e -> {
			((StackLayout) fBlocks.getLayout()).topControl = getServer(fServer.getText()).getControl();
			fBlocks.layout();
			updateLaunchConfigurationDialog();
		});
		return combo;
	}

	/**
	 * The blocks' settings are written here; the server, interface and MCU are written by the first
	 * performApply, which then fills in the server's arguments. The configuration is mapped to the
	 * project selected in the workbench (its openocd_gdlink folder holds the OpenOCD .cfg files).
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		IResource resource = DebugUITools.getSelectedResource();
		if (resource != null) {
			configuration.setMappedResources(new IResource[] { resource.getProject() });
		}
		fOpenocd.setDefaults(configuration, getMbsType(fMcus[0]), GDLinkDebuggerServerEnum.GDLinkGDBServer.toString(), "");
		fJlink.setDefaults(configuration, getMbsType(fMcus[0]), GDLinkDebuggerServerEnum.JGDBServer.toString(), "");
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			String server = configuration.getAttribute(DebugConstants.GdlinkDebuggerServer, GDLinkDebuggerServerEnum.GDLinkGDBServer.toString());
			fServer.setText(server);
			fInterface.setText(configuration.getAttribute(DebugConstants.debugInterface, interfaceEnum.swd.toString()));
			fMcu.setText(configuration.getAttribute(DebugConstants.launchDevice, fMcus[0]));
			fOpenocd.initializeFrom(configuration, getMbsType(fMcu.getText()), server, "");
			fJlink.initializeFrom(configuration, getMbsType(fMcu.getText()), server, "");
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the server, interface and MCU; when one of them differs from the stored one (a new
	 * configuration has none) the server's block is updated first, then it applies its own settings.
	 * They are stored before the update, so that the dialog's apply, which the update's text changes
	 * call again, does not update the block once more.
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		String server = fServer.getText();
		String iface = fInterface.getText();
		String mcu = fMcu.getText();
		AbstractDebugServer block = getServer(server);
		try {
			boolean changed = !(server.equals(configuration.getAttribute(DebugConstants.GdlinkDebuggerServer, ""))
					&& iface.equals(configuration.getAttribute(DebugConstants.debugInterface, ""))
					&& mcu.equals(configuration.getAttribute(DebugConstants.launchDevice, "")));
			configuration.setAttribute(DebugConstants.GdlinkDebuggerServer, server);
			configuration.setAttribute(DebugConstants.debugInterface, iface);
			configuration.setAttribute(DebugConstants.launchDevice, mcu);
			if (changed) {
				block.UpdateGroup(configuration, server, iface, mcu);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		block.performApply(configuration, getMbsType(mcu));
	}

	@Override
	public String getName() {
		return "Debugger";
	}

	/**
	 * Public, so that the server blocks can tell the dialog of their changes.
	 */
	@Override
	public void updateLaunchConfigurationDialog() {
		super.updateLaunchConfigurationDialog();
	}

	/**
	 * @return the default arguments of the J-Link GDB server (the J-Link block adds the device).
	 */
	public String getJlinkServerStartupArgs() {
		return "-if swd -speed 4000";
	}

	private AbstractDebugServer getServer(String server) {
		return server.equals(GDLinkDebuggerServerEnum.JGDBServer.toString()) ? fJlink : fOpenocd;
	}

	/**
	 * @return the core family of an MCU: the GD32V parts are RISC-V, the others ARM.
	 */
	public static MbsType getMbsType(String mcu) {
		return mcu.toUpperCase().startsWith("GD32V") ? MbsType.RISCV : MbsType.ARM;
	}
}
