package com.cyralix.conflict.xmlparse;

import com.cyralix.conflict.baseinfo.ConditionInfo;
import com.cyralix.conflict.baseinfo.NewRelationGroup;


import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Reads a Relation element of the V2.0 format: its Name (AND or OR) joins its PrivilegeUser
 * conditions and its nested Relation groups.
 */
public class NewConditionXmlParse {

	public static NewRelationGroup ParseNewConditionRelationNode(Element relation) {
		NewRelationGroup group = new NewRelationGroup();
		String name = relation.attributeValue("Name");
		if (name != null && !name.isEmpty()) {
			group.setRelation(name);
		}
		for (Element user : relation.elements("PrivilegeUser")) {
			ConditionInfo condition = new ConditionInfo();
			condition.setType("Item");
			for (Attribute attribute : user.attributes()) {
				if (!attribute.getText().isEmpty()) {
					condition.setAttrValue(attribute.getName(), attribute.getText());
				}
			}
			group.getConditionsList().add(condition);
		}
		for (Element nested : relation.elements("Relation")) {
			group.getNestConditionGroupObj().add(ParseNewConditionRelationNode(nested));
		}
		return group;
	}
}
