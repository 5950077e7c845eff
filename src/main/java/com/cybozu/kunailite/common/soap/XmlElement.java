package com.cybozu.kunailite.common.soap;

import java.util.ArrayList;
import java.util.List;

/**
 * XmlElement.java class is for XML element. XML format is as below.
 * <pre>
 * elementName(attribute, attribute, attribute...)
 * 	  child Element
 * 	  	    . (recursive)
 * 		    . (recursive)
 * 	      text
 * 		  fragment
 * </pre>
 * 
 * @see XmlAttribute
 * 
 */
public class XmlElement {

	/** Element Name */
	private String name;
	/** Child list */
	private List children;
	/** Text element */
	private String text = null;
	/** Attribute List */
	private List attributes;
	/** Fragment list */
	private List fragments;

	public XmlElement(final String name) {
		this.attributes = new ArrayList(0);
		this.fragments = new ArrayList(0);
		this.children = new ArrayList(0);
		this.name = name;
	}

	public XmlElement(final String name, final String value) {
		this.attributes = new ArrayList(0);
		this.fragments = new ArrayList(0);
		this.children = new ArrayList(0);
		this.name = name;
		this.text = value;
	}

	public XmlElement() {
		this.attributes = new ArrayList(0);
		this.fragments = new ArrayList(0);
		this.children = new ArrayList(0);
	}

	/**
	 * @param childList
	 *            the children to set
	 */
	public void setChildren(final List childList) {
		this.children = childList;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(final String text) {
		this.text = text;
	}

	public void addAttribute(final String name, final String value) {
		XmlAttribute newAttribute = new XmlAttribute();
		newAttribute.setName(name);
		newAttribute.setValue(value);
		attributes.add(newAttribute);
	}

	/**
	 * @param child
	 *            child element
	 */
	public void addChild(final XmlElement child) {
		children.add(child);
	}

	/**
	 * @return name name of the element
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the children list
	 */
	public List getChildren() {
		return children;
	}

	/**
	 * @return the fragments list
	 */
	public List getFragments() {
		return fragments;
	}

	/**
	 * @return text the text content of the element
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param childList
	 *            list of child elements
	 */
	public void addChildren(final List childList) {
		children.addAll(childList);
	}

	/**
	 * @param name
	 *            Name of the element
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return list collection of attributes of this xml element
	 */
	public List getAttributes() {
		return attributes;
    }

}
