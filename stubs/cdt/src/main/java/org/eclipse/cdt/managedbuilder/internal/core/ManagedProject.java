/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;

/** The configurations of a project; the first one is active. */
public class ManagedProject implements IManagedProject, ICProjectDescription {
	private final Configuration[] configurations;

	public ManagedProject(Configuration... configurations) {
		this.configurations = configurations;
	}

	public IConfiguration getConfiguration(String id) {
		for (Configuration configuration : configurations)
			if (configuration.getId().equals(id))
				return configuration;
		return null;
	}

	public ICConfigurationDescription getActiveConfiguration() {
		return configurations.length > 0 ? configurations[0] : null;
	}

	public ICConfigurationDescription[] getConfigurations() {
		return configurations;
	}
}
