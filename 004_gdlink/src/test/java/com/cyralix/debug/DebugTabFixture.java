/*
 * Tests only: a launch configuration working copy over a map, mapped to a project folder (the platform's
 * working copies need a running workspace), and the controls of a DebugTab.
 */
package com.cyralix.debug;

import com.cyralix.debug.ui.DebugTab;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DebugTabFixture {

	/** A working copy of no attributes, mapped to the project in the given folder. */
	public static ILaunchConfigurationWorkingCopy workingCopy(Path project) {
		IProject mapped = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(self, method, args) -> switch (method.getName()) {
					case "getProject" -> self;
					case "getLocation" -> IPath.fromOSString(project.toString());
					default -> null;
				});
		Map<Object, Object> attributes = new HashMap<>();
		return (ILaunchConfigurationWorkingCopy) Proxy.newProxyInstance(ILaunchConfigurationWorkingCopy.class.getClassLoader(),
				new Class<?>[] { ILaunchConfigurationWorkingCopy.class }, (self, method, args) -> switch (method.getName()) {
					case "getAttribute" -> attributes.getOrDefault(args[0], args[1]);
					case "setAttribute" -> attributes.put(args[0], args[1]);
					case "getMappedResources" -> new IResource[] { mapped };
					default -> null;
				});
	}

	/** The tab's combo: 0 the server, 1 the interface, 2 the MCU. */
	public static Combo combo(DebugTab tab, int index) {
		return (Combo) ((Composite) tab.getControl()).getChildren()[2 * index + 1];
	}

	/** A text of a server block (0 GD-Link, 1 J-Link): 1 the Config Options, 3 (J-Link) the Reset Type. */
	public static Text text(DebugTab tab, int block, int index) {
		Composite blocks = (Composite) ((Composite) tab.getControl()).getChildren()[6];
		return (Text) ((Composite) blocks.getChildren()[block]).getChildren()[index];
	}
}
