package com.cyralix.codegenerate.xmlparse;

import com.cyralix.codegenerate.codetemplate.TemplateGroupStruct;
import com.cyralix.codegenerate.codetemplate.TemplateInfoStruct;
import com.cyralix.codegenerate.codetemplate.TemplateStruct;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads CodeTemplate.xml: &lt;Group Name="series"&gt; elements holding &lt;Template Name SourceType File
 * Output [Overwrite] [MiddleWare]/&gt; elements.
 */
public class CodeTemplateXMLParse {

	/** @return the templates by code group; empty, never null, when the file cannot be read */
	public static TemplateGroupStruct parseTemplateCodeXML(String path) {
		TemplateGroupStruct groupObj = new TemplateGroupStruct();
		try {
			Document doc = new SAXReader().read(new File(path));
			for (Element group : doc.getRootElement().elements("Group")) {
				TemplateInfoStruct infoObj = new TemplateInfoStruct();
				for (Element t : group.elements("Template")) {
					infoObj.getTemplate().put(t.attributeValue("Name"), new TemplateStruct(t.attributeValue("SourceType", "0"),
							t.attributeValue("File"), t.attributeValue("Output"), t.attributeValue("Overwrite", ""),
							t.attributeValue("MiddleWare", "")));
				}
				groupObj.getGroups().put(group.attributeValue("Name"), infoObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupObj;
	}
}
