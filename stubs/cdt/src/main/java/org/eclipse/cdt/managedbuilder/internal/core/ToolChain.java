/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/** The tools of a configuration and the id of the one that makes the build artefact. */
public class ToolChain implements IToolChain {
	private final String id;
	private final String targetToolId;
	private final Tool[] tools;

	public ToolChain(String id, String targetToolId, Tool... tools) {
		this.id = id;
		this.targetToolId = targetToolId;
		this.tools = tools;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return id;
	}

	public ITool[] getToolsBySuperClassId(String superId) {
		List<ITool> found = new ArrayList<>();
		for (Tool tool : tools)
			if (tool.isExtensionOf(superId))
				found.add(tool);
		return found.toArray(new ITool[0]);
	}

	ITool getTargetTool() {
		for (Tool tool : tools)
			if (tool.isExtensionOf(targetToolId))
				return tool;
		return null;
	}
}
