/*
 * Stand-in for CDT (not served by any registry): only the members this project calls.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu2;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import com.cyralix.mbs.GDMakefileGenerator;
import com.cyralix.mbs.ScriptFileCommandGenerator;

/**
 * CDT's part of J8 and J9, and no more: a configuration of the project folder args[0] whose
 * linker has the script-file entries args[1..]; prints the link rule's dependencies from
 * GDMakefileGenerator and the option's command from ScriptFileCommandGenerator.
 */
public class LinkerScriptExample {
	public static void main(String[] args) {
		IProject project = project(new File(args[0]).getAbsoluteFile(), java.util.Arrays.copyOfRange(args, 1, args.length));
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		ITool linker = info.getDefaultConfiguration().calculateTargetTool();
		IOption scriptFile = linker.getOptionBySuperClassId(GDMakefileGenerator.RISCVCLinkerScriptFileID);

		GnuMakefileGenerator generator = new GDMakefileGenerator();
		generator.initialize(project, info, null);
		Vector<String> dependencies = new Vector<>();
		generator.getToolInputsOutputs(linker, new Vector<>(), dependencies, new Vector<>(), new Vector<>(), new Vector<>(),
				new Vector<>(), new Vector<>(), true, new Vector<>());
		System.out.println("link dependencies: " + dependencies);
		System.out.println("script option command: " + new ScriptFileCommandGenerator().generateCommand(scriptFile, null));
	}

	/**
	 * The project of the folder, registered with one configuration "Debug" whose target tool, the
	 * linker (super-class id "linker"), has the script-file entries.
	 */
	public static IProject project(File folder, String... scripts) {
		IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, a) -> switch (method.getName()) {
				case "getName" -> folder.getName();
				case "getLocation" -> new Path(folder.getPath());
				case "getProject" -> proxy;
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == a[0];
				default -> null;
				});
		Option scriptFile = new Option("script.1", new Option(GDMakefileGenerator.RISCVCLinkerScriptFileID, null, IOption.STRING_LIST),
				IOption.STRING_LIST, scripts);
		Tool linker = new Tool("linker.1", GDMakefileGenerator.RISCVLinker, "linker", scriptFile);
		ManagedProject managedProject = new ManagedProject(
				new Configuration("debug.1", "Debug", project, new ToolChain("toolchain.1", "linker", linker)));
		ManagedBuildManager.createBuildInfo(project).setManagedProject(managedProject);
		CoreModel.getDefault().setProjectDescription(project, managedProject);
		return project;
	}
}
