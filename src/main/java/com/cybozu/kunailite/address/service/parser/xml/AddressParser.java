/*
 * Turns a parsed XML response tree into contact objects. Each public parse method creates an empty
 * list and hands it to a private collector, which walks the tree depth-first and adds one object
 * per matching element in document order. Element and attribute names are matched ignoring case.
 * For full contacts, a "card" element starts a new FullContact, and the field elements that follow
 * fill in the contact added last, so fields must come after their card. Comma-separated values
 * become lists through splitCsv.
 */
package com.cybozu.kunailite.address.service.parser.xml;

import androidx.core.app.h;

import com.cybozu.kunailite.address.contactsync.BaseContact;
import com.cybozu.kunailite.address.contactsync.ContactIds;
import com.cybozu.kunailite.address.contactsync.EntryIdentity;
import com.cybozu.kunailite.address.contactsync.FullContact;
import com.cybozu.kunailite.address.contactsync.SimpleContact;
import com.cybozu.kunailite.common.bean.ChangeType;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Handles ContactIds, SimpleContacts and FullContacts.
 */
public final class AddressParser
{
	/**
	 * Splits the element's text on commas, so it handles null and empty text the same way splitCsv
	 * does.
	 */
	private List splitText(final XmlElement e)
	{
		return splitCsv(e.getText());
	}

	/**
	 * Reads ContactIds from every element named tag.
	 * Each element has the attributes "id" and "version", and may have "operation".
	 * @param element
	 * @param tag name of the elements to read.
	 * @return A list of ContactIds.
	 */
	public List parseVersions(final XmlElement element, final String tag)
	{
		final List<ContactIds> versionList = new ArrayList<ContactIds>();

		collectVersions(element, versionList, tag);

		return versionList;
	}

	/**
	 * Reads ContactIds (id and version) from every element named "card".
	 * @param element
	 * @return A list of ContactIds.
	 */
	public List parseContactIds(final XmlElement element)
	{
		final List<ContactIds> contactIdList = new ArrayList<ContactIds>();

		collectContactIds(element, contactIdList);

		return contactIdList;
	}

	/**
	 * Reads users from every element named "user".
	 * @return users The collection of user.
	 */
	public List parseSimpleContacts(final XmlElement element)
	{
		final List<BaseContact> users = new ArrayList<BaseContact>();
		collectSimpleContacts(element, users);
		return users;
	}

	/**
	 * A matching element is read before its children, so a parent's entry comes before any match
	 * nested inside it. An element that lacks an attribute leaves that field unset here.
	 */
	private void collectVersions(final XmlElement element, final List versions, final String param)
	{
		if(element.getName().equalsIgnoreCase(param))
		{

			// Only the TaggedItem setters are used: id goes to entryId, version goes to entryKey,
			// and the operation's ChangeType ordinal goes to count.
			final TaggedItem contact = new ContactIds();
			for(final Iterator it = element.getAttributes().iterator(); it.hasNext();)
			{
				final XmlAttribute attr = (XmlAttribute) it.next();
				if(attr.getName().equalsIgnoreCase("id"))
				{
					contact.setEntryId(attr.getValue());
				}
				else if(attr.getName().equalsIgnoreCase("version"))
				{
					contact.setEntryKey(attr.getValue());
				}
				else if(attr.getName().equalsIgnoreCase("operation"))
				{
					// The operation value is compared with each ChangeType name, ignoring case. An
					// unknown value leaves op at 0, the same number as the first constant's
					// ordinal, so the two cannot be told apart afterwards.
					int op = 0;
					final String operation = attr.getValue();
					for(final Iterator kit = Arrays.asList(ChangeType.values()).iterator(); kit.hasNext();)
					{
						final ChangeType k = (ChangeType) kit.next();
						if(k.name().equalsIgnoreCase(operation))
						{
							op = k.ordinal();
							break;
						}
					}
					contact.setCount(op);
				}
			}
			// Added even when the element has none of the expected attributes.
			versions.add(contact);
		}
		for(final Iterator it = element.getChildren().iterator(); it.hasNext();)
		{
			final XmlElement child = (XmlElement) it.next();
			collectVersions(child, versions, param);
		}
	}

