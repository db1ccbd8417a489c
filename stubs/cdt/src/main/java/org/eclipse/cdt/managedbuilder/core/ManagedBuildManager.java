/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ManagedBuildManager {
	private static final Map<IResource, IManagedBuildInfo> buildInfos = new HashMap<>();
	private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]+)\\}");

	/** Registers a new, empty build information for the resource and returns it. */
	public static ManagedBuildInfo createBuildInfo(IResource resource) {
		ManagedBuildInfo info = new ManagedBuildInfo();
		buildInfos.put(resource, info);
		return info;
	}

	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		return buildInfos.get(resource);
	}

	/**
	 * Resolves ${ProjName} and ${ProjDirPath} of a configuration; every other macro is left to make
	 * as $(NAME).
	 */
	public static IBuildMacroProvider getBuildMacroProvider() {
		return (value, nonListDelimiter, listDelimiter, contextType, contextData) -> {
			IProject project = contextType == IBuildMacroProvider.CONTEXT_CONFIGURATION
					&& contextData instanceof IConfiguration ? ((IConfiguration) contextData).getOwner().getProject() : null;
			Matcher m = MACRO.matcher(value);
			StringBuilder out = new StringBuilder();
			while (m.find()) {
				String name = m.group(1);
				String resolved = "$(" + name + ")";
				if (project != null && name.equals("ProjName"))
					resolved = project.getName();
				else if (project != null && name.equals("ProjDirPath"))
					resolved = project.getLocation().toString();
				m.appendReplacement(out, Matcher.quoteReplacement(resolved));
			}
			return m.appendTail(out).toString();
		};
	}
}
