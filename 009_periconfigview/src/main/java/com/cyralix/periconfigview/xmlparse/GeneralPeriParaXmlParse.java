/*
 * Builds parameter-configuration trees for one peripheral from its parameter XML file. Each public
 * entry point resolves the file path, parses it with external entities turned off, stores the
 * SystemPeripherals list in that peripheral's GeneralPeriVariables entry, and turns the
 * PeriParameters element into a JTreeGroupNode tree by recursive calls to PeriParametersXMLParse
 * and ParseParameters. When the root element has addInfo="true", a sibling "...AddInfo.xml"
 * document is loaded into two static fields. Elements that carry a Ref attribute are then
 * replaced, extended or followed by the matching AddInfo content. initAddInfoXmlInfo has to run on
 * each file before its parameters are parsed, because the Ref lookups read the static state that
 * it resets.
 */
package com.cyralix.periconfigview.xmlparse;

import com.cyralix.venustool.ConstantsUtil;
import com.cyralix.venustool.GlobalPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.baseinfo.jtreenode.AbstractJTreeNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeCheckboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeComboxNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeGroupNode;
import com.cyralix.venustool.baseinfo.jtreenode.JTreeTextNode;
import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeFunctionStruct;
import com.cyralix.venustool.periconfigbasestruct.GeneralPariParaNodeItemStruct;
import com.cyralix.venustool.periconfigbasestruct.GeneralPeriParaNodeFuncParaStruct;
import com.cyralix.venustool.periconfigbasestruct.PeriConfigGroupStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 解析外设配置对应的Para xml
 */
public class GeneralPeriParaXmlParse {

	/**
	 * Root element of the AddInfo document for the file being parsed, or null when there is none.
	 * initAddInfoXmlInfo resets it for each file, and getRefNodeInAddInfo reads it, so it holds
	 * only the last file's AddInfo.
	 */
	private static Node addInfoXmlRootNode = null;
	/**
	 * True once the current file's root element has addInfo="true", even when the AddInfo file is
	 * missing or fails to parse. getRefNodeInAddInfo returns null straight away while this is
	 * false.
	 */
	private static boolean xmlHasAddInfo = false;

