/*
 * Static helpers for a project's linker script: reading the script-file option list from the
 * active configuration, reducing a list entry to a bare file name, finding a file by name in a
 * folder tree, and writing a linker script from a template. A list from
 * getLdFileListFromProjectConfig can be passed to getFirstLdFileNameFromLdList, and the resulting
 * name to parseLdFilePath to get an absolute path; GDMakefileGenerator uses parseLdFilePath this
 * way for bare script names. updateLinkFile stands apart, filling flash and RAM placeholders from
 * project preferences. Results signal failure by null, an empty string or false.
 */
package com.cyralix.mbs;

import com.cyralix.utils.ProjectUtils;
import com.cyralix.utils.preferences.EclipsePreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;

public class ProjectUpdateFile {
    /** Get Ld File List From ProjectConfig
     * @param project
     */
    public static String[] getLdFileListFromProjectConfig(IProject project,String TOOL_LINKER_ID,String TOOLID_GENERAL_SCRIPTFILE) {
        // Every tool of the active tool chain derived from TOOL_LINKER_ID is a candidate; the
        // first whose script option holds at least one entry supplies the list, and null means
        // none did or no configuration or tool chain was found.
        IConfiguration cfg = ProjectUtils.getActiveConfigurationsForProject(project);

        if (cfg != null) {
            IToolChain toolchain = cfg.getToolChain();
            if (toolchain != null) {
                ITool[] OtherTools = toolchain.getToolsBySuperClassId(TOOL_LINKER_ID);
                if (OtherTools != null) {
                    for(ITool tool:OtherTools) {
                        IOption option = tool.getOptionBySuperClassId(TOOLID_GENERAL_SCRIPTFILE);
                        if (option != null) {
                            try {
                                String[] LdFilePathList = option.getStringListValue();
                                if(LdFilePathList.length <= 0)
                                    continue;
                                return LdFilePathList;
                            } catch (BuildException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }
    /** Get the first Ld file name in Ld File List
    *
    * @param LdFileList
    * @return
    */
    public static String getFirstLdFileNameFromLdList(String[] LdFileList){
        String LdFileName = "";
        String tempString = "";
        if (LdFileList != null && LdFileList.length > 0) {
        	// if there is multiple ld file, we only switch the first one..
            for(int i = 0; i < LdFileList.length; i++) {
            	int beginIndex = 0;
                tempString = LdFileList[i];
                tempString = tempString.replace("\\","/");
                beginIndex = tempString.lastIndexOf("/");
                // With no slash after the first character, the entry is returned unchanged, quotes
                // and braces included.
                if (beginIndex > 0) {
                    if(tempString.endsWith("}\"")) {
                        tempString = tempString.substring(beginIndex+1,tempString.length()-2);
                    }else if(tempString.endsWith("\"")) {
                        tempString = tempString.substring(beginIndex+1,tempString.length()-1);
                    }else {
                        tempString = tempString.substring(beginIndex+1);
                    }
                }
				LdFileName = tempString;
				break;
            }
        }
        return LdFileName;
    }
	/** according to .ld name return .ld whole path
	 * @param projectPath
	 * @param ldFileName
	 * @return
	 */
	public static String parseLdFilePath(String projectPath,String ldFileName){
		String ret = "";
		File dir = new File(projectPath);
		if(!dir.exists()){
			System.out.println(projectPath);
			return "";
		}
		File [] files = dir.listFiles();
		if(files == null)
			return "";
		// Depth-first: each subfolder is searched fully before the later entries of its parent, in
		// the order File.listFiles returns them, which that API does not fix, so with duplicate
		// names the path found depends on that order.
		for(File f: files){
			if(f.isDirectory()){
				String dirPath = f.getAbsolutePath();
				ret = parseLdFilePath(dirPath, ldFileName);
				if(ret != "")
					return ret;
			}else if(f.isFile()){
				String filePath = f.getAbsolutePath();
				String fileName = f.getName();
				// The comparison is exact and case-sensitive, on the name without any directory
				// part.
				if(fileName.equals(ldFileName)){
					return filePath;
				}
			}
		}
		return ret;
	}
	/** update Ld File
     * @param project
     * @param projPreferences
     * @return false Exception
     */
	public static boolean updateLinkFile(IProject project,EclipsePreferences projPreferences) {
	    String SourcePath = projPreferences.getLinkFileSrcPath(project);
        String TargetPath = projPreferences.getLinkFileTargetPath(project);
        String flashOrigin= projPreferences.getLinkFileFlashOrigin(project);
        String flashLength= projPreferences.getLinkFileFlashlength(project);
        String ramOrigin= projPreferences.getLinkFileRamOrigin(project);
        String ramLength= projPreferences.getLinkFileRamLength(project);
        String tempLineStr = null;
        String content = "";
        BufferedReader read = null;
        if(SourcePath.equals(""))
            return false;
        File file = new File(TargetPath);

        try {
            read = new BufferedReader(new FileReader(SourcePath));
            while((tempLineStr = read.readLine()) != null){

                // Only lines containing $( are rewritten; each of the four placeholders is
                // replaced wherever it occurs, and any other $( text stays. For example ORIGIN =
                // $(flashOrigin) becomes ORIGIN = 0x1000 when flashOrigin holds 0x1000.
                if (tempLineStr.indexOf ("$(")>=0) {
                	tempLineStr = tempLineStr.replace("$(flashOrigin)", flashOrigin);
                	tempLineStr = tempLineStr.replace("$(flashLength)", flashLength);
                	tempLineStr = tempLineStr.replace("$(ramOrigin)", ramOrigin);
                	tempLineStr = tempLineStr.replace("$(ramLength)", ramLength);
                }

            	// readLine drops line endings, so every line, the last included, is written back
            	// ending in a single newline.
            	content += tempLineStr+"\n";
            }
            read.close();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // FileWriter without append replaces any existing target file, and a failed write
            // returns false.
            FileWriter fw = new FileWriter(file.getAbsolutePath());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
	}

}
