package com.cyralix.venustool.mcuxmlinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.cyralix.logging.ide.LogManager;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.MCUSeletorInfo;
import com.cyralix.venustool.mcubasestruct.McuStruct;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;

/**
 * Reads an MCU's data file, Resource/&lt;series&gt;/&lt;MCU&gt;.xml, and makes it the selected MCU.
 */
public class McuFactory {

	/** @return every MCU with data, by name: the XML files of the series folders whose root is an MCU element */
	public static Map<String, File> mcuFiles() {
		Map<String, File> mcus = new TreeMap<String, File>();
		File[] seriesDirs = new File(GeneralPathUtil.ResourcePath).listFiles(File::isDirectory);
		for (File dir : seriesDirs == null ? new File[0] : seriesDirs) {
			for (File file : dir.listFiles((d, n) -> n.endsWith(".xml"))) {
				try {
					Element root = new SAXReader().read(file).getRootElement();
					if (root.getName().equals("MCU")) {
						mcus.put(root.attributeValue("Name"), file);
					}
				} catch (DocumentException e) {
					// not an MCU data file
				}
			}
		}
		return mcus;
	}

	/** @return the data file of an MCU, or null when no series folder holds one */
	public static File findMcuFile(String mcuName) {
		File[] seriesDirs = new File(GeneralPathUtil.ResourcePath).listFiles(File::isDirectory);
		if (seriesDirs != null) {
			for (File dir : seriesDirs) {
				File file = new File(dir, mcuName + ".xml");
				if (file.isFile()) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Selects an MCU: its modules, pins and cores, and its series folder for the other data files.
	 * 
	 * @return false when the MCU has no data file or the file cannot be read
	 */
	public static boolean selectMcu(String mcuName) {
		File file = findMcuFile(mcuName);
		if (file == null) {
			LogManager.getInstance().error("McuFactory", "No data for MCU " + mcuName);
			return false;
		}
		try {
			Document doc = new SAXReader().read(file);
			Element root = doc.getRootElement();
			String series = file.getParentFile().getName();
			MCUSeletorInfo info = new MCUSeletorInfo(mcuName, series, root.attributeValue("CodeGroup", series));
			for (Element core : root.elements("Core")) {
				info.addCore(core.attributeValue("Group", core.attributeValue("ID")), new CoreInfo(
						core.attributeValue("ID"), core.attributeValue("Label", ""),
						"true".equals(core.attributeValue("TrustZone"))));
			}
			LinkedHashMap<String, ModuleStruct> modules = new LinkedHashMap<String, ModuleStruct>();
			for (Element module : root.element("Modules").elements()) {
				modules.put(module.attributeValue("Name"), new ModuleStruct(module.attributeValue("Type"),
						Integer.parseInt(module.attributeValue("State", "0"))));
			}
			List<String> pins = new ArrayList<String>();
			for (Element pin : root.element("Pins").elements()) {
				pins.add(pin.attributeValue("Name"));
			}
			GlobalVariables global = GlobalVariables.getInstance();
			global.setMCUObj(new McuStruct(mcuName, modules, pins, "true".equals(root.attributeValue("Remap")),
					!"false".equals(root.attributeValue("SupportCodeGen"))));
			global.SeriesPath = file.getParent() + File.separator;
			GlobalVariables.McuSeletorInfo = info;
			return true;
		} catch (Exception e) {
			LogManager.getInstance().logThrowable("Cannot read " + file, e);
			return false;
		}
	}

	/** @return the short labels of the cores, such as "M33", joined by '/' */
	public static String cpuCoreShortLabel(List<CoreInfo> cores) {
		return cores.stream().map(CoreInfo::getShortLabel).filter(s -> !s.isEmpty()).collect(Collectors.joining("/"));
	}
}