	/**
	 * 根据当前选中的Peri名解析生成对应的xml生成TreeNode
	 * 
	 * @param PeriName
	 *            = 选中的Peri名
	 * @param middleWareName
	 *            = null 若不为null，则为MiddleWare的下面外设对应的中间件组名
	 */
	public static AbstractJTreeNode ParseFrmoGeneralPeriXML(String PeriName,
			String middleWareName) {

		// Stays null on every early exit: a missing file, a parse failure, no root element, or no
		// PeriParameters element. So a null return means "no tree", not an empty tree.
		AbstractJTreeNode treeNode = null;

		// 去除末尾数字获取外设名称
		String Peri = GlobalVariables.getInstance().RemoveReriDigital(PeriName);

		// The path stays "" when the middleware lookup finds nothing. new File("").exists() is
		// false, so that case ends in the "not exist" branch below.
		String xmlPath = "";
		// 如果不是MiddleWare的下面外设，直接从MCU芯片树中查找到外设
		// 如果是MiddleWare的下面外设,PeriName=MiddleWare的子外设名称
		if (GlobalVariables.getInstance().getMCUObj().getModules()
				.containsKey(PeriName) == false) {
			// A name that is missing from the MCU module map is treated as a middleware child
			// peripheral. The path is looked up with the digit-stripped name, while the general
			// branch uses the full name.
			xmlPath = getMwPeriParaXMLPath(Peri, middleWareName);
		} else {
			xmlPath = getGeneralPeriParaXMLPath(PeriName);
		}

		// The existence check comes before parsing, so a missing file is reported once and does
		// not reach the parser as an IOException.
		File file = new File(xmlPath);

		if (file.exists() == false) {
			System.out.println(Peri + " :ParaXML not exist ");
			return treeNode;
		}

		Document document = null;
		try {
			// Parse failures are printed and swallowed. document then stays null and the method
			// returns null just below.
			document = parseFileToDocument(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Node SystemPeripheralsNode = null;
		Node PeriParametersNode = null;

		if (document == null) {
			return treeNode;
		}

		Element rootElement = document.getDocumentElement();
		if (rootElement == null) {
			return treeNode;
		}

		// Must run before PeriParametersXMLParse, which resolves Ref attributes against the
		// AddInfo root that this call loads or clears.
		initAddInfoXmlInfo(rootElement, xmlPath);

		NodeList rootElementChildList = rootElement.getChildNodes();
		// Only direct element children of the root are checked. If a name appears twice, the later
		// element wins because the variable is overwritten.
		for (int i = 0; i < rootElementChildList.getLength(); i++) {
			Node rootElementChildNode = rootElementChildList.item(i);
			if (rootElementChildNode.getNodeType() == Node.ELEMENT_NODE) {
				String rootElementChildNodeName = rootElementChildNode
						.getNodeName();
				if (rootElementChildNodeName.equals("SystemPeripherals")) {
					// 解析所有的SysPeris结点
					SystemPeripheralsNode = rootElementChildNode;
				} else if (rootElementChildNodeName.equals("PeriParameters")) {
					// 解析所有的PeriParameters结点
					PeriParametersNode = rootElementChildNode;
				}
			}
		}

		if (SystemPeripheralsNode != null) {
			// This side effect updates GeneralPeriParaObjectList even though the method returns a
			// fresh tree. The list must already have an entry for PeriName.
			SystemPeripheralsNodeParse(SystemPeripheralsNode, PeriName);
		}

		if (PeriParametersNode != null) {

			// The root group uses PeriName for both its name and content. Every parsed group and
			// parameter hangs below it.
			treeNode = new JTreeGroupNode(PeriName, PeriName);

			PeriParametersXMLParse(PeriParametersNode, treeNode);
		}

		return treeNode;
	}

	/**
	 * 根据当前选中的Peri名解析对应的xml，生成该外设参数对象中的各TreeNode
	 * 
	 * @param PeriName
	 *            = 选中的Peri名
	 * @param middleWareName
	 *            = null 若不为null，则为MiddleWare的下面外设对应的中间件组名
	 */
	public static void ParseGeneralPeriXML(String PeriName,
			String middleWareName) {

		// 去除末尾数字获取外设名称
		String Peri = GlobalVariables.getInstance().RemoveReriDigital(PeriName);

		// Resolved the same way as in ParseFrmoGeneralPeriXML. An unresolved middleware path stays
		// "" and ends up in the missing-file branch.
		String xmlPath = "";
		// 如果不是MiddleWare的下面外设，直接从MCU芯片树中查找到外设
		// 如果是MiddleWare的下面外设,PeriName=MiddleWare的子外设名称
		if (GlobalVariables.getInstance().getMCUObj().getModules()
				.containsKey(PeriName) == false) {
			xmlPath = getMwPeriParaXMLPath(Peri, middleWareName);
		} else {
			xmlPath = getGeneralPeriParaXMLPath(PeriName);
		}

		File file = new File(xmlPath);

		if (file.exists() == false) {
			// With no file, the Xml and Apply trees are set to empty groups so later readers find
			// a non-null root. The UI tree is left as it was.
			GeneralPeriVariables.getInstance()
					.GeneralPeriParaObjectList.get(PeriName).PeriParaTreeXml = new JTreeGroupNode(
					PeriName, PeriName);
			GeneralPeriVariables.getInstance()
					.GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply = new JTreeGroupNode(
					PeriName, PeriName);
			System.out.println(Peri + " :ParaXML not exist ");
			return;
		}

		Document document = null;
		try {
			// On a parse failure the stack trace is printed. The method then returns before any of
			// the entry's trees are touched.
			document = parseFileToDocument(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Node SystemPeripheralsNode = null;
		Node PeriParametersNode = null;

		if (document == null) {
			return;
		}

		Element rootElement = document.getDocumentElement();
		if (rootElement == null) {
			return;
		}

		// Loads or clears the AddInfo state for this file before any Ref attribute is resolved.
		initAddInfoXmlInfo(rootElement, xmlPath);

		NodeList rootElementChildList = rootElement.getChildNodes();
		for (int i = 0; i < rootElementChildList.getLength(); i++) {
			Node rootElementChildNode = rootElementChildList.item(i);
			if (rootElementChildNode.getNodeType() == Node.ELEMENT_NODE) {
				String rootElementChildNodeName = rootElementChildNode
						.getNodeName();
				if (rootElementChildNodeName.equals("SystemPeripherals")) {
					// 解析所有的SysPeris结点
					SystemPeripheralsNode = rootElementChildNode;
				} else if (rootElementChildNodeName.equals("PeriParameters")) {
					// 解析所有的PeriParameters结点
					PeriParametersNode = rootElementChildNode;
				}
			}
		}

		if (SystemPeripheralsNode != null) {
			// Replaces the entry's SystemPeris list. This happens only when the element exists;
			// otherwise the old list stays.
			SystemPeripheralsNodeParse(SystemPeripheralsNode, PeriName);
		}

		// The Xml and UI trees are rebuilt on every call, even when PeriParametersNode is absent,
		// in which case they stay empty groups.
		GeneralPeriVariables.getInstance()
				.GeneralPeriParaObjectList.get(PeriName).PeriParaTreeXml = new JTreeGroupNode(
				PeriName, PeriName);

		GeneralPeriVariables.getInstance()
				.GeneralPeriParaObjectList.get(PeriName).PeriParaTreeUI = new JTreeGroupNode(
				PeriName, PeriName);

		if (PeriParametersNode != null) {

			// Each tree gets its own parsing pass over the same DOM node, so the Xml, UI and Apply
			// trees hold separate node objects. A change to one tree does not show in the others.
			PeriParametersXMLParse(PeriParametersNode,
					GeneralPeriVariables
							.getInstance().GeneralPeriParaObjectList
							.get(PeriName).PeriParaTreeXml);

			PeriParametersXMLParse(PeriParametersNode,
					GeneralPeriVariables
							.getInstance().GeneralPeriParaObjectList
							.get(PeriName).PeriParaTreeUI);

			// Apply树尚未创建时，新建并解析
			if (GeneralPeriVariables.getInstance()
					.GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply == null) {

				// The Apply tree and the global PeriParaTreeObj copy are built only when no Apply
				// tree exists yet. On later calls, the values already applied survive while the
				// Xml and UI trees are refreshed.
				GeneralPeriVariables.getInstance()
						.GeneralPeriParaObjectList.get(PeriName).PeriParaTreeApply = new JTreeGroupNode(
						PeriName, PeriName);

				PeriParametersXMLParse(PeriParametersNode,
						GeneralPeriVariables
								.getInstance().GeneralPeriParaObjectList
								.get(PeriName).PeriParaTreeApply);

				AbstractJTreeNode ParaTreeObject = new JTreeGroupNode(PeriName,
						PeriName);
				PeriParametersXMLParse(PeriParametersNode, ParaTreeObject);
				// A fourth, independent tree is stored in the global map under the full PeriName.
				GlobalVariables.getInstance().PeriParaTreeObj
						.put(PeriName, ParaTreeObject);
			}

		}
	}

	/**
	 * xml中的标准内核外设生成外设列表
	 * 
	 * @param node
	 *            SystemPeripherals结点
	 * @param PeriName
	 *            外设名
	 */
	private static void SystemPeripheralsNodeParse(Node node, String PeriName) {
		// Cleared first, so repeated parses do not pile up entries. The entry for PeriName must
		// already exist in GeneralPeriParaObjectList.
		GeneralPeriVariables.getInstance()
				.GeneralPeriParaObjectList.get(PeriName).SystemPeris
				.clear();
		NodeList SystemPeripheralsChildList = node.getChildNodes();
		for (int i = 0; i < SystemPeripheralsChildList.getLength(); i++) {
			Node SystemPeripheralsChildNode = SystemPeripheralsChildList
					.item(i);
			if (SystemPeripheralsChildNode.getNodeType() == Node.ELEMENT_NODE) {
				// The element's name is not checked. Each element child adds its text content, in
				// document order.
				String SystemPeriName = SystemPeripheralsChildNode
						.getTextContent();

				GeneralPeriVariables.getInstance()
						.GeneralPeriParaObjectList.get(PeriName)
						.SystemPeris.add(SystemPeriName);
			}
		}
	}

	/**
	 * xml中的PeriParameters节点生成外设参数UI列表
	 * 
	 * @param node
	 *            PeriParameters结点
	 * @param parentNode
	 *            tree父节点
	 */
	private static void PeriParametersXMLParse(Node node,
			AbstractJTreeNode parentNode) {

		// Walks the direct children of one container element. Groups recurse into themselves;
		// parameters go to ParseParameters. Every node built is added under parentNode.
		NodeList PeriParametersChildList = node.getChildNodes();

		for (int i = 0; i < PeriParametersChildList.getLength(); i++) {
			Node RootChildNode = PeriParametersChildList.item(i);
			if (RootChildNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap subattribute = RootChildNode.getAttributes();

				// 解析当前分组结点Group信息
				String type = "";
				String name = "";
				String content = "";
				// Visible and Enable default to true and turn false only on the exact string
				// "false". For example, "False" or "0" leaves them true.
				boolean visible = true;
				boolean enable = true;

				if (subattribute.getLength() > 0) {
					for (int n = 0; n < subattribute.getLength(); n++) {
						if (subattribute.item(n).getNodeName().equals("Type")) {
							type = subattribute.item(n).getNodeValue();
						} else if (subattribute.item(n).getNodeName()
								.equals("Name")) {
							name = subattribute.item(n).getNodeValue();
						} else if (subattribute.item(n).getNodeName()
								.equals("Content")) {
							content = subattribute.item(n).getNodeValue();
						} else if (subattribute.item(n).getNodeName()
								.equals("Visible")) {
							String visibleS = subattribute.item(n)
									.getNodeValue();
							if (visibleS.equals("false")) {
								visible = false;
							}
						} else if (subattribute.item(n).getNodeName()
								.equals("Enable")) {
							String enableS = subattribute.item(n).getNodeValue();
							if (enableS.equals("false")) {
								enable = false;
							}
						}
					}
				}

				// 判断是否有AddInfo需要操作
				String ref = getNodeAttrValue(RootChildNode, "Ref");
				// flag is set only when the Ref attribute matches an AddInfo element that has
				// element children and the CubeRover test switch is off. Only then is operType
				// consulted.
				boolean flag = false;
				int operType = 0;
				NodeList AddInfoChildsNode = null;
				if (ref != null) {
					Node refNode = getRefNodeInAddInfo(ref);
					if (refNode != null
							&& (GlobalVariables.getInstance().isCubeRoverTest == false)
							&& refNode.getChildNodes().getLength() != 0) {
						String oper = getNodeAttrValue(refNode, "oper");
						if (oper != null) {
							// Integer.parseInt throws NumberFormatException on a non-numeric oper
							// value. A missing oper leaves 0, which matches whichever
							// XMLAddInfoEnum constant has ordinal 0.
							operType = Integer.parseInt(oper);
						}

						AddInfoChildsNode = refNode.getChildNodes();

						if (AddInfoChildsNode != null
								&& AddInfoChildsNode.getLength() > 0) {
							flag = true;
						}
					}
				}

				// Type "0" marks a group. Every other Type value, including a missing one, takes
				// the parameter branch below.
				if (type.equals("0")) {
					// '0'为分组结点
					if (flag) {
						// addInfo结点的子节点不为空，需要操作RootChildNode
						if (ConstantsUtil.XMLAddInfoEnum.REPLACE.ordinal() == operType) {

							// REPLACE on a group: the original element is skipped, and all
							// children of the AddInfo element are parsed directly into parentNode,
							// with no wrapping group.
							for (int n = 0; n < AddInfoChildsNode.getLength(); n++) {

								Node childNode = AddInfoChildsNode.item(n);

								if (childNode != null
										&& childNode.getNodeType() == Node.ELEMENT_NODE) {
									// childNode.getParentNode() is the AddInfo element itself.
									// Parsing it once covers all its children, which is why the
									// loop breaks after the first element child.
									PeriParametersXMLParse(
											childNode.getParentNode(),
											parentNode);
									// the reference node's children are all parsed at once
									break;
								}
							}

						} else if (ConstantsUtil.XMLAddInfoEnum.ADDCHILDNODE.ordinal() == operType) {

							// ADDCHILDNODE on a group: the original group is kept, and its own
							// children come first, followed by all children of the AddInfo
							// element, inside the same group node.
							AbstractJTreeNode groupNode = new JTreeGroupNode(
									name, content);

							groupNode.setVisible(visible);
							groupNode.setEnable(enable);
							parentNode.add(groupNode);

							// 添加xml原有的节点信息
							PeriParametersXMLParse(RootChildNode, groupNode);

							// 添加Ref addInfo中的找到的节点信息
							for (int n = 0; n < AddInfoChildsNode.getLength(); n++) {

								Node childNode = AddInfoChildsNode.item(n);

								if (childNode != null
										&& childNode.getNodeType() == Node.ELEMENT_NODE) {
									PeriParametersXMLParse(
											childNode.getParentNode(),
											groupNode);
									// the reference node's children are all parsed at once
									break;
								}
							}

						} else if (ConstantsUtil.XMLAddInfoEnum.INSERTNODE.ordinal() == operType) {

							// INSERTNODE on a group: the original group is added first. Each
							// element child of the AddInfo element then becomes its own sibling
							// group under parentNode.
							AbstractJTreeNode groupNode = new JTreeGroupNode(
									name, content);

							groupNode.setVisible(visible);
							groupNode.setEnable(enable);
							parentNode.add(groupNode);

							// 添加xml原有的节点信息
							PeriParametersXMLParse(RootChildNode, groupNode);

							// 添加Ref addInfo中的找到的节点信息
							for (int n = 0; n < AddInfoChildsNode.getLength(); n++) {

								Node childNode = AddInfoChildsNode.item(n);

								if (childNode != null
										&& childNode.getNodeType() == Node.ELEMENT_NODE) {

									// 解析AddInfo中分组结点Group信息
									NamedNodeMap subattributes = childNode
											.getAttributes();
									// Each inserted element is built as a group from its own Name,
									// Content, Visible and Enable attributes, whatever its Type
									// says. Its children are then parsed into it.
									String nname = "";
									String ccontent = "";
									boolean vvisible = true;
									boolean eenable = true;
									if (subattributes.getLength() > 0) {
										for (int n1 = 0; n1 < subattributes
												.getLength(); n1++) {
											if (subattributes.item(n1)
													.getNodeName()
													.equals("Type")) {
												subattributes.item(n1)
														.getNodeValue();
											} else if (subattributes.item(n1)
													.getNodeName()
													.equals("Name")) {
												nname = subattributes.item(n1)
														.getNodeValue();
											} else if (subattributes.item(n1)
													.getNodeName()
													.equals("Content")) {
												ccontent = subattributes
														.item(n1)
														.getNodeValue();
											} else if (subattributes.item(n1)
													.getNodeName()
													.equals("Visible")) {
												String visibleS = subattributes
														.item(n1)
														.getNodeValue();
												if (visibleS.equals("false")) {
													vvisible = false;
												}
											} else if (subattributes.item(n1)
													.getNodeName()
													.equals("Enable")) {
												String enableS = subattributes
														.item(n1)
														.getNodeValue();
												if (enableS.equals("false")) {
													eenable = false;
												}
											}
										}
									}

									AbstractJTreeNode groupNew = new JTreeGroupNode(
											nname, ccontent);

									groupNew.setVisible(vvisible);
									groupNew.setEnable(eenable);
									parentNode.add(groupNew);
									PeriParametersXMLParse(childNode, groupNew);
								}
							}
						}
					} else if (flag == false) {

						// Plain group with no AddInfo change: it takes its attributes from the
						// element and its children from the XML.
						AbstractJTreeNode childGroupNode = new JTreeGroupNode(
								name, content);

						childGroupNode.setVisible(visible);
						childGroupNode.setEnable(enable);
						parentNode.add(childGroupNode);

						// 添加xml原有的节点信息
						PeriParametersXMLParse(RootChildNode, childGroupNode);
					}

				} else {
					// 参数结点
					if (flag) {
						// addInfo结点的子节点不为空，需要操作RootChildNode
						if (ConstantsUtil.XMLAddInfoEnum.REPLACE.ordinal() == operType) {

							// REPLACE on a parameter: the original element is not built. Each
							// element child of the AddInfo element becomes a parameter under
							// parentNode instead.
							for (int n = 0; n < AddInfoChildsNode.getLength(); n++) {

								Node childNode = AddInfoChildsNode.item(n);

								if (childNode != null
										&& childNode.getNodeType() == Node.ELEMENT_NODE) {

									addParameterNode(parentNode, childNode,
											name);
								}
							}
						} else if (ConstantsUtil.XMLAddInfoEnum.ADDCHILDNODE.ordinal() == operType) {

							// ADDCHILDNODE on a parameter: the original parameter is built first,
							// and AddInfo children then extend it in place rather than adding new
							// tree nodes.
							AbstractJTreeNode tempNode = null;
							tempNode = ParseParameters(RootChildNode, tempNode);
							parentNode.add(tempNode);

							// 添加Ref addInfo中的找到的节点信息
							for (int n = 0; n < AddInfoChildsNode.getLength(); n++) {

								Node childNode = AddInfoChildsNode.item(n);

								if (childNode != null
										&& childNode.getNodeType() == Node.ELEMENT_NODE) {

									if (childNode.getNodeName().equals(
											"PossibleValue")) {
										NodeList possibleValueNodeChilds = childNode
												.getChildNodes();
										Map<String, GeneralPariParaNodeItemStruct> PossibleValueList = new LinkedHashMap<>();
										parsePossibleValue(
												possibleValueNodeChilds,
												PossibleValueList);

										// The PossibleValue merge expects the parameter to be a
										// type "2" combo node. putAll lets an AddInfo item with
										// the same Content replace the original one, keeping its
										// position in the LinkedHashMap.
										Map<String, GeneralPariParaNodeItemStruct> tempNodePossibleValueList = ((JTreeComboxNode) tempNode)
												.getPossibleValueList();
										tempNodePossibleValueList
												.putAll(PossibleValueList);
										((JTreeComboxNode) tempNode)
												.setPossibleValueList(tempNodePossibleValueList);
									} else if (childNode.getNodeName().equals(
											"Function")) {
										// An AddInfo Function child replaces the parameter's
										// function and marks it as having one, even if the XML
										// parameter had none.
										GeneralPariParaNodeFunctionStruct Function = new GeneralPariParaNodeFunctionStruct();
										parseFunction(childNode, Function);
										tempNode.setFuntion(Function);
										tempNode.setHasFunction(true);
									}
								}
							}
						} else if (ConstantsUtil.XMLAddInfoEnum.INSERTNODE.ordinal() == operType) {

							// INSERTNODE on a parameter: the original comes first, followed by
							// each AddInfo element child as a sibling parameter, in AddInfo
							// document order.
							addParameterNode(parentNode, RootChildNode, name);

							// 插入Ref addInfo中的找到的节点
							for (int n = 0; n < AddInfoChildsNode.getLength(); n++) {

								Node childNode = AddInfoChildsNode.item(n);

								if (childNode != null
										&& childNode.getNodeType() == Node.ELEMENT_NODE) {

									addParameterNode(parentNode, childNode,
											name);
								}
							}
						}
					} else if (flag == false) {

						// Plain parameter with no AddInfo change.
						addParameterNode(parentNode, RootChildNode, name);
					}
				}
			}
		}
	}

	/**
	 * Builds one parameter node from an XML element with ParseParameters and appends it to
	 * parentNode. The name argument is passed in but not read here.
	 */
	private static void addParameterNode(AbstractJTreeNode parentNode,
			Node RootChildNode, String name) {
		AbstractJTreeNode newNode = null;
		newNode = ParseParameters(RootChildNode, newNode);
		parentNode.add(newNode);
	}

	/**
	 * 通用外设参数解析 --- 通用外设xml解析：解析xml外设参数节点
	 * 
	 * @param parameterNode
	 *            = xml外设参数节点、treeNode = 初始tree节点，按类型重新创建
	 */
	private static AbstractJTreeNode ParseParameters(Node parameterNode,
			AbstractJTreeNode treeNode) {

		// 解析Parameter信息
		NamedNodeMap subattribute = parameterNode.getAttributes();

		// Attributes that are missing keep these defaults. Visible and Enable default to the
		// string "true", and the other text settings default to "".
		String type = "";
		String name = "";
		String content = "";
		String visible = "true";
		String value = "";
		String enable = "true";
		String MaxS = "";
		String MinS = "";
		String BLenth = "";
		String RegExp = "";
		String fractionDigits = "";
		String minMaxRange = "";
		String Tips = "";
		String ControlType = "";
		String Ref = "";
		boolean ifHasFunction = false;

		// Attribute names are matched exactly and case-sensitively. Unknown attributes are
		// ignored.
		if (subattribute.getLength() > 0) {
			for (int n = 0; n < subattribute.getLength(); n++) {
				if (subattribute.item(n).getNodeName().equals("Type")) {
					type = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName().equals("Name")) {
					name = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName().equals("Content")) {
					content = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName().equals("Visible")) {
					visible = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName()
						.equals("DefaultValue")) {
					value = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName().equals("Enable")) {
					enable = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName()
						.equals("MaximumValue")) {
					MaxS = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName()
						.equals("MinimumValue")) {
					MinS = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName()
						.equals("StrLength")) {
					BLenth = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName().equals("RegExp")) {
					RegExp = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName()
						.equals("FractionDigits")) {
					fractionDigits = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName()
						.equals("MinMaxRange")) {
					minMaxRange = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName().equals("Tips")) {
					Tips = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName()
						.equals("ControlType")) {
					ControlType = subattribute.item(n).getNodeValue();
				} else if (subattribute.item(n).getNodeName().equals("Ref")) {
					Ref = subattribute.item(n).getNodeValue();
				} 
			}
		}

		// 获得下拉列表信息，存放在ItemList中
		NodeList possibleValueNodeChildList = null;
		Node functionChild = null;

		// If PossibleValue or Function appears more than once, the last one wins because each
		// match overwrites the variable.
		NodeList ParameterNodeChildList = parameterNode.getChildNodes();
		for (int i = 0; i < ParameterNodeChildList.getLength(); i++) {
			Node ParameterNodeChild = ParameterNodeChildList.item(i);
			if (ParameterNodeChild.getNodeType() == Node.ELEMENT_NODE) {
				if (ParameterNodeChild.getNodeName().equals("PossibleValue")) {
					possibleValueNodeChildList = ParameterNodeChild
							.getChildNodes();
				} else if (ParameterNodeChild.getNodeName().equals("Function")) {
					functionChild = ParameterNodeChild;
					ifHasFunction = true;
				}
			}
		}
		// 分别新建TreeCheckboxNode、TreeComboxNode、TreeTextNode

		if (type.equals("1")) {
			// 1"-->Checkbox结点
			if (value.equals("true")) {
				// The checkbox starts checked only when DefaultValue is exactly "true"; any other
				// string or a missing value gives false.
				treeNode = new JTreeCheckboxNode(name, content, true);
			} else {
				treeNode = new JTreeCheckboxNode(name, content, false);
			}

		} else if (type.equals("2")) {
			// 2"-->Combox结点
			Map<String, GeneralPariParaNodeItemStruct> PossibleValueList = new LinkedHashMap<>();
			// A combo with no PossibleValue child gets an empty map, because parsePossibleValue
			// returns on a null list.
			parsePossibleValue(possibleValueNodeChildList, PossibleValueList);

			treeNode = new JTreeComboxNode(name, content, PossibleValueList);
			// The raw DefaultValue string is converted by the combo node. Its result becomes both
			// the current value and the default set at the end.
			value = ((JTreeComboxNode) treeNode)
					.getContentDependItemValue(value);

		} else if (type.equals("3")) {
			// 3"-->Text结点

			treeNode = new JTreeTextNode(name, content, value);
			((JTreeTextNode) treeNode).setMaxStr(MaxS);
			((JTreeTextNode) treeNode).setMinStr(MinS);
			((JTreeTextNode) treeNode).setEditRegex(RegExp);
			((JTreeTextNode) treeNode).setEditByteLength(BLenth);
			((JTreeTextNode) treeNode).setEditFractionDigits(fractionDigits);
			((JTreeTextNode) treeNode).setEditMinMaxRange(minMaxRange);
			((JTreeTextNode) treeNode).setControlType(ControlType);
			((JTreeTextNode) treeNode).setRef(Ref);
		}

		// 添加Tips提示信息
		treeNode.setTips(Tips);
		// Runs after the tips are set and before the enable, visible and value settings below.
		treeNode.initMessage();

		// Every freshly built node starts in state 0.
		treeNode.setState(0);
		// Only the exact string "true" enables the node. Any other value both clears the enable
		// flag and calls setNodeDisable.
		if (enable.equals("true")) {
			treeNode.setEnable(true);
			treeNode.setNodeEnable();
		} else {
			treeNode.setEnable(false);
			treeNode.setNodeDisable();
		}
		if (visible.equals("true")) {
			treeNode.setVisible(true);
		} else {
			treeNode.setVisible(false);
		}

		// setHasFunction gets true here, since functionChild is only set together with
		// ifHasFunction.
		if (functionChild != null) {
			GeneralPariParaNodeFunctionStruct Function = new GeneralPariParaNodeFunctionStruct();
			parseFunction(functionChild, Function);
			treeNode.setFuntion(Function);
			treeNode.setHasFunction(ifHasFunction);
		}
		// The current value and the default value start out identical. For a combo, this is the
		// converted value from getContentDependItemValue.
		treeNode.setValue(value);
		treeNode.setDefaultValue(value);

		return treeNode;
	}

	/**
	 * 通用外设参数解析 --- 获取可选项列表
	 * 
	 * @param possibleValueNodeChildList
	 *            = xml可选项值list、PossibleValueList= 参数可选项list
	 */
	private static void parsePossibleValue(
			NodeList possibleValueNodeChildList,
			Map<String, GeneralPariParaNodeItemStruct> PossibleValueList) {

		// A null list means the parameter had no PossibleValue child, and the map is left
		// unchanged.
		if (possibleValueNodeChildList == null) {
			return;
		}

		for (int p = 0; p < possibleValueNodeChildList.getLength(); p++) {
			Node possibleValueNodeChild = possibleValueNodeChildList.item(p);
			if (possibleValueNodeChild.getNodeType() == Node.ELEMENT_NODE) {

				// Content defaults to "", so items without a Content attribute all share the ""
				// key, and each one overwrites the previous item's value.
				String tmpContent = "";
				String tmpValue = "";
				boolean itemVisible = true;

				GeneralPariParaNodeItemStruct tempItem = new GeneralPariParaNodeItemStruct();

				NamedNodeMap possibleValueSubAttribute = possibleValueNodeChild
						.getAttributes();

				if (possibleValueSubAttribute.getLength() > 0) {

					for (int i = 0; i < possibleValueSubAttribute.getLength(); i++) {

						if (possibleValueSubAttribute.item(i).getNodeName()
								.equals("Content")) {

							tmpContent = possibleValueSubAttribute.item(i)
									.getNodeValue();
							// Each recognised attribute is copied to the item as soon as it is
							// read. Missing attributes leave the item struct's own defaults.
							tempItem.setContent(tmpContent);

						} else if (possibleValueSubAttribute.item(i)
								.getNodeName().equals("Value")) {

							tmpValue = possibleValueSubAttribute.item(i)
									.getNodeValue();
							tempItem.setValue(tmpValue);

						} else if (possibleValueSubAttribute.item(i)
								.getNodeName().equals("Visible")) {
							String tmpVisible = possibleValueSubAttribute
									.item(i).getNodeValue();
							// Only the exact string "false" hides an item. Visible is set on the
							// item only when the attribute is present.
							if (tmpVisible.equals("false")) {
								itemVisible = false;
							}
							tempItem.setVisible(itemVisible);
						}
					}
				}

				// Keyed by display Content, in document order. A repeated Content keeps its first
				// position but takes the later item.
				PossibleValueList.put(tmpContent, tempItem);

			}
		}
	}

	/**
	 * 通用外设参数解析 --- 解析Function结点
	 * 
	 * @param functionNode
	 *            = xml函数节点、Function = 函数对象
	 */
	private static void parseFunction(Node functionNode,
			GeneralPariParaNodeFunctionStruct Function) {

		// Copies the four recognised attributes onto Function; other attributes are ignored.
		NamedNodeMap functionAttribute = functionNode.getAttributes();

		// 函数属性赋值
		if (functionAttribute.getLength() > 0) {
			for (int f = 0; f < functionAttribute.getLength(); f++) {
				if (functionAttribute.item(f).getNodeName().equals("InterFace")) {
					Function.setInterFace(functionAttribute.item(f)
							.getNodeValue());
				} else if (functionAttribute.item(f).getNodeName()
						.equals("Type")) {
					Function.setType(functionAttribute.item(f).getNodeValue());
				} else if (functionAttribute.item(f).getNodeName()
						.equals("CallType")) {
					Function.setCallType(functionAttribute.item(f)
							.getNodeValue());
				} else if (functionAttribute.item(f).getNodeName()
						.equals("Tips")) {
					Function.setTips(functionAttribute.item(f).getNodeValue());
				}
			}
		}

		// 函数参数
		NodeList paramNodeList = functionNode.getChildNodes();
		// Each element child that has at least one attribute becomes one parameter struct. A child
		// with only unrecognised attributes still adds an empty struct, so the list size matches
		// the number of such children.
		if (paramNodeList != null) {
			for (int p = 0; p < paramNodeList.getLength(); p++) {
				Node paramNode = paramNodeList.item(p);
				if (paramNode.getNodeType() == Node.ELEMENT_NODE) {
					NamedNodeMap paraAttribute = paramNode.getAttributes();
					if (paraAttribute.getLength() > 0) {

						GeneralPeriParaNodeFuncParaStruct para = new GeneralPeriParaNodeFuncParaStruct();

						for (int a = 0; a < paraAttribute.getLength(); a++) {

							if (paraAttribute.item(a).getNodeName()
									.equals("Control")) {
								para.putNodeAttributesInfo("Control",
										paraAttribute.item(a).getNodeValue());

							} else if (paraAttribute.item(a).getNodeName()
									.equals("perix")) {
								para.putNodeAttributesInfo("perix",
										paraAttribute.item(a).getNodeValue());

							} else if (paraAttribute.item(a).getNodeName()
									.equals("ParentNode")) {
								para.putNodeAttributesInfo("ParentNode",
										paraAttribute.item(a).getNodeValue());

							} else if (paraAttribute.item(a).getNodeName()
									.equals("Node")) {
								para.putNodeAttributesInfo("Node",
										paraAttribute.item(a).getNodeValue());

							} else if (paraAttribute.item(a).getNodeName()
									.equals("RelateFrom")) {
								para.putNodeAttributesInfo("RelateFrom",
										paraAttribute.item(a).getNodeValue());
							}
						}

						// Parameters are appended rather than replacing the list. Callers pass a
						// new struct each time, so the list holds only this Function element's
						// children.
						Function.ParamNodeList.add(para);
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * 获取MiddleWare的下面外设参数XML路径
	 */
	private static String getMwPeriParaXMLPath(String PeriName,
			String middleWareName) {

		// Returns "" when the group map is null, when it has no "MiddleWare" group, or when the
		// middleware paths object is null. The caller then treats the file as missing.
		String XMLPath = "";
		LinkedHashMap<String, PeriConfigGroupStruct> periTypeGroupMap = GlobalVariables
				.getInstance().PeriConfigViewObj.getPeriTypeGroupMap();
		if (periTypeGroupMap == null) {
			return XMLPath;
		}

		// The MiddleWare group is used only as a presence check; the path itself comes from
		// GlobalPathUtil.
		PeriConfigGroupStruct periConfigGroupStruct = periTypeGroupMap
				.get("MiddleWare");
		if (periConfigGroupStruct == null) {
			return XMLPath;
		}

		GlobalPathUtil.MiddleWareParameterXmlPaths xmlPathsObj = GlobalPathUtil
				.getMiddleWareParametersXmlPaths(PeriName, middleWareName);
		if (xmlPathsObj == null) {
			return XMLPath;
		}

		XMLPath = xmlPathsObj.MiddleWareParametersXmlPath;

		return XMLPath;
	}

	/**
	 * 获取对应的ParaXML路径
	 */
	private static String getGeneralPeriParaXMLPath(String PeriName) {

		// Unlike the middleware path, the paths object is used without a null check.
		GlobalPathUtil.PeriConfigXmlPaths xmlPathsObj = GlobalPathUtil
				.getPeriConfigXmlPaths(PeriName);

		return xmlPathsObj.PeriConfigXmlPath;
	}

	/**
	 * 根据当前选中的Peri名解析对应的xml文件获得Document对象
	 * 
	 * @return Document对象
	 */
	private static Document parseFileToDocument(File file)
			throws ParserConfigurationException, SAXException, IOException { 
		// A new factory and builder are made on each call. Their settings come from
		// disableExternalEntities before the builder is created.
		InputSource inputFile = new InputSource(new FileInputStream(file));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		disableExternalEntities(factory);
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		return documentBuilder.parse(inputFile);
	}

	/**
	 * 关闭外部实体的解析
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory)
			throws ParserConfigurationException {
		// Both SAX features turn off external general and parameter entities. setFeature throws
		// ParserConfigurationException if the parser does not support a feature, and that
		// exception goes to the caller.
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		// Entity references are kept as reference nodes instead of being replaced by their text.
		factory.setExpandEntityReferences(false);
	}

	/**
	 * 初始化是否有AddInfo标识、AddInfo定义根结点，供解析通用外设参数时使用
	 * 
	 * @param root
	 *            XML根结点
	 * @param filePath
	 *            xml路径
	 */
	private static void initAddInfoXmlInfo(Element root, String filePath) {
		// Reset first, so a file without addInfo="true" never sees the AddInfo state from the
		// previously parsed file.
		addInfoXmlRootNode = null;
		xmlHasAddInfo = false;
		for (int n = 0; n < root.getAttributes().getLength(); n++) {
			if (root.getAttributes().item(n).getNodeName().equals("addInfo")
					&& root.getAttributes().item(n).getNodeValue()
							.equals("true")) {

				xmlHasAddInfo = true;
				// Every ".xml" in the path is replaced. For example, "ADC.xml" becomes
				// "ADCAddInfo.xml".
				String xmlAddInfoPath = filePath.replace(".xml", "AddInfo.xml");
				parseAddInfoXml(xmlAddInfoPath);
			}
		}
	}

	/**
	 * 解析AddInfo xml文件
	 * 
	 * @param xmlPath
	 *            AddInfo xml路径
	 */
	private static void parseAddInfoXml(String xmlPath) {

		File file = new File(xmlPath);

		// A missing AddInfo file leaves the root null while xmlHasAddInfo stays true. Ref lookups
		// then return null and no AddInfo change is made.
		if (file.exists() == false) {
			return;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			// A configuration failure is printed and leaves builder null, which skips parsing
			// altogether.
			disableExternalEntities(factory);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		Document doc = null;
		if (builder != null) {
			try {
				// Any parse error is printed, and doc stays null.
				doc = builder.parse(file);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (doc != null) {
				addInfoXmlRootNode = doc.getDocumentElement();
			}
		}
		if (addInfoXmlRootNode == null) {
			return;
		}
	}

	/**
	 * 在AddInfo Xml定义根结点中根据Key查找含有子元素的对应结点，供解析通用外设参数时使用
	 * 
	 * @param key
	 *            当前Node的Ref
	 */
	private static Node getRefNodeInAddInfo(String key) {
		// Returns null unless the current file asked for AddInfo and its document loaded.
		if (xmlHasAddInfo == false) {
			return null;
		}

		if (addInfoXmlRootNode == null) {
			return null;
		}

		NodeList rootChildList = addInfoXmlRootNode.getChildNodes();

		// Only direct children of the AddInfo root are searched, in document order, comparing each
		// one's Name attribute with the Ref key.
		for (int i = 0; i < rootChildList.getLength(); i++) {
			Node rootChildNode = rootChildList.item(i);
			if (rootChildNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap paraAttribute = rootChildNode.getAttributes();
				for (int a = 0; a < paraAttribute.getLength(); a++) {

					if (paraAttribute.item(a).getNodeName().equals("Name")) {
						String name = paraAttribute.item(a).getNodeValue();

						if (name.equals(key)) {
							// A Name match with only text or no children is skipped and the search
							// continues. The element returned is the first match that has at least
							// one element child.
							if (rootChildNode.hasChildNodes()) {
								for (int j = 0; j < rootChildNode
										.getChildNodes().getLength(); j++) {
									Node childNode = rootChildNode
											.getChildNodes().item(j);
									if (childNode.getNodeType() == Node.ELEMENT_NODE) {
										// Returns the matching container, not the child. Callers
										// read its "oper" attribute and walk its children.
										return rootChildNode;
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取外设结点某属性值
	 * 
	 * @param node
	 *            :节点类 attr：需要获取的属性
	 */
	private static String getNodeAttrValue(Node node, String attr) {

		// Returns the attribute's value when present, even if it is "", and null only when the
		// attribute is missing.
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			if (node.getAttributes().item(i).getNodeName().equals(attr)) {
				return node.getAttributes().getNamedItem(attr)
						.getNodeValue();
			}
		}
		return null;
	}

}
