package com.cybozu.kunailite.address.service.soap;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.service.parser.xml.AddressParser;
import com.cybozu.kunailite.address.contactsync.BaseContact;
import com.cybozu.kunailite.address.contactsync.ContactIds;
import com.cybozu.kunailite.address.contactsync.FullContact;
import com.cybozu.kunailite.common.soap.XmlElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import helper.ApiParameterWriter;

/**
 * Use {@link AddressCardService#getCardVersions(List)} to get server contact ids and versions.
 * Use {@link AddressCardService#getCardsById(List)} to get full contacts by contact id.
 * Use {@link AddressCardService#addCards(Context, List)} to add contacts to server.
 * Use {@link AddressCardService#modifyCards(Context, List)} to update contacts to server.
 */
public final class AddressCardService extends AbstractSoapService
{
	public AddressCardService(final Context context)
	{
		super(context, "AddressService");
		serviceName = "address_services";
	}

	/**
	 * Converts contacts to request elements. Each element is named nodeName
	 * and holds one "card" element.
	 * 
	 * @param context
	 *            Current context.
	 * 
	 * @param cards
	 *            Contacts to be converting to xml format.
	 * @param nodeName
	 *            Name of the wrapping element.
	 * @return A List of XmlElement.
	 */
	private List toCardElements(final Context context, final List cards, final String nodeName)
	{
		final List<XmlElement> elements = new ArrayList<XmlElement>(cards.size());
		for(final Iterator it = cards.iterator(); it.hasNext();)
		{
			final FullContact contact = (FullContact) it.next();
			final XmlElement node = ApiParameterWriter.createElement(nodeName, "xmlns", "");

			// ----------- card -----------
			final XmlElement cardElem = new XmlElement("card");
			cardElem.addAttribute("xmlns", "");
			cardElem.addAttribute("book_id", "-1");
			final String externalId = contact.getEntryId();
			// A blank id is sent as the literal "(null)" and a blank version as "0", so both
			// attributes are always present.
			cardElem.addAttribute("id", h.e(externalId) ? "(null)" : externalId);
			final String version = contact.getEntryKey();
			cardElem.addAttribute("version", h.e(version) ? "0" : version);

			// ----------- subject -----------
			final String displayName = contact.getDisplayName();
			// A blank display name falls back to the empty_name string, so the subject is never
			// empty.
			cardElem.addChild(new XmlElement("subject", h.e(displayName) ? context
					.getString(R.string.empty_name) : displayName));

			// ----------- personal_name -----------
			final XmlElement nameElem = new XmlElement("personal_name");
			// Parts go family first, then given, and AddressParser reads the first part as the
			// family name, so keep this order in sync. With both names blank, the placeholder
			// fills the second slot.
			if(h.e(contact.getGivenName()) && h.e(contact.getFamilyName()))
			{
				nameElem.addChild(new XmlElement("part", ""));
				nameElem.addChild(new XmlElement("part", context.getString(R.string.empty_name)));
			}
			else {
				nameElem.addChild(new XmlElement("part", h.b((Object) contact.getFamilyName())));
				nameElem.addChild(new XmlElement("part", h.b((Object) contact.getGivenName())));
			}
			cardElem.addChild(nameElem);

			// ---------- personal reading -------------
			if(!(h.e((contact.getPhoneticFamilyName())) && h.e((contact.getPhoneticGivenName()))))
			{
				final XmlElement readingElem = new XmlElement("personal_reading");
				readingElem.addChild(new XmlElement("part", h.b((Object) contact.getPhoneticFamilyName())));
				readingElem.addChild(new XmlElement("part", h.b((Object) contact.getPhoneticGivenName())));
				cardElem.addChild(readingElem);
			}

			// ----------- company_name -----------
			if(contact.getOrganizationName() != null)
			{
				// Optional fields are left out only when null; an empty string still produces an
				// element.
				cardElem.addChild(new XmlElement("company_name", h.f(contact.getOrganizationName())));
			}

			// ----------- post -----------
			if(contact.getJobTitle() != null)
			{
				cardElem.addChild(new XmlElement("post", h.f(contact.getJobTitle())));
			}

			// ----------- zip_code -----------
			if(contact.getPostalCode() != null)
			{
				cardElem.addChild(new XmlElement("zip_code", h.f(contact.getPostalCode())));
			}

			// ----------- physical_address -----------
			if(contact.getStreet() != null)
			{
				cardElem.addChild(new XmlElement("physical_address", h.f(contact.getStreet())));
			}

			// ----------- url -----------
			if(contact.getWebsite() != null)
			{
				cardElem.addChild(new XmlElement("url", h.f(contact.getWebsite())));
			}

			// ----------- email -----------
			if(contact.getEmailAddresses() != null)
			{
				// Lists are sent comma-joined and AddressParser splits on commas, so an entry that
				// itself contains a comma comes back as several entries.
				cardElem.addChild(new XmlElement("email", joinWithCommas(contact.getEmailAddresses())));
			}

			// ----------- personal_tel -----------
			if(contact.getMobilePhones() != null)
			{
				cardElem.addChild(new XmlElement("personal_tel", joinWithCommas(contact.getMobilePhones())));
			}

			// ----------- company_tel -----------
			if(contact.getWorkPhones() != null)
			{
				cardElem.addChild(new XmlElement("company_tel", joinWithCommas(contact.getWorkPhones())));
			}

			// ----------- company fax -----------
			if(contact.getFaxNumbers() != null)
			{
				cardElem.addChild(new XmlElement("company_fax", joinWithCommas(contact.getFaxNumbers())));
			}

			// ----------- description -----------
			if(contact.getNote() != null)
			{
				cardElem.addChild(new XmlElement("description", h.f(contact.getNote())));
			}

			node.addChild(cardElem);
			elements.add(node);
		}
		return elements;
	}