	private void collectContactIds(final XmlElement element, final List ids)
	{
		// Only the id and version attributes are read. The card's content is skipped here, but it
		// is still searched for nested cards.
		if(element.getName().equalsIgnoreCase("card"))
		{
			final ContactIds id = new ContactIds();
			readIdentity(element, id);
			ids.add(id);
		}
		for(final Iterator it = element.getChildren().iterator(); it.hasNext();)
		{
			final XmlElement child = (XmlElement) it.next();
			collectContactIds(child, ids);
		}
	}

	private void collectSimpleContacts(final XmlElement element, final List users)
	{
		if(element.getName().equalsIgnoreCase("user"))
		{
			// The "key" attribute, not "id", becomes the entry id here. Attributes that are not
			// listed are ignored.
			final BaseContact user = new SimpleContact();
			for(final Iterator it = element.getAttributes().iterator(); it.hasNext();)
			{
				final XmlAttribute attr = (XmlAttribute) it.next();
				if(attr.getName().equalsIgnoreCase("key"))
				{
					user.setEntryId(attr.getValue());
				}
				else if(attr.getName().equalsIgnoreCase("version"))
				{
					user.setEntryKey(attr.getValue());
				}
				else if(attr.getName().equalsIgnoreCase("name"))
				{
					user.setDisplayName(attr.getValue());
				}
				else if(attr.getName().equalsIgnoreCase("reading"))
				{
					final String reading = attr.getValue();
					if(!h.e(reading))
					{
						// The reading is split on runs of spaces. The first word becomes the
						// phonetic family name and the second the phonetic given name; any further
						// words are dropped. For example, "yamada taro jr" gives "yamada" and
						// "taro". A leading space produces an empty first part, which then becomes
						// the family name.
						final String parts[] = reading.split(" +");
						if((parts != null) && (parts.length > 0))
						{
							user.setPhoneticFamilyName(parts[0]);
							if(parts.length > 1)
							{
								user.setPhoneticGivenName(parts[1]);
							}
						}
					}
				}
				else if(attr.getName().equalsIgnoreCase("email"))
				{
					// Email and phone are comma-separated lists, so one attribute can set several
					// addresses or numbers.
					user.setEmailAddresses(splitCsv(attr.getValue()));
				}
				else if(attr.getName().equalsIgnoreCase("phone"))
				{
					user.setMobilePhones(splitCsv(attr.getValue()));
				}
				else if(attr.getName().equalsIgnoreCase("url"))
				{
					user.setWebsite(attr.getValue());
				}
				else if(attr.getName().equalsIgnoreCase("description"))
				{
					user.setNote(attr.getValue());
				}
				else if(attr.getName().equalsIgnoreCase("title"))
				{
					user.setJobTitle(attr.getValue());
				}
			}
			users.add(user);
		}
		for(final Iterator it = element.getChildren().iterator(); it.hasNext();)
		{
			final XmlElement child = (XmlElement) it.next();
			collectSimpleContacts(child, users);
		}
	}

	public List parseFullContacts(final XmlElement element)
	{
		final List<FullContact> contacts = new ArrayList<FullContact>();
		collectFullContacts(element, contacts);
		return contacts;
	}

