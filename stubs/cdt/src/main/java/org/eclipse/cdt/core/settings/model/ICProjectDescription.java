/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescription {
	ICConfigurationDescription getActiveConfiguration();

	ICConfigurationDescription[] getConfigurations();
}