	/**
	 * Pairs the lists by position: entry i of src takes its local contact id and group row id from
	 * entry i of dst.
	 * src must have at least as many entries as dst, so the reply has to keep request order. src
	 * is changed in place and returned.
	 */
	private List applyVersions(final List src, final List dst)
	{
		final Iterator it = dst.iterator();
		int i = 0;
		while(it.hasNext())
		{
			final BaseContact srcContact = (BaseContact) it.next();
			final ContactIds dstContact = (ContactIds) src.get(i);
			dstContact.setContactId(srcContact.getContactId());
			dstContact.setGroupRowId(srcContact.getGroupRowId());
			++i;
		}
		return src;
	}

	@Override
	public List modifyCards(final Context context, final List contacts)
	{
		XmlElement root;
		XmlElement result;

		root = buildRequest("AddressModifyCards", toCardElements(context, contacts, "modify_card"));
		result = executeRequest(root, 0);
		final AddressParser handler = new AddressParser();
		final List ids = handler.parseContactIds(h.b(result));
		// The returned ContactIds get their local contact id and group row id from the submitted
		// contacts.
		applyVersions(ids, contacts);
		return ids;
	}

	@Override
	public List addCards(final Context context, final List contacts)
	{
		final XmlElement root = buildRequest("AddressAddCards", toCardElements(context, contacts, "add_card"));

		final XmlElement result = executeRequest(root, 0);

		final AddressParser handler = new AddressParser();
		final List ids = handler.parseContactIds(h.b(result));
		// Same positional pairing as modifyCards.
		applyVersions(ids, contacts);
		return ids;
	}

	/**
	 * Example: ["a", "b"] gives "a,b"; an empty list gives an empty string. A comma follows every
	 * item and the last one is removed.
	 */
	private static String joinWithCommas(final List strings)
	{
		final StringBuilder sb = new StringBuilder();
		for(final Iterator it = strings.iterator(); it.hasNext();)
		{
			sb.append(it.next());
			sb.append(",");
		}
		if(sb.length() > 0)
		{
			sb.delete(sb.lastIndexOf(","), sb.length());
		}
		return sb.toString();
	}

	@Override
	public List getCardsById(final List ids)
	{
		final AddressParser handler = new AddressParser();
		// Each id must be a ContactIds; its getName() value becomes the text of one card_id
		// element.
		final XmlElement root = buildRequest("AddressGetPersonalCardsById", toItemElements(ids, "card_id"));
		final XmlElement result = executeRequest(root, 0);
		return handler.parseFullContacts(h.b(result));
	}

	@Override
	public List getCardVersions(final List list)
	{
		return requestItems(list, "AddressGetPersonalCardVersions", "card_item");
	}
}
