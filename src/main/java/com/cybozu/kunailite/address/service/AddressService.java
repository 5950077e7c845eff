package com.cybozu.kunailite.address.service;

import android.content.Context;

import com.cybozu.kunailite.common.exception.KunaiException;

import java.util.List;

/**
 * A service for get, add and modify address cards.
 * 
 */
public interface AddressService
{
	/**
	 * Gets contacts by given ids.
	 * 
	 * @param ids
	 *            A list of ContactIds to load
	 * @return A List of contacts.
	 */
	List getCardsById(List ids);

	/**
	 * Gets the latest card ids and versions on server.
	 * 
	 * @param versions
	 *            A List contains current card ids and versions.
	 * @return A List of ContactIds.
	 */
	List getCardVersions(List versions);

	/**
	 * Adds contacts to server.
	 * 
	 * @param context
	 *            Current context.
	 * 
	 * @param cards
	 *            An existing List contains FullContacts to be added.
	 * @return Null if not supported, otherwise a List of ContactIds returned by the server.
	 */
	List addCards(Context context, List cards) throws KunaiException;

	/**
	 * Modifies contacts on server.
	 * 
	 * @param context
	 *            Current context.
	 * 
	 * @param cards
	 *            An existing List contains FullContacts to be updated.
	 * @return Null if not supported, otherwise a List of ContactIds returned by the server.
	 */
	List modifyCards(Context context, List cards) throws KunaiException;
}
