/*
 * Builds a pair of source trees under the Eclipse configuration folder so generated code can be
 * compared with the project's current code. The project is copied into the Old folder, then its
 * inc and src trees are copied into the New folder and code generation runs there in preview mode.
 * The order matters: DeleteDir, reached from UpdateOldDirFile, wipes both folders, so New must be
 * filled after Old. getFileOldPath then maps a generated file back to its Old counterpart by
 * searching for its name.
 */
package com.cyralix.codepreview.util;

import com.cyralix.codegenerate.codetemplate.GenerateTemplateCode;
import com.cyralix.codegenerate.codetemplate.TemplateGroupStruct;
import com.cyralix.codegenerate.codetemplate.TemplateInfoStruct;
import com.cyralix.codegenerate.codetemplate.TemplateStruct;
import com.cyralix.codegenerate.filegenerate.FileGenerate;
import com.cyralix.codegenerate.xmlparse.CodeTemplateXMLParse;
import com.cyralix.mwcodegenerate.baseinfo.MwGenerateCode;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class CodePreviewUtil {

	/**
	 * Old has to be rebuilt first because its cleanup step also deletes New; the reverse order
	 * would leave New empty.
	 */
	public static void updateTemplateFile(String projectPath) {
		UpdateOldDirFile(projectPath);
		GenerateNewCodeFile(projectPath);
	}
	
	/**
	 * Either folder may be missing, which is skipped; the boolean results of the recursive deletes
	 * are not checked.
	 */
	public static void DeleteDir() {
		String oldPath = GetOldFilePath();
		String newPath = GetNewFilePath();
		File oldDir = new File(oldPath);
		if(oldDir.exists()) {
			deleteDirectoryRecursively(oldDir);
		}

		File newDir = new File(newPath);
		if(newDir.exists()) {
			deleteDirectoryRecursively(newDir);
		}
	}
	
	public static void UpdateOldDirFile(String projectPath) {
		DeleteDir();
		String configPath = GetOldFilePath();
		// Old receives the whole project tree, while New gets only inc and src, so Old can hold
		// files that never appear in New.
		copyDirectoryByPath(projectPath, configPath);
	}
	
	/**
	 * Copies a directory.
	 */
	public static void copyDirectoryByPath(String sourcePath, String targetPath) {
		File sourceDir = new File(sourcePath);
		File targetDir = new File(targetPath);

		// A missing source returns before the target is created, so no empty folder is left
		// behind.
		if (!sourceDir.exists()) {
			return;
		}

		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}

		// Any exception is only printed, so a copy that fails partway leaves a partial tree and
		// the caller is not told.
		try {
			copyDirectory(sourceDir, targetDir);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void GenerateNewCodeFile(String projectPath) {
		String configPath = GetNewFilePath();
		
		copyDirectoryByPath(projectPath + File.separator + "inc", configPath + File.separator + "inc");
		copyDirectoryByPath(projectPath + File.separator + "src", configPath + File.separator + "src");
		// The preview flag is passed as true so generation treats this folder as the preview
		// target rather than the project.
		GenerateCode(configPath, true);
	}

	/**
	 * Generates the configured code into a folder holding inc/ and src/: the preview's New folder, or
	 * the project itself (Generate Code).
	 */
	public static void GenerateCode(String configPath, boolean isPreview) {
		TemplateGroupStruct codeTemplateObj = null;

		String filePath = GeneralPathUtil.ResourcePath + "CodeTemplate" + File.separator + "CodeTemplate.xml";
		codeTemplateObj = CodeTemplateXMLParse.parseTemplateCodeXML(filePath);

		// Peripheral configuration is initialised after the template XML is parsed and before
		// FileGenerate runs.
		PerisConfigUtil.InitGeneralandSysPeriCofigInfo();
		FileGenerate fileGenerate = new FileGenerate(configPath, GlobalVariables.McuSeletorInfo.getCodeGroup(),
				codeTemplateObj);
		fileGenerate.GenerateCodeFile();

		try {
			MwGenerateCode obj = new MwGenerateCode();
			obj.generateProcess(configPath,isPreview);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (TemplateException e1) {
			e1.printStackTrace();
		}

		// This step runs even when the middleware step above threw, because those exceptions are
		// caught and only printed.
		generateTemplateCode(configPath, codeTemplateObj);
	}
	
	public static String GetNewFilePath() {
		String configPath = GeneralPathUtil.getEclipsePath() + "configuration" + File.separator + "com.cyralix.config" + File.separator + "New";
		return configPath;
	}
	
	public static String GetOldFilePath() {
		// Old and New share one parent folder and differ only in the last path segment.
		String configPath = GeneralPathUtil.getEclipsePath() + "configuration" + File.separator + "com.cyralix.config" + File.separator + "Old";
		return configPath;
	}
	
	/**
	 * Copies a file or a whole directory tree.
	 * 
	 * @param source source directory
	 * @param target target directory
	 * @throws Exception
	 */
	private static void copyDirectory(File source, File target) throws Exception {
		/** Create the target directory **/
		if (source.isDirectory()) {
			if (!target.exists()) {
				// mkdir creates one level only; this works because copyDirectoryByPath creates the
				// top target with mkdirs and the recursion creates each parent before its
				// children.
				target.mkdir();
			}
			/** Walk the source directory **/
			String[] files = source.list();
			if (files != null) {
				for (String file : files) {
					File sourceFile = new File(source, file);
					File targetFile = new File(target, file);
					// a link back up to a folder being copied would copy itself without end
					if (sourceFile.isDirectory() && (source.getCanonicalPath() + File.separator)
							.startsWith(sourceFile.getCanonicalPath() + File.separator)) {
						continue;
					}
					copyDirectory(sourceFile, targetFile);
				}
			}
		} else {
			// Anything that is not a directory is copied as a file and replaces an existing
			// target.
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
	
	/**
	 * Returns only whether the top entry was deleted; a child that fails to delete leaves the
	 * folder non-empty, so the final delete returns false.
	 */
	public static boolean deleteDirectoryRecursively(File directory) {
        if (directory == null || !directory.exists()) {
            return false;
        }

        if (!directory.isDirectory()) {
            return directory.delete();
        }

        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectoryRecursively(file);
                } else {
                    file.delete();
                }
            }
        }

        return directory.delete();
    }
	
	public static String getFileOldPath(String newFileName) {
		// An empty string, not null, signals that no Old root exists or that no file matched.
		String oldFilePath = "";
		String oldFileRootPath = GetOldFilePath();
		
		if(oldFileRootPath == null || oldFileRootPath.isEmpty()) {
			return oldFilePath;
		}
		
		File rootDir = new File(oldFileRootPath);
		if((!rootDir.exists()) || (!rootDir.isDirectory())) {
			return oldFilePath;
		}
		
		File foundFile = findFileInDirectory(rootDir, newFileName);
		if(foundFile != null) {
			oldFilePath = foundFile.getAbsolutePath();
		}
		return oldFilePath;
	}
	
	public static File findFileInDirectory(File directory, final String fileName) {
        if (directory == null || !directory.isDirectory()) {
            return null;
        }

		File[] files = directory.listFiles();
		if (files == null) {
			return null;
		}

		// The search is depth-first in listFiles order, so when the same name exists in several
		// folders, whichever is reached first wins.
		for (File file : files) {
			if (file.isFile() && file.getName().equals(fileName)) {
				return file;
			} else if (file.isDirectory()) {
				File found = findFileInDirectory(file, fileName);
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}
	
	private static void generateTemplateCode(String configPath, TemplateGroupStruct codeTemplateObj) {
		String mcuGroup = GlobalVariables.McuSeletorInfo.getPeriConfigAndCodePath();
		LinkedHashMap<String, TemplateInfoStruct> templateGroupMap = codeTemplateObj.getGroups();

		// When the MCU's path key has no template group, nothing is generated.
		if (!templateGroupMap.containsKey(mcuGroup)) {
			return;
		}

		TemplateInfoStruct templateInfoObj = templateGroupMap.get(mcuGroup);

		LinkedHashMap<String, TemplateStruct> templateMap = templateInfoObj.getTemplate();
		for (Map.Entry<String, TemplateStruct> templateMapEntry : templateMap.entrySet()) {
			TemplateStruct templateObj = templateMapEntry.getValue();
			// Only templates whose source type is "1" are generated, each with its own new empty
			// map.
			if (templateObj.getSourceType().equals("1")) {
				LinkedHashMap<String, Object> perMap = new LinkedHashMap<String, Object>();
				GenerateTemplateCode obj = new GenerateTemplateCode(templateObj, perMap);
				obj.generateCode(configPath, templateObj);
			}
		}
	}

}
