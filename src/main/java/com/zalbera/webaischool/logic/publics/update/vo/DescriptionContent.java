/*
 * Reads one release-note XML element into its versionCode attribute and the text of its addInfo
 * and modifyInfo children.
 */
package com.zalbera.webaischool.logic.publics.update.vo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DescriptionContent {

	private String version;
	
	private String addInfo;
	
	/**
	 * Filled from the modifyInfo element and exposed as getModifyInfo and setModifyInfo.
	 */
	private String updateInfo;
	
	/**
	 * getElementsByTagName searches all descendants, so only the first matching element in
	 * document order is kept; a missing child leaves its field null.
	 */
	public DescriptionContent(Element ele) {
		this.version = ele.getAttribute("versionCode");
		NodeList addList = ele.getElementsByTagName("addInfo");
		NodeList modifyList = ele.getElementsByTagName("modifyInfo");
		if(addList != null && addList.getLength() > 0){
			this.addInfo = addList.item(0).getTextContent();
		}
		if(modifyList != null && modifyList.getLength() > 0){
			this.updateInfo = modifyList.item(0).getTextContent();
		}
	}

	@Override
	public String toString() {
		return "DescriptionContent [version=" + version + ", addInfo="
				+ addInfo + ", updateInfo=" + updateInfo + "]";
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAddInfo() {
		return addInfo;
	}

	public void setAddInfo(String addInfo) {
		this.addInfo = addInfo;
	}

	public String getModifyInfo() {
		return updateInfo;
	}

	public void setModifyInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
}
