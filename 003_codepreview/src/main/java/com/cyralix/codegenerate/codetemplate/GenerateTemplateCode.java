package com.cyralix.codegenerate.codetemplate;

import com.cyralix.periconfigview.utils.ProjectManagerSettingUtil;
import com.cyralix.venustool.GeneralPathUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

/**
 * Renders one code template with FreeMarker into its output file under an output root. An existing
 * file is kept when the template names an overwrite setting that the Project Manager turns off.
 */
public class GenerateTemplateCode {

	private final TemplateStruct templateObj;
	private final LinkedHashMap<String, Object> dataModel;

	public GenerateTemplateCode(TemplateStruct templateObj, LinkedHashMap<String, Object> dataModel) {
		this.templateObj = templateObj;
		this.dataModel = dataModel;
	}

	/**
	 * @param outputRoot the project (or preview) folder that holds inc/ and src/
	 * @param templateObj the template to render
	 */
	public void generateCode(String outputRoot, TemplateStruct templateObj) {
		File outFile = new File(outputRoot, templateObj.getOutputFile());
		String overwriteKey = templateObj.getOverwriteKey();
		if (outFile.exists() && !overwriteKey.isEmpty() && !ProjectManagerSettingUtil.getOverwriteState(overwriteKey)) {
			return;
		}
		try {
			Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
			cfg.setDirectoryForTemplateLoading(new File(GeneralPathUtil.ResourcePath, "CodeTemplate"));
			cfg.setDefaultEncoding("UTF-8");
			Template template = cfg.getTemplate(templateObj.getTemplateFile());
			outFile.getParentFile().mkdirs();
			try (Writer out = new OutputStreamWriter(Files.newOutputStream(outFile.toPath()), StandardCharsets.UTF_8)) {
				template.process(dataModel, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
