/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;

public class ManagedBuildInfo implements IManagedBuildInfo {
	private ManagedProject managedProject;

	public void setManagedProject(ManagedProject managedProject) {
		this.managedProject = managedProject;
	}

	public IManagedProject getManagedProject() {
		return managedProject;
	}

	public IConfiguration getDefaultConfiguration() {
		return (IConfiguration) managedProject.getActiveConfiguration();
	}
}
