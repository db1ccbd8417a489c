package com.cyralix.codegenerate.codetemplate;

/**
 * One code template of CodeTemplate.xml: the FreeMarker file (under Resource/CodeTemplate) and the
 * file it renders, relative to the output root (inc/... or src/...).
 */
public class TemplateStruct {

	/** "0": rendered from the configuration by FileGenerate; "1": rendered on its own; "2": middleware */
	private final String sourceType;
	private final String templateFile;
	private final String outputFile;
	/** the Project Manager setting that allows overwriting an existing output file; empty: always */
	private final String overwriteKey;
	/** the middleware module a middleware template belongs to */
	private final String middleWare;

	public TemplateStruct(String sourceType, String templateFile, String outputFile, String overwriteKey,
			String middleWare) {
		this.sourceType = sourceType;
		this.templateFile = templateFile;
		this.outputFile = outputFile;
		this.overwriteKey = overwriteKey;
		this.middleWare = middleWare;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getTemplateFile() {
		return templateFile;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public String getOverwriteKey() {
		return overwriteKey;
	}

	public String getMiddleWare() {
		return middleWare;
	}
}
