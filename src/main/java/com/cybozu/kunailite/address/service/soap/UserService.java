/*
 * Reads users from the base service. getCardVersions asks for user_item entries with their
 * versions, and getCardsById fetches users by user_id and parses them as SimpleContacts. addCards
 * and modifyCards return null, which AddressService defines as not supported.
 */
package com.cybozu.kunailite.address.service.soap;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.address.service.parser.xml.AddressParser;
import com.cybozu.kunailite.common.soap.XmlElement;

import java.util.List;

/**
 * User service. Reads users and their versions; adding and modifying are not supported.
 */
public final class UserService extends AbstractSoapService
{
	public UserService(final Context context)
	{
		super(context, "BaseService");
		serviceName = "base_services";
	}

	@Override
	public List getCardsById(final List ids)
	{
		final XmlElement root = buildRequest("BaseGetUsersById", toItemElements(ids, "user_id"));
		final XmlElement result = executeRequest(root, 0);
		// The reply is read from "user" elements, and each user's entry id comes from the key
		// attribute.
		return new AddressParser().parseSimpleContacts(h.b(result));
	}

	@Override
	public List addCards(final Context context, final List cards)
	{
		return null;
	}

	@Override
	public List modifyCards(final Context context, final List cards)
	{
		return null;
	}

	@Override
	public List getCardVersions(final List list)
	{
		return requestItems(list, "BaseGetUserVersions", "user_item");
	}

}
