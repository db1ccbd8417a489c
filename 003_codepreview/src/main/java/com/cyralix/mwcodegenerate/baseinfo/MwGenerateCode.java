package com.cyralix.mwcodegenerate.baseinfo;

import com.cyralix.codegenerate.codetemplate.GenerateTemplateCode;
import com.cyralix.codegenerate.codetemplate.TemplateInfoStruct;
import com.cyralix.codegenerate.codetemplate.TemplateStruct;
import com.cyralix.codegenerate.filegenerate.FileGenerate;
import com.cyralix.codegenerate.xmlparse.CodeTemplateXMLParse;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriParaObject;
import com.cyralix.venustool.baseinfo.generalperi.GeneralPeriVariables;
import com.cyralix.venustool.mcubasestruct.ModuleStruct;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the middleware code: for every enabled middleware module, the code group's middleware
 * templates (SourceType "2", MiddleWare = the module) rendered with the parameter values of the
 * middleware's tabs.
 */
public class MwGenerateCode {

	/**
	 * @param outputRoot the project (or preview) folder that holds inc/ and src/
	 * @param isPreview true when writing into the code-preview folder; the files are the same
	 */
	public void generateProcess(String outputRoot, boolean isPreview) throws IOException, TemplateException {
		TemplateInfoStruct infoObj = CodeTemplateXMLParse
				.parseTemplateCodeXML(GeneralPathUtil.ResourcePath + "CodeTemplate" + File.separator + "CodeTemplate.xml")
				.getGroups().get(GlobalVariables.McuSeletorInfo.getCodeGroup());
		if (infoObj == null) {
			return;
		}
		GlobalVariables global = GlobalVariables.getInstance();
		for (String mw : global.PeripheralConfigObjMap.keySet()) {
			ModuleStruct module = global.getMCUObj().getModules().get(mw);
			if (module == null || !module.getModuleType().equals("MiddleWare")) {
				continue;
			}
			List<Map<String, String>> params = new ArrayList<Map<String, String>>();
			if (global.getMiddleWareTabList(mw) != null) {
				for (String tab : global.getMiddleWareTabList(mw).keySet()) {
					GeneralPeriParaObject paraObj = GeneralPeriVariables.getInstance().GeneralPeriParaObjectList.get(tab);
					params.addAll(FileGenerate.getParameters(paraObj == null ? null : paraObj.PeriParaTreeApply));
				}
			}
			LinkedHashMap<String, Object> model = new LinkedHashMap<String, Object>();
			model.put("middleWare", mw);
			model.put("params", params);
			for (TemplateStruct templateObj : infoObj.getTemplate().values()) {
				if (!templateObj.getSourceType().equals("2") || !templateObj.getMiddleWare().equals(mw)) {
					continue;
				}
				new GenerateTemplateCode(templateObj, model).generateCode(outputRoot, templateObj);
			}
		}
	}
}
