/*
 * Holds a default value string read once from an XML element's text content.
 */
package com.zalbera.webaischool.logic.publics.update.vo;

import org.w3c.dom.Element;

public class DefaultValue {
	  
	private String value;
	
	public DefaultValue(Element ele) {
		this.value = ele.getTextContent();
	}
	

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	
}
