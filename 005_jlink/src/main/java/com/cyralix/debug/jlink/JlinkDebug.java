/*
 * Provides the J-Link GDB server settings panel for a debug launch configuration and the GDB
 * command scripts used with that server. createControl builds a two-column composite holding a
 * read-only server options box and an editable reset type field, and it must run before
 * initializeFrom, performApply or UpdateGroup, which dereference those widgets. setDefaults seeds
 * the configuration with reset and run scripts. initializeFrom copies stored attributes into the
 * widgets, performApply writes them back, and UpdateGroup rebuilds the options text from the
 * selected MCU and interface.
 */
package com.cyralix.debug.jlink;

import com.cyralix.adapter.AdapterUtils;
import com.cyralix.adapter.TargetAdapter.MbsType;
import com.cyralix.adapter.jlink.JLinkOperation;
import com.cyralix.debug.AbstractDebugServer;
import com.cyralix.debug.ui.DebugTab;
import com.cyralix.utils.constants.DebugConstants.GDLinkDebuggerServerEnum;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class JlinkDebug extends AbstractDebugServer {

	/**
	 * Reset type entry; disabled and blank for ARM cores, so performApply then stores an empty
	 * string.
	 */
	private Text fResetType;
	private Composite fSettingsComp;
	/**
	 * Server startup options; read-only in the UI, so only initializeFrom and UpdateGroup change
	 * it.
	 */
	private Text fGdbServerOtherOptions;
	
	public JlinkDebug() {
		super();
	}
	
	@Override
	public void setDefaults(final ILaunchConfigurationWorkingCopy configuration, final MbsType clientTool, final String GdbServer, final String ServerArgs) {
		
		// The reset and run scripts are stored in separate debug and run variants, each built by
		// the methods at the end of this class.
		configuration.setAttribute("com.cyralix.debug.launch.resetCommands.indebug", getResetCommands(true, clientTool));
		configuration.setAttribute("com.cyralix.debug.launch.runCommands.indebug", getRunCommands(true));
		configuration.setAttribute("com.cyralix.debug.launch.resetCommands.inrun", getResetCommands(false, clientTool));
		configuration.setAttribute("com.cyralix.debug.launch.runCommands.inrun", getRunCommands(false));
		configuration.setAttribute("com.cyralix.debug.launch.remoteCommand", "target remote");
		// Only RISC-V gets a default reset type of "1"; for other core types this attribute is
		// left as it was.
		if (clientTool == MbsType.RISCV) {
			configuration.setAttribute("com.cyralix.debug.launch.resettype", "1");
		}
	}
	
	@Override
	public void initializeFrom(final ILaunchConfiguration configuration, final MbsType clientTool, final String GdbServer, final String ServerArgs) {
		try {
			// ServerArgs is the fallback when the configuration has no stored server parameters.
			fGdbServerOtherOptions.setText(configuration.getAttribute("com.cyralix.debug.launch.serverParam", ServerArgs));
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// For ARM the reset type does not apply, so the field is disabled and cleared instead of
		// read from the configuration.
		if (clientTool == MbsType.ARM) {
			fResetType.setEnabled(false);
			fResetType.setText("");
		} else {
			fResetType.setEnabled(true);
			String resetType = "";
			try {
				resetType = configuration.getAttribute("com.cyralix.debug.launch.resettype", "");
			} catch (CoreException e) {
				e.printStackTrace();
			}
			fResetType.setText(resetType);
		}
	}

	@Override
	public void performApply(final ILaunchConfigurationWorkingCopy configuration, final MbsType clientTool) {
		// Whatever the field holds is saved, including an empty string when the field was cleared
		// for ARM.
		configuration.setAttribute("com.cyralix.debug.launch.resettype", fResetType.getText());
		configuration.setAttribute("com.cyralix.debug.launch.remoteCommand", "target remote");
		
	    String stringValue= fGdbServerOtherOptions.getText();
	    configuration.setAttribute("com.cyralix.debug.launch.serverParam", stringValue);
	}

	@Override
	public Composite getControl() {
		return fSettingsComp;
	}
	
	@Override
	public void UpdateGroup(ILaunchConfigurationWorkingCopy configuration, String GdbServer, String Interface, String McuNo) {
		String text = null;
		try {
		    text = configuration.getAttribute("com.cyralix.debug.launch.serverParam", fGdbServerOtherOptions.getText());
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		// The options are rebuilt only when the selected server name contains the J-Link server
		// enum text; otherwise the box keeps its current value.
		if(GdbServer.contains(GDLinkDebuggerServerEnum.JGDBServer.toString())) {
			String jlinkMcuNo = JLinkOperation.getJlinkMCUPart(McuNo);
			String defaultConfig = debuggerTab.getJlinkServerStartupArgs();
			// The device part comes from the MCU number, and the rest comes from the startup
			// arguments supplied by the inherited debuggerTab.
			text = "-device " + jlinkMcuNo + " " + defaultConfig;
			// When the lowercased text does not mention the chosen interface, the first of "jtag"
			// or "swd" that it does mention is swapped for it. For example, with Interface "swd"
			// and defaults "-if jtag", the text becomes "-device <part> -if swd".
			if(!text.toLowerCase().contains(Interface)) {
				if( text.toLowerCase().contains("jtag")) {
					text = text.replace("jtag", Interface);
				}else if(text.toLowerCase().contains("swd")) {
					text = text.replace("swd", Interface);
				}
			}
			fGdbServerOtherOptions.setText(text);
		}
	}
	
	
	@Override
	public void createControl(Composite parent, DebugTab dt) {
		super.createControl(parent,  dt);
		fSettingsComp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(fSettingsComp);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(fSettingsComp);
		
		//server startup arguments by default 
		Label configOptionsLabel = new Label(fSettingsComp, SWT.NONE);
		configOptionsLabel.setText("Config Options");
		GridDataFactory.swtDefaults().applyTo(configOptionsLabel);
		
		fGdbServerOtherOptions = new Text(fSettingsComp, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(fGdbServerOtherOptions);
		// Read-only so that the options always reflect the MCU and interface chosen elsewhere.
		fGdbServerOtherOptions.setEditable(false);
		
		//GDB reset type 
		Label resetTypeLabel = new Label(fSettingsComp, SWT.NONE);
		resetTypeLabel.setText("Reset Type:");
		GridDataFactory.swtDefaults().applyTo(resetTypeLabel);
		fResetType = new Text(fSettingsComp, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(fResetType);

		// SWT raises modify events for setText as well as for typing, so loading a configuration
		// also refreshes the launch dialog.
		fResetType.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				JlinkDebug.this.updateLaunchDialog();
			}
		});
	}

	@Override
	public String getDefaultPortNumber() {
		return "2331";
	}

	@Override
	public int getSleepTime() {
		return 4;
	}

	@Override
	public String getServerLocation(MbsType type, String McuNo, String Server, String Location) {
		// All arguments are ignored; the path always comes from the adapter utilities.
		return AdapterUtils.getJlinkServerCLPath();
	}
	
	@Override
	public String getRunCommands(boolean isDebugging) {
		// The debug script resets the target, sets a temporary breakpoint at main and continues,
		// so execution halts once on entry to main.
		if (isDebugging) {
			return new StringBuilder("monitor reset").append(System.lineSeparator())
					.append("tbreak main").append(System.lineSeparator())
					.append("continue").append(System.lineSeparator())
					.toString();
		}
		return new StringBuilder("monitor reset").append(System.lineSeparator())
				.append("continue").append(System.lineSeparator())
				.append("continue").append(System.lineSeparator())
				.toString();
	}
	
	@Override
	public String getResetCommands(boolean isDebugging, MbsType coreType) {
		// The debug and run branches build identical scripts. The RISC-V scripts add "monitor
		// reset 1" before load and the ARM scripts do not. Each command ends with the platform
		// line separator.
		if (isDebugging) {
			if(coreType == MbsType.RISCV) {
				return new StringBuilder("monitor speed 30").append(System.lineSeparator())
						.append("monitor endian little").append(System.lineSeparator())
						.append("monitor reset").append(System.lineSeparator())
						.append("monitor speed 500").append(System.lineSeparator())
						.append("monitor flash download = 1").append(System.lineSeparator())
						.append("monitor reset 1").append(System.lineSeparator())
						.append("load").append(System.lineSeparator())
						.toString();
			} else if(coreType == MbsType.ARM) {
				return new StringBuilder("monitor speed 30").append(System.lineSeparator())
						.append("monitor endian little").append(System.lineSeparator())
						.append("monitor reset").append(System.lineSeparator())
						.append("monitor speed 500").append(System.lineSeparator())
						.append("monitor flash download = 1").append(System.lineSeparator())
						.append("load").append(System.lineSeparator())
						.toString();
			}
		} else {
			if(coreType == MbsType.RISCV) {
				return new StringBuilder("monitor speed 30").append(System.lineSeparator())
						.append("monitor endian little").append(System.lineSeparator())
						.append("monitor reset").append(System.lineSeparator())
						.append("monitor speed 500").append(System.lineSeparator())
						.append("monitor flash download = 1").append(System.lineSeparator())
						.append("monitor reset 1").append(System.lineSeparator())
						.append("load").append(System.lineSeparator())
						.toString();
			} else if(coreType == MbsType.ARM) {
				return new StringBuilder("monitor speed 30").append(System.lineSeparator())
						.append("monitor endian little").append(System.lineSeparator())
						.append("monitor reset").append(System.lineSeparator())
						.append("monitor speed 500").append(System.lineSeparator())
						.append("monitor flash download = 1").append(System.lineSeparator())
						.append("load").append(System.lineSeparator())
						.toString();
			}
		}
		// Core types other than RISC-V and ARM get an empty script.
		return "";
	}
}
