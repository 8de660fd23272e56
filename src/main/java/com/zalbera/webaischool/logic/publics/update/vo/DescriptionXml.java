/*
 * Turns a parsed DOM document into a list of DescriptionContent, one for each content element in
 * document order.
 */
package com.zalbera.webaischool.logic.publics.update.vo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DescriptionXml {
	private List<DescriptionContent> descriptionList;
	
	public DescriptionXml(Document document) {
		// Matches content elements at any depth; a document without any gives an empty list, not
		// null.
		NodeList contentList = document.getElementsByTagName("content");
		descriptionList = new ArrayList<DescriptionContent>();
		for(int i=0; i<contentList.getLength(); i++){
			// The cast holds because getElementsByTagName returns only Element nodes.
			Element ele = (Element)contentList.item(i); 
			DescriptionContent dc = new DescriptionContent(ele);
			descriptionList.add(dc);
		}
	}

	public List<DescriptionContent> getDescriptionList() {
		return descriptionList;
	}

	public void setDescriptionList(List<DescriptionContent> descriptionList) {
		this.descriptionList = descriptionList;
	}

	@Override
	public String toString() {
		return "DescriptionXml [descriptionList=" + descriptionList + "]";
	}
}
