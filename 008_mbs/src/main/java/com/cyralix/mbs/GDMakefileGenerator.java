/*
 * Extends the CDT GNU makefile generator so that the rule building the final target also depends
 * on its linker script, making make relink when the script changes. After the superclass has
 * filled the input, output and dependency lists, the target tool's name is checked against the ARM
 * and RISC-V linker name fields. On a match, the script-file option of the configuration's target
 * tool is read and its last entry is expanded into makefile form. A bare file name is then made
 * absolute by searching the project folder through ProjectUpdateFile, and the path is appended to
 * the dependencies once.
 */
package com.cyralix.mbs;

import java.util.Vector;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.makegen.gnu2.GnuMakefileGenerator;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class GDMakefileGenerator extends GnuMakefileGenerator {

    //ARM compile link.
    public static String ARMLinker = "";
    /**
     * The name fields are compared exactly with ITool.getName(), both to decide whether a tool is
     * a linker and to pick which of the script-file option ids below is read, so names and ids
     * must be kept in step.
     */
    public static String ARMCLinker = "";
    public static String ARMCLinkerScriptFileID = "com.cyralix.mbs.arm.option.linker.general.scriptFile";
    public static String ARMCAddLinker = "";
    public static String ARMCAddLinkerScriptFileID = "com.cyralix.mbs.arm.option.cpp.linker.general.scriptFile";
    
    //RISC compile link.
    public static String RISCVLinker = "GD RISC-V MCU Linker";
    public static String RISCVCLinker = "";
    public static String RISCVCLinkerScriptFileID = "com.cyralix.mbs.riscv.option.linker.general.scriptFile";
    public static String RISCVCAddLinker = "";
    public static String RISCVCAddLinkerScriptFileID = "com.cyralix.mbs.riscv.option.cpp.linker.general.scriptFile";

    /**
     * Only adds to the superclass result: the script dependency is appended when the superclass
     * succeeded and the tool builds the final target, so compile tools and failed calls are left
     * as the superclass made them.
     */
    @Override
    protected boolean getToolInputsOutputs(ITool tool, Vector<String> inputs, Vector<String> dependencies,
            Vector<String> outputs, Vector<String> enumeratedPrimaryOutputs, Vector<String> enumeratedSecondaryOutputs,
            Vector<String> outputVariables, Vector<String> additionalTargets, boolean bTargetTool,
            Vector<String> managedProjectOutputs) {

        boolean result = super.getToolInputsOutputs(tool, inputs, dependencies, outputs, enumeratedPrimaryOutputs,
                enumeratedSecondaryOutputs, outputVariables, additionalTargets, bTargetTool, managedProjectOutputs);

        if (result && bTargetTool && isLinkerTool(tool)) {
            addLinkerScriptDependencies(dependencies);
        }

        return result;
    }

    /**
     * Method Name : isLinkerTool
     *
     * Check the tool name
     */
    private boolean isLinkerTool(ITool tool) {
        // A null name never matches; otherwise the name must equal one of the six name fields
        // exactly, case included.
        String toolName = tool.getName();
        if ((toolName != null)
                && (toolName.equals(ARMLinker) || toolName.equals(ARMCLinker) || toolName.equals(ARMCAddLinker)
                        || toolName.equals(RISCVLinker) || toolName.equals(RISCVCLinker)
                        || toolName.equals(RISCVCAddLinker))) {
            return true;
        }
        return false;
    }

    /**
     * Method Name : addLinkerScriptDependencies
     *
     * Check if there is linker script and add this linker script to dependencies to force output build when linker script is changed
     * 
     * @param dependencies
     */
    private void addLinkerScriptDependencies(Vector<String> dependencies) {
        try {
            // The list comes from the configuration's target tool, looked up again there rather
            // than taken from the tool passed to getToolInputsOutputs.
            String[] linkerScripts = getLinkerScriptsFromConfiguration();

            if (linkerScripts != null && linkerScripts.length > 0) {

                // Only the last entry becomes a dependency: for a list of a.ld and b.ld the rule
                // depends on b.ld alone.
                String ldString = linkerScripts[linkerScripts.length - 1];

                // Build macros in the value are expanded for the current configuration and written
                // in makefile syntax, with list values joined by a space.
                ldString = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(
                        ldString, "", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, getConfig());

                // Superclass helper that rewrites the path into a form GNU make accepts as a rule
                // prerequisite.
                ldString = ensurePathIsGNUMakeTargetRuleCompatibleSyntax(ldString);

                // a bare file name is looked up inside the project to get its absolute path
                if (!((ldString.replace('\\', '/')).contains("/"))) {
                    // For example app.ld, which has neither slash nor backslash, is looked up by
                    // exact file name in the project's folder tree and replaced by the absolute
                    // path of the first match.
                    IProject project = getConfig().getOwner().getProject();
                    String projectLocation = project.getLocation().toOSString();
                    ldString = ProjectUpdateFile.parseLdFilePath(projectLocation, ldString);
                }

                // Keeps the script from appearing twice when the same path is already a
                // dependency.
                if (!dependencies.contains(ldString)) {
                    dependencies.add(ldString);
                }
            }
        }
        // report any exception and go on
        catch (Exception e) {
            System.err.println("" + e.getMessage());
        }
    }

    /**
     * Method Name : getLinkerScriptsFromConfiguration
     *
     * Get the link configuration file
     */
    private String[] getLinkerScriptsFromConfiguration() {

        try {
            IConfiguration config = getConfig();
            // calculateTargetTool gives the tool that builds the configuration's final artifact;
            // without one, null is returned.
            ITool linkerTool = config.calculateTargetTool();

            if (linkerTool != null) {

                IOption[] options = linkerTool.getOptions();

                for (IOption option : options) {
                    if (option != null) {
                        String idString = "";
                        // The wanted id depends only on the tool name, so it is the same on every
                        // pass: ARMLinker and ARMCLinker share the C script id, ARMCAddLinker uses
                        // the C++ one, and the RISC-V names follow the same pattern.
                        if (linkerTool.getName().equals(ARMLinker) || linkerTool.getName().equals(ARMCLinker)) {
                            idString = ARMCLinkerScriptFileID;
                        } else if (linkerTool.getName().equals(ARMCAddLinker)) {
                            idString = ARMCAddLinkerScriptFileID;
                        } else if (linkerTool.getName().equals(RISCVLinker) || linkerTool.getName().equals(RISCVCLinker)) {
                            idString = RISCVCLinkerScriptFileID;
                        } else if (linkerTool.getName().equals(RISCVCAddLinker)) {
                            idString = RISCVCAddLinkerScriptFileID;
                        }
                        // Options are matched through the id of the option they derive from; the
                        // first such option with at least one entry is returned, while an empty
                        // one lets the search go on.
                        if ((option.getSuperClass().getId().equals(idString))) {
                            try {
                                String[] LdFilePathList = option.getStringListValue();
                                if (LdFilePathList.length > 0) {
                                    return LdFilePathList;
                                }
                            } catch (BuildException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }

        }
        // report any exception and go on
        catch (Exception e) {
            System.err.println("" + e.getMessage());
            return null;
        }
        return null;
    }

    private void findLinkerScriptsInContainer(IContainer container, Vector<IPath> scripts) {
        try {
            for (IResource res : container.members()) {
                // check sub-folders ( if not equals to path to the generated resources,
                // since they may containes some generated ld scripts )
                if (res.getType() == IResource.FILE) {
                    String ext = res.getFileExtension();
                    if ("".equals(ext) || "".equals(ext)
                            || "ldscript".equals(ext))
                        scripts.add(res.getProjectRelativePath());
                } else if (res.getType() == IResource.FOLDER) {
                    // check is path references the generated resources
                    if (!isGeneratedResource(res))
                        findLinkerScriptsInContainer((IContainer) res, scripts);
                }
            }
        } catch (Exception e) {
        }
    }

}
