/*
 * Helper routines for CDT projects: they look up a project's managed-build configurations, scan
 * the file system under a root or project folder, and split, join and reshape comma-separated file
 * lists and path strings. The configuration helpers map each CDT configuration description to the
 * managed-build configuration with the same id. The search helpers walk directories recursively
 * and depend on getFileExtension for suffix matching. The list helpers mostly use a comma as the
 * separator, so StringToList, analyseMultiFile, getFirstFileName and ArrayListToString read and
 * write one shared format.
 */
package com.cyralix.utils;

import com.cyralix.logging.ide.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class ProjectUtils {

	/**
	 * Shared by every caller through getAddSymbols, which fills it on first use and then hands out
	 * this same mutable instance.
	 */
	private static ArrayList<String> addSymbols = new ArrayList<>();

	/**
	 * This function adds needed symbols for cyralix projects
	 * 
	 * @return add symbols
	 */
	public static ArrayList<String> getAddSymbols() {
		// The size check stops a second call from adding the two symbols again, so the list holds
		// exactly two entries unless a caller changes it.
		if (addSymbols.size() == 0) {
			addSymbols.add("GD_ECLIPSE_GCC");
			addSymbols.add("USE_STDPERIPH_DRIVER");
		}
		return addSymbols;
	}

	/**
	 * get active configuration for project
	 * 
	 * @param project
	 * @return the active configuration, or null if none is found
	 */
	public static IConfiguration getActiveConfigurationsForProject(IProject project) {
		// Returns null, not a configuration, when the project has no CDT description or no active
		// configuration.
		ICProjectDescription cProjectDescription = CoreModel.getDefault().getProjectDescription(project);
		if (cProjectDescription == null)
			return null;

		ICConfigurationDescription cfg = cProjectDescription.getActiveConfiguration();
		if (cfg == null)
			return null;

		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);

		if (info != null) {
			// Managed-build configurations are looked up by the id of the CDT configuration
			// description, which ties the two models together; the result is null when no managed
			// configuration has that id.
			return info.getManagedProject().getConfiguration(cfg.getId());
		}
		return null;
	}

	/**
	 * get the list of build configurations of the project
	 * 
	 * @param project
	 * @return the configurations, or null if none is found
	 */
	public static List<IConfiguration> getConfigurationsListForProject(IProject project) {
		// Stays null on early exits; callers must check for null, because an empty result is also
		// returned as null.
		List<IConfiguration> list = null;
		ICProjectDescription cProjectDescription = CoreModel.getDefault().getProjectDescription(project);
		if (cProjectDescription == null) {
			return null;
		}

		ICConfigurationDescription cfgs[] = cProjectDescription.getConfigurations();
		if (cfgs == null)
			return null;

		list = new ArrayList<IConfiguration>();

		// Descriptions with no matching managed configuration are skipped, so the list may be
		// shorter than cfgs.
		for (int i = 0; i < cfgs.length; i++) {
			IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);

			if (info != null) {
				IConfiguration config = info.getManagedProject().getConfiguration(cfgs[i].getId());
				if (config != null) {
					list.add(config);
				}
			}
		}
		// An empty list becomes null, so a null result means either no description or no matching
		// configuration.
		if (list.size() == 0) {
			return null;
		}

		return list;
	}

	/**
	 * 
	 * Parse the absolute path of a specified file
	 * 
	 * @param RootPath Root path to search in
	 * @param FileName 要查找的文件名
	 * @return The absolute path to the file
	 */
	public static String parseFilePath(String RootPath, String FileName) {
		String ret = "";
		File dir = new File(RootPath);

		if (!dir.exists()) {
			System.out.println("路径不存在:" + RootPath);
			return "";
		}

		if (FileName == null || FileName.isEmpty()) {
			System.out.println("文件名为空");
			return "";
		}

		// listFiles returns null when the path is not a readable directory; that case ends the
		// search with an empty string.
		File[] files = dir.listFiles();
		if (files == null) {
			return "";
		}
		for (File f : files) {
			if (f.isDirectory()) {
				String dirPath = f.getAbsolutePath();

				// Matching tests the tail of the absolute path, not just the name, so a FileName of
				// "src/main.c" matches ".../src/main.c"; the first hit in listing order wins, depth
				// first.
				if (dirPath.endsWith(File.separator + FileName)) {
					return dirPath; // 如果文件名匹配，直接返回该路径
				}
				// An empty result from the subtree means no match there, so the loop moves on to
				// the next entry.
				ret = parseFilePath(dirPath, FileName);
				if (!ret.isEmpty()) {
					return ret;
				}
			} else if (f.isFile()) {
				String filePath = f.getAbsolutePath();

				if (filePath.endsWith(File.separator + FileName)) {
					return filePath; // 如果文件名匹配，直接返回该路径
				}
			}
		}
		return ret;
	}

	/**
	 * Finds where FileName lies relative to RootPath: for root "/p" and FileName "main.c" found at
	 * "/p/src/main.c", removing "/main.c" leaves "/p/src", and relativizing gives "src/".
	 */
	public static String findFileFolder(String RootPath, String FileName) {

		// 校正路径格式
		FileName = FileName.replace("/", File.separator);
		// 获取文件绝对路径
		String AbsoluteFilePath = parseFilePath(RootPath, FileName);
		// Not found under RootPath: no folder.
		if (AbsoluteFilePath.isEmpty()) {
			return "";
		}

		// The found path ends with the separator plus FileName; cutting that tail leaves its folder.
		String AbsoluteFileFolder = AbsoluteFilePath.substring(0,
				AbsoluteFilePath.length() - (File.separator + FileName).length());
		// File.toURI adds a trailing slash to an existing directory, which is why the relative
		// path carries a trailing separator.
		File RootFile = new File(RootPath);
		File FileFolder = new File(AbsoluteFileFolder);

		// 获取文件所在目录相对于根目录的相对路径
		String relativeFolder = RootFile.toURI().relativize(FileFolder.toURI()).getPath();
		// 校正路径
		relativeFolder = relativeFolder.replace("/", File.separator);
		return relativeFolder;
	}

	/**
	 * 
	 * @param str of parse
	 * @return The String array after processing the parsing
	 */
	public static String[] StringToList(String str) {
		// No trimming is done, so "a, b" gives "a" and " b"; String.split also drops trailing
		// empty entries, so "a," gives just "a".
		if (str.contains(",")) {
			return str.split(",");
		} else {

			String[] values = { str };
			return values;
		}
	}

	public static String[] ArrayListToList(ArrayList<String> lArrayList) {

		return lArrayList.toArray(new String[0]);
	}

	/**
	 * Get the paths of all files under dir whose path contains fileName
	 * 
	 * @param dir The root directory to search
	 * @return List of matching absolute paths
	 */

	public static List<String> getALLFilesPath(File dir, String fileName, List<String> fileList) {
		// Results are added to the caller's fileList, and that same list is returned; directories
		// whose path contains fileName are added too.
		File[] fs = dir.listFiles();
		if (fs != null) {
			for (int i = 0; i < fs.length; i++) {
				if (fs[i].getAbsolutePath().contains(fileName)) {
					fileList.add(fs[i].getAbsolutePath());
				}
				// Once a directory matches, every entry below it also matches, because its path
				// contains the directory's path.
				if (fs[i].isDirectory()) {
					try {
						// A failure inside one subdirectory is logged and the scan carries on with
						// the remaining entries.
						getALLFilesPath(fs[i], fileName, fileList);// 递归扫描下面的文件夹
					} catch (Exception e) {
						LogManager.getInstance().logThrowable("GDLogTest", e);
					}
				}
			}

		}
		return fileList;
	}

	/**
	 * 
	 * @param dir      The root directory of the project
	 * @param fileName To find the file suffix name
	 * @param fileList List of files to find
	 * @return List of files to find
	 */
	public static List<String> getALLSpecifiedSuffixFilesPath(File dir, String fileName, List<String> fileList) {
		File[] fs = dir.listFiles();
		if (fs != null) {
			for (int i = 0; i < fs.length; i++) {
				// getFileExtension keeps the dot, so fileName must be given with it, such as ".c",
				// to match "main.c".
				String Suffix = getFileExtension(fs[i].getAbsolutePath());
				if (!Suffix.equals("")) {
					if (Suffix.equals(fileName)) {
						fileList.add(fs[i].getAbsolutePath());
					}
				}

				if (fs[i].isDirectory()) {
					try {
						getALLSpecifiedSuffixFilesPath(fs[i], fileName, fileList);// 递归扫描下面的文件夹
					} catch (Exception e) {
						LogManager.getInstance().logThrowable("GDLogTest", e);
					}
				}
			}

		}
		return fileList;
	}

	/**
	 * 获取文件的后缀名
	 * 
	 * @param fileName 要获取后缀的文件路径
	 * @return 文件后缀
	 */
	public static String getFileExtension(String fileName) {
		// 检查文件名是否有效
		if (fileName == null || fileName.lastIndexOf('.') == -1) {
			// A path with no dot has no suffix, and the caller treats the empty string as "no
			// match".
			return "";
		}

		// 从最后一个点（.）开始截取
		return fileName.substring(fileName.lastIndexOf('.'));

	}

	public static List<String> getGDCList(IProject project) {
		List<String> filegdcList = new ArrayList<String>();
		// The scan starts at the project's location on disk and collects every path containing
		// ".gdc" anywhere, not only as a suffix.
		String projectPath = project.getLocation().toString();

		File file = new File(projectPath);
		return getALLFilesPath(file, ".gdc", filegdcList);
	}

	public static List<String> getFilesWithSpecifiedSuffix(IProject project, String Suffix) {
		List<String> fileList = new ArrayList<String>();
		String projectPath = project.getLocation().toString();

		File file = new File(projectPath);
		return getALLSpecifiedSuffixFilesPath(file, Suffix, fileList);
	}

	/**
	 * Gets the folder to which the file should be copied based on the type
	 * 
	 * @param FilePath
	 * @return
	 */
	public static String getTargetFileFolder(String FilePath) {
		String FileFolder = "";
		// The text after the last dot of the file name selects the folder: "startup.S" gives "S"
		// and so "gcc_startup"; an unknown type or no dot leaves the empty string.
		String FileName = new File(FilePath).getName();
		String FileType = FileName.substring(FileName.lastIndexOf('.') + 1);
		switch (FileType) {
		case "S":
			FileFolder = "gcc_startup";
			break;
		case "s":
			FileFolder = "gcc_startup";
			break;
		case "lds":
			FileFolder = "ldscripts";
			break;
		case "ld":
			FileFolder = "ldscripts";
			break;
		case "cfg":
			FileFolder = "openocd_gdlink";
			break;
		default:
			break;
		}
		return FileFolder;
	}

	/**
	 * A file that may contain multiple files is parsed
	 * 
	 * @param filePath
	 * @param FileFolder
	 * @return
	 */
	public static int analyseMultiFile(String filePath, String FileFolder, ArrayList<String> filePaths) {
		// Prefixes each comma-separated entry with FileFolder and adds it to filePaths, returning
		// how many were added: "a.S,b.S" with folder "gcc_startup" adds two paths and returns 2.
		int count = 0;
		String Folder = "";
		// 确定文件夹前缀
		if (!FileFolder.equals("")) {
			Folder = FileFolder;
			if (!Folder.endsWith(File.separator)) {
				Folder = Folder + File.separator;
			}
		}

		// A plain name with no comma is added as one entry, so the count is always at least 1.
		if (filePath.contains(",")) {
			// 存在多个文件，拆分，添加路径至列表
			String[] fileSourcePathStr = filePath.split(",");
			for (String string : fileSourcePathStr) {
				string = Folder + string.trim();
				filePaths.add(string);
				count++;
			}
		} else {
			// 定位文件
			filePath = Folder + filePath;
			filePaths.add(filePath.trim());
			count++;
		}
		return count;
	}

	public static String getFirstFileName(String filePath) {
		String FirstFileName = "";
		// Returns the text before the first comma, without trimming, or the whole string when
		// there is no comma.
		if (filePath.contains(",")) {
			String[] filePathStrings = filePath.split(",");
			FirstFileName = filePathStrings[0];
		} else {
			FirstFileName = filePath;
		}
		return FirstFileName;
	}

	public static String ArrayListToString(ArrayList<String> List) {
		String result = "";
		for (String string : List) {
			result = result + string + ",";
		}
		// Removes the comma added after the last element, so ["a","b"] becomes "a,b" and an empty
		// list gives "".
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public static String NormalizePath(String path) {
		// Both back and forward slashes become the platform separator, so mixed input such as
		// "a\\b/c" ends up with one style.
		return path.replace("\\", File.separator).replace("/", File.separator);
	}

	/**
	 * 判断文件路径是否为一个存在的文件
	 * 
	 * @param path 文件路径
	 * @return 如果文件存在并且是一个文件，则返回true；否则返回false。
	 */
	public static boolean isExistingFilePath(String path) {
		if (path == null || path.isEmpty()) {
			return false; // 路径为空或空字符串，不是文件路径
		}

		File file = new File(path);
		// Directories return false even though they exist.
		if ((file.exists()) && (file.isFile())) {
			return true; // 文件存在并且是一个文件
		} else {
			return false;
		}
	}
}
