/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu2;

import java.util.Vector;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/** The makefile generator of a configuration; subclasses add to the rules of its tools. */
public class GnuMakefileGenerator {
	private IConfiguration config;

	public GnuMakefileGenerator() {
	}

	public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor) {
		config = info.getDefaultConfiguration();
	}

	protected IConfiguration getConfig() {
		return config;
	}

	/** Collects what the rule of a tool needs and makes; true when the tool can be built. */
	protected boolean getToolInputsOutputs(ITool tool, Vector<String> inputs, Vector<String> dependencies,
			Vector<String> outputs, Vector<String> enumeratedPrimaryOutputs, Vector<String> enumeratedSecondaryOutputs,
			Vector<String> outputVariables, Vector<String> additionalTargets, boolean bTargetTool,
			Vector<String> managedProjectOutputs) {
		return tool != null;
	}

	/** Escapes the blanks that make would read as separators. */
	public String ensurePathIsGNUMakeTargetRuleCompatibleSyntax(String path) {
		return path.replace(" ", "\\ ");
	}

	/** True for a resource inside the build folder of the configuration. */
	public boolean isGeneratedResource(IResource resource) {
		return resource.getProjectRelativePath().segmentCount() > 0
				&& resource.getProjectRelativePath().segment(0).equals(config.getName());
	}
}
