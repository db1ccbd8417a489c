/*
 * Turns the peripheral-view XML shown above into a PeriConfigViewStruct. parsePeiConfigViewXml
 * walks FilterGroups, PeriTypeGroups and NVICContexts in that order, building each group with
 * parseGroup and each Control or Peri with parseNode. A Peri with Tab children also gets an entry
 * in the middleware tab map under its name. Failures are logged instead of thrown, so callers
 * always get a view, which may be empty or partly filled.
 */
package com.cyralix.venustool.xmlparse;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.cyralix.logging.ide.LogManager;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigGroupStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewNodeStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigViewTabStruct;

/**
 * Reads the peripheral-view XML of a series:
 * 
 * <pre>
 * &lt;PeriConfigView&gt;
 *   &lt;FilterGroups&gt;
 *     &lt;FilterGroup Name="Feature" Content="Uses" ActionType="Feature"&gt;
 *       &lt;Control Name="DMA" Content="DMA" Type="1" Action="True" State="0"/&gt;   (Type: 1 check box, 4 radio button)
 *     &lt;/FilterGroup&gt;
 *   &lt;/FilterGroups&gt;
 *   &lt;PeriTypeGroups&gt;
 *     &lt;PeriTypeGroup Name="Connectivity"&gt;
 *       &lt;Peri Name="USART0" State="1" Feature="Interrupt,DMA"/&gt;   (other attributes: the values the filters test)
 *     &lt;/PeriTypeGroup&gt;
 *     &lt;PeriTypeGroup Name="MiddleWare"&gt;
 *       &lt;Peri Name="FreeRTOS" State="1"&gt;&lt;Tab Name="FreeRTOSKernel" Content="Kernel"/&gt;&lt;/Peri&gt;
 *     &lt;/PeriTypeGroup&gt;
 *   &lt;/PeriTypeGroups&gt;
 *   &lt;NVICContexts&gt;&lt;Context Name="..."/&gt;&lt;/NVICContexts&gt;   (only for an MCU with more than one core)
 * &lt;/PeriConfigView&gt;
 * </pre>
 */
public class PeiConfigViewXmlParse {

	/** @return the parsed view; empty when the file is missing or unreadable */
	public static PeriConfigViewStruct parsePeiConfigViewXml(String path) {
		PeriConfigViewStruct view = new PeriConfigViewStruct();
		File file = new File(path);
		if (!file.isFile()) {
			LogManager.getInstance().error("PeiConfigViewXmlParse", "No peripheral view file " + path);
			return view;
		}
		try {
			SAXReader reader = new SAXReader();
			// External general and parameter entities are not loaded while the file is read.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = reader.read(file);
			Element root = doc.getRootElement();
			Element filters = root.element("FilterGroups");
			if (filters != null) {
				for (Element group : filters.elements("FilterGroup")) {
					PeriConfigGroupStruct groupObj = parseGroup(group);
					for (Element control : group.elements("Control")) {
						PeriConfigViewNodeStruct node = parseNode(control);
						// The maps are keyed by Name: a second entry with the same name replaces
						// the first but keeps the first one's position.
						groupObj.getNodeList().put(node.getName(), node);
					}
					view.getFilterGroupMap().put(groupObj.getName(), groupObj);
				}
			}
			Element types = root.element("PeriTypeGroups");
			if (types != null) {
				for (Element group : types.elements("PeriTypeGroup")) {
					PeriConfigGroupStruct groupObj = parseGroup(group);
					for (Element peri : group.elements("Peri")) {
						PeriConfigViewNodeStruct node = parseNode(peri);
						groupObj.getNodeList().put(node.getName(), node);
						// Tabs are collected for any Peri that has them, not only for one in a
						// group named MiddleWare; a Tab without Content is titled by its Name.
						if (!peri.elements("Tab").isEmpty()) {
							LinkedHashMap<String, PeriConfigViewTabStruct> tabs = new LinkedHashMap<String, PeriConfigViewTabStruct>();
							for (Element tab : peri.elements("Tab")) {
								String name = tab.attributeValue("Name");
								tabs.put(name, new PeriConfigViewTabStruct(name, tab.attributeValue("Content", name)));
							}
							view.getMiddleWareTabMap().put(node.getName(), tabs);
						}
					}
					view.getPeriTypeGroupMap().put(groupObj.getName(), groupObj);
				}
			}
			Element contexts = root.element("NVICContexts");
			if (contexts != null) {
				for (Element context : contexts.elements("Context")) {
					view.getNVICContexts().add(context.attributeValue("Name"));
				}
			}
		} catch (Exception e) {
			// A bad Type or State number ends the parse here: groups already put stay in the view,
			// and the group being read is lost.
			LogManager.getInstance().logThrowable("Cannot read " + path, e);
		}
		return view;
	}

	/** @return the NVIC core contexts the view declares; empty for a single-core MCU or no view */
	public static List<String> collectNVICContexts(PeriConfigViewStruct view) {
		// Returns a copy, so changes to the list do not reach the view.
		return view == null ? new ArrayList<String>() : new ArrayList<String>(view.getNVICContexts());
	}

	private static PeriConfigGroupStruct parseGroup(Element group) {
		PeriConfigGroupStruct groupObj = new PeriConfigGroupStruct();
		groupObj.setName(group.attributeValue("Name", ""));
		// A group with no Content is titled by its Name; a missing Name or ActionType becomes "".
		groupObj.setContent(group.attributeValue("Content", groupObj.getName()));
		groupObj.setActionType(group.attributeValue("ActionType", ""));
		return groupObj;
	}

	private static PeriConfigViewNodeStruct parseNode(Element element) {
		PeriConfigViewNodeStruct node = new PeriConfigViewNodeStruct();
		for (Attribute attr : element.attributes()) {
			String value = attr.getValue();
			// Known attributes fill the node's fields; any other attribute, such as Feature, is
			// kept in the extent attributes for the filters.
			switch (attr.getName()) {
			case "Name":
				node.setName(value);
				break;
			case "Content":
				node.setContent(value);
				break;
			case "Type":
				// trim allows spaces around the number; a value that is not a number throws
				// NumberFormatException to the caller's catch.
				node.setType(Integer.parseInt(value.trim()));
				break;
			case "State":
				node.setState(Integer.parseInt(value.trim()));
				break;
			case "Action":
				node.setAction(value);
				break;
			default:
				node.getExtentAttributes().put(attr.getName(), value);
				break;
			}
		}
		// Runs after all attributes are read, so the order of Name and Content in the element does
		// not matter.
		if (node.getContent().isEmpty()) {
			node.setContent(node.getName());
		}
		return node;
	}
}
