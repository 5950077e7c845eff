/*
 * Holds the request code shared by the SOAP address services. buildRequest wraps the parameter
 * elements in an action element, requestItems sends entries with their versions and parses the
 * reply, and toItemElements builds one id element per entry.
 */
package com.cybozu.kunailite.address.service.soap;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.address.service.AddressService;
import com.cybozu.kunailite.address.service.parser.xml.AddressParser;
import com.cybozu.kunailite.address.contactsync.ContactIds;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.soap.XmlElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import helper.ApiParameterWriter;

abstract class AbstractSoapService extends BaseService implements AddressService
{
	public AbstractSoapService(final Context context, final String nameSpace)
	{
		super(context, nameSpace);
	}

	/**
	 * Each ContactIds becomes a paramName element, with getName() as its id and getDescription()
	 * as its version. The reply is then searched for elements with that same paramName, so the
	 * request tag and the reply tag must match.
	 */
	protected List requestItems(final List list, final String apiName, final String paramName)
	{
		final XmlElement root;
		final XmlElement result;

		final AddressParser handler = new AddressParser();

		final List<XmlElement> converted = new ArrayList<XmlElement>(list.size());
		for(final Iterator it = list.iterator(); it.hasNext();)
		{
			final TaggedItem contact = (ContactIds) it.next();
			final XmlElement elem = ApiParameterWriter.createElement(paramName, "xmlns", "");
			elem.addAttribute("id", contact.getName());
			elem.addAttribute("version", contact.getDescription());
			converted.add(elem);
		}
		root = buildRequest(apiName, converted);

		result = executeRequest(root, 0);

		return handler.parseVersions(h.b(result), paramName);
	}

	protected XmlElement buildRequest(final String tag, final List elements)
	{
		final XmlElement executor = new XmlElement(tag);
		final XmlElement root = new XmlElement("parameters");
		// Builds the shape <tag><parameters>elements</parameters></tag>, and setAction receives
		// the same tag.
		setAction(tag);
		root.addChildren(elements);
		executor.addChild(root);
		return executor;
	}

	/**
	 * Builds one element per entry, named nodeName, with the entry's getName() as its text.
	 * Versions are not sent.
	 */
	protected List toItemElements(final List l, final String nodeName)
	{
		final List<XmlElement> list = new ArrayList<XmlElement>(l.size());
		for(final Iterator it = l.iterator(); it.hasNext();)
		{
			final TaggedItem element = (ContactIds) it.next();
			list.add(new XmlElement(nodeName, element.getName()));
		}
		return list;
	}
}
