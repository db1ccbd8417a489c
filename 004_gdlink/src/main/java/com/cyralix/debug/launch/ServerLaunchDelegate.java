/*
 * The launch of the MCU debug launch configuration: starts the GDB server chosen in the Debugger tab
 * (DebugTab) with its stored arguments and its port, as a process of the launch (shown in the Console),
 * and waits the time the server needs before a GDB client can connect.
 */
package com.cyralix.debug.launch;

import com.cyralix.debug.AbstractDebugServer;
import com.cyralix.debug.gdlink.OpenocdDebug;
import com.cyralix.debug.jlink.JlinkDebug;
import com.cyralix.debug.ui.DebugTab;
import com.cyralix.utils.constants.DebugConstants;
import com.cyralix.utils.constants.DebugConstants.GDLinkDebuggerServerEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class ServerLaunchDelegate implements ILaunchConfigurationDelegate {

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		String server = configuration.getAttribute(DebugConstants.GdlinkDebuggerServer, GDLinkDebuggerServerEnum.GDLinkGDBServer.toString());
		String mcu = configuration.getAttribute(DebugConstants.launchDevice, "");
		AbstractDebugServer block = server.equals(GDLinkDebuggerServerEnum.JGDBServer.toString()) ? new JlinkDebug() : new OpenocdDebug();
		String location = block.getServerLocation(DebugTab.getMbsType(mcu), mcu, server, "");
		if (location.isEmpty()) {
			throw new CoreException(Status.error("No " + server + " executable is set in the preferences"));
		}
		List<String> command = new ArrayList<>(List.of(location));
		command.addAll(Arrays.asList(DebugPlugin.parseArguments(configuration.getAttribute(DebugConstants.serverParam, ""))));
		/* openocd takes the GDB port as a command, the other servers as an option */
		command.addAll(server.equals(GDLinkDebuggerServerEnum.Openocd.toString())
				? List.of("-c", "gdb_port " + block.getDefaultPortNumber()) : List.of("-port", block.getDefaultPortNumber()));
		DebugPlugin.newProcess(launch, DebugPlugin.exec(command.toArray(new String[0]), null), server);
		try {
			Thread.sleep(block.getSleepTime() * 1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
