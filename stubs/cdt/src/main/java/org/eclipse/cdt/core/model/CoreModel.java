/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();
	private final Map<IProject, ICProjectDescription> descriptions = new HashMap<>();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return descriptions.get(project);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) {
		descriptions.put(project, description);
	}
}