	private void collectFullContacts(final XmlElement element, final List contacts)
	{
		// Every branch after this one writes into the last contact in the list. A field element
		// that appears before any card finds an empty list, and get(size() - 1) then throws.
		if(element.getName().equalsIgnoreCase("card"))
		{ // begin a new contact;
			final FullContact contact = new FullContact();
			readIdentity(element, contact);
			contacts.add(contact);
		}
		else if(element.getName().equalsIgnoreCase("subject"))
		{ // subject is set as display name of the contact.
			((FullContact) contacts.get(contacts.size() - 1)).setDisplayName(element.getText());
		}
		else if(element.getName().equalsIgnoreCase("personal_name"))
		{ // personal name
			// The first "part" child becomes the family name. Each later part overwrites the given
			// name, so with three parts A, B and C the family name is A and the given name is C.
			// Children with other names are ignored.
			final FullContact contact = (FullContact) contacts.get(contacts.size() - 1);
			int partCnt = 0;
			for(final Iterator it = element.getChildren().iterator(); it.hasNext();)
			{
				final XmlElement part = (XmlElement) it.next();
				if(part.getName().equalsIgnoreCase("part"))
				{
					if(partCnt == 0)
					{
						contact.setFamilyName(part.getText());
					}
					else
					{ // later parts;
						contact.setGivenName(part.getText());
					}
					partCnt++;
				}
			}
		}
		else if(element.getName().equalsIgnoreCase("personal_reading"))
		{ // reading of personal name.
			// The reading follows the same rule: the first part is the phonetic family name and
			// the last later part wins as the phonetic given name.
			final FullContact contact = (FullContact) contacts.get(contacts.size() - 1);
			int partCnt = 0;
			for(final Iterator it = element.getChildren().iterator(); it.hasNext();)
			{
				final XmlElement part = (XmlElement) it.next();
				if(part.getName().equalsIgnoreCase("part"))
				{
					if(partCnt == 0)
					{
						contact.setPhoneticFamilyName(part.getText());
					}
					else
					{ // later parts;
						contact.setPhoneticGivenName(part.getText());
					}
					partCnt++;
				}
			}
		}
		else if(element.getName().equalsIgnoreCase("company_name"))
		{ // organization name.
			((FullContact) contacts.get(contacts.size() - 1)).setOrganizationName(element.getText());
		}
		else if(element.getName().equalsIgnoreCase("url"))
		{ // home page.
			((FullContact) contacts.get(contacts.size() - 1)).setWebsite(element.getText());
		}
		else if(element.getName().equalsIgnoreCase("physical_address"))
		{ // street.
			((FullContact) contacts.get(contacts.size() - 1)).setStreet(element.getText());
		}
		else if(element.getName().equalsIgnoreCase("zip_code"))
		{ // postal code.
			((FullContact) contacts.get(contacts.size() - 1)).setPostalCode(element.getText());
		}
		else if(element.getName().equalsIgnoreCase("post"))
		{ // job title.
			((FullContact) contacts.get(contacts.size() - 1)).setJobTitle(element.getText());
		}
		else if(element.getName().equalsIgnoreCase("email"))
		{ // email address.
			((FullContact) contacts.get(contacts.size() - 1)).setEmailAddresses(splitText(element));
		}
		else if(element.getName().equalsIgnoreCase("personal_tel"))
		{ // mobile phone.
			((FullContact) contacts.get(contacts.size() - 1)).setMobilePhones(splitText(element));
		}
		else if(element.getName().equalsIgnoreCase("company_tel"))
		{ // office phone.
			((FullContact) contacts.get(contacts.size() - 1)).setWorkPhones(splitText(element));
		}
		else if(element.getName().equalsIgnoreCase("company_fax"))
		{ // office fax.
			((FullContact) contacts.get(contacts.size() - 1)).setFaxNumbers(splitText(element));
		}
		else if(element.getName().equalsIgnoreCase("description"))
		{ // note.
			((FullContact) contacts.get(contacts.size() - 1)).setNote(element.getText());
		}

		// Children are visited for every element, including cards and field elements, so fields
		// nested in a card still reach this method and attach to that card. The "part" children
		// visited this way match no branch.
		for(final Iterator it = element.getChildren().iterator(); it.hasNext();)
		{
			final XmlElement child = (XmlElement) it.next();
			collectFullContacts(child, contacts);
		}
	}

	/**
	 * split up text with commas.
	 * @param s
	 * @return
	 */
	private List splitCsv(final String s)
	{
		// Null text gives null, not an empty list. Otherwise String.split keeps inner empties and
		// spaces but drops trailing empties. For example, "" gives [""], "a, b" gives ["a", " b"],
		// and "a,b," gives ["a", "b"].
		if(s != null)
		{
			final String parts[] = s.split(",");
			if((parts != null) && (parts.length > 0))
			{
				final List<String> list = new ArrayList<String>(parts.length);
				for(int i = 0; i < parts.length; ++i)
				{
					list.add(parts[i]);
				}
				return list;
			}
		}

		return null;
	}

	/**
	 * Works for any EntryIdentity, so cards become either ContactIds or FullContacts with the same
	 * id-to-entryId and version-to-entryKey mapping. Other attributes are ignored.
	 */
	private void readIdentity(final XmlElement element, final EntryIdentity ei)
	{
		for(final Iterator it = element.getAttributes().iterator(); it.hasNext();)
		{
			final XmlAttribute attr = (XmlAttribute) it.next();
			if(attr.getName().equalsIgnoreCase("id"))
			{
				ei.setEntryId(attr.getValue());
			}
			else if(attr.getName().equalsIgnoreCase("version"))
			{
				ei.setEntryKey(attr.getValue());
			}
		}
	}

}
