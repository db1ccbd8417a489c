/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IResource;

/** A build configuration of a project; the same id names it in the managed and the project model. */
public class Configuration implements IConfiguration, ICConfigurationDescription {
	private final String id;
	private final String name;
	private final IResource owner;
	private final ToolChain toolChain;

	public Configuration(String id, String name, IResource owner, ToolChain toolChain) {
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.toolChain = toolChain;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public IResource getOwner() {
		return owner;
	}

	public IToolChain getToolChain() {
		return toolChain;
	}

	public ITool calculateTargetTool() {
		return toolChain.getTargetTool();
	}
}
