/*
 * Turns mail model objects into XmlElement request trees for the mail service. buildSearchParams
 * copies search options into attributes of one parameters element. buildRequest makes one child
 * per MailMessage, named by the message type, holding a mail element with its fields, flags,
 * sender, recipient and file children, plus summary recipient strings and optional attachment
 * elements. putIfPresent and putOrEmpty decide whether a value is skipped or written as an empty
 * string, and toRecipientList builds recipient elements and the joined recipient text.
 */
package com.cybozu.kunailite.mail.service;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.model.MailSearchOptions;
import com.cybozu.kunailite.mail.type.MailStatus;
import com.cybozu.kunailite.message.request.MessageParamsBuilder;
import com.cybozu.kunailite.common.bean.ExternalFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MailRequestBuilder {
	
	public XmlElement buildSearchParams(final MailSearchOptions searchParams) {
		// 検索条件
		XmlElement params = new XmlElement("parameters");
		// Each fixed option is written only through putIfPresent, so an absent option leaves no
		// attribute at all.
		putIfPresent(params, "text", searchParams.getKeyword());
		putIfPresent(params, "start", searchParams.getAccountName());
		putIfPresent(params, "end", searchParams.getFolder());

		putIfPresent(params, "account_id", searchParams.getMailbox());
		putIfPresent(params, "folder_id", searchParams.getSender());

		// Every entry of the options map is then added as a further attribute after the fixed
		// ones; keys and values must be Strings for the casts below.
		Map options = (HashMap) searchParams.toMap();

		Iterator key = options.entrySet().iterator();
		while(key.hasNext()) {
			Map.Entry map = (Map.Entry)key.next();
			params.addAttribute((String)map.getKey(), (String)map.getValue());
		}

		return params;
	}

	/**
	 * Unlike putIfPresent, this always writes the attribute: the value itself when h.e(val) is
	 * false, otherwise an empty string.
	 */
	private void putOrEmpty(final XmlElement parent, final String key, final String val) {
		if (!h.e(val)) {
			parent.addAttribute(key, val);
		} else {
			parent.addAttribute(key, "");
		}
	}

	private void putIfPresent(final XmlElement parent, final String name, final String val) {
		if (!h.e(val)) {
			parent.addAttribute(name, val);
		}
	}

	/**
	 * Returns a parameters element with one child per message, in list order; if isCollectionEmpty
	 * reports list empty, the element has no children. When operations are given, the n-th message
	 * takes activateOpine[n], so the array needs an entry for each message.
	 */
	public XmlElement buildRequest(final String from, final List list, final String message_type, final String... activateOpine) {
		XmlElement parameters = new XmlElement("parameters");
		if (!KunaiCommonUtil.isCollectionEmpty(list)) {
			List children = new ArrayList();
			MessageParamsBuilder attachParser = new MessageParamsBuilder();
			int count = 0;
			String operation;
			Map params;
			List recipients;
			XmlElement mail, use;
			Iterator itr;
			for (itr = list.iterator(); itr.hasNext();) {
				MailMessage mm = (MailMessage) itr.next();
				XmlElement child = new XmlElement(message_type);
				putOrEmpty(child, "account_id", from);
				// Only forward requests carry a mail_id, taken from the message's getAddress
				// value.
				if ("forward_mail".equals(message_type)) {
					putOrEmpty(child, "mail_id", mm.getAddress());
				}

				if (!KunaiCommonUtil.isStringArrayEmpty(activateOpine)) {
					operation = activateOpine[count];
					count++;
					putIfPresent(child, "operation", operation);
				}
				putIfPresent(child, "draft_id", mm.getBody());
				params = new HashMap();
				mail = new XmlElement("mail");
				putOrEmpty(mail, "key", mm.getAddress());
				putOrEmpty(mail, "version", mm.getFrom());
				putOrEmpty(mail, "subject", mm.getSubject());
				putOrEmpty(mail, "body", mm.getMessageId());
				putOrEmpty(mail, "folder_key", mm.getDate());

				// フォルダ種別に応じて下書き・送信済みフラグを設定
				MailStatus mailstatus = mm.getFolder();
				// Exactly one of is_draft and is_sent becomes true for DRAFT or SENT; any other
				// status, null included, sets both to false.
				if (MailStatus.DRAFT.equals(mailstatus)) {
					mail.addAttribute("is_draft", "true");
					mail.addAttribute("is_sent", "false");
				} else if (MailStatus.SENT.equals(mailstatus)) {
					mail.addAttribute("is_sent", "true");
					mail.addAttribute("is_draft", "false");
				} else {
					mail.addAttribute("is_sent", "false");
					mail.addAttribute("is_draft", "false");
				}
				
				// A source child is added only when h.e(mm.getCc()) is false, with getBcc as its
				// optional size.
				if (!h.e(mm.getCc())) {
					XmlElement source = new XmlElement("source");
					source.addAttribute("id", mm.getCc());
					putIfPresent(source, "size", mm.getBcc());
					mail.addChild(source);
				}
				
				MailAddress sender = mm.getSender();
				if (sender != null) {
					String senderName = sender.getEmail();
					String senderAddress = sender.getDisplayName();
					XmlElement fromElement = new XmlElement("from");
					putIfPresent(fromElement, "name", senderName);
					putOrEmpty(fromElement, "address", senderAddress);
					mail.addChild(fromElement);
					params.put("from_string", sender.getDisplayName());
				}

				LinkedList toList = mm.getToRecipients();
				if (!KunaiCommonUtil.isCollectionEmpty(toList)) {
					StringBuffer stringbuffer = new StringBuffer();
					recipients = toRecipientList(toList, "to", stringbuffer);
					mail.addChildren(recipients);
					params.put("to_string", stringbuffer.toString());
				}

				LinkedList ccList = mm.getCcRecipients();
				if (!KunaiCommonUtil.isCollectionEmpty(ccList)) {
					StringBuffer stringbuffer1 = new StringBuffer();
					recipients = toRecipientList(ccList, "cc", stringbuffer1);
					mail.addChildren(recipients);
					params.put("cc_string", stringbuffer1.toString());
				}

				LinkedList bccList = mm.getBccRecipients();
				if (!KunaiCommonUtil.isCollectionEmpty(bccList)) {
					StringBuffer stringbuffer2 = new StringBuffer();
					recipients = toRecipientList(bccList, "bcc", stringbuffer2);
					mail.addChildren(recipients);
					params.put("bcc_string", stringbuffer2.toString());
				}
				LinkedList labels = mm.getLabels();
				if (!KunaiCommonUtil.isCollectionEmpty(labels)) {
					// Passing a null buffer makes toRecipientList skip building a summary string
					// for these entries.
					recipients = toRecipientList(labels, "disposition_notification_to", null);
					mail.addChildren(recipients);
				}
				Set entrySet = params.entrySet();
				java.util.Map.Entry entry;
				// Each collected summary goes onto the request child through putIfPresent, so a
				// blank one is dropped; HashMap iteration decides the attribute order.
				for (Iterator iterator1 = entrySet.iterator(); iterator1.hasNext(); putIfPresent(child, (String) entry.getKey(), (String) entry.getValue())) {
					entry = (java.util.Map.Entry) iterator1.next();
				}
				if (!KunaiCommonUtil.isCollectionEmpty(mm.getHeaders())) {
					List fileList = mm.getHeaders();
					List files = new ArrayList();
					// Each header item becomes a file element inside mail, while toFileContents
					// adds content elements for the same list directly under the request child.
					for (Iterator fileItr = fileList.iterator(); fileItr.hasNext(); files.add(use)) {
						ExternalFileItem item = (ExternalFileItem) fileItr.next();
						use = new XmlElement("file");
						putOrEmpty(use, "id", item.getDisplayName());
						putOrEmpty(use, "name", item.getLabel());
						putIfPresent(use, "mime_type", item.getName());
						putIfPresent(use, "size", "" + item.getSize());
					}

					mail.addChildren(files);
					child.addChildren(attachParser.toFileContents(mm.getHeaders()));
				}
				child.addChild(mail);
				if (!KunaiCommonUtil.isCollectionEmpty(mm.getAttachments())) {
					child.addChildren(attachParser.toRemoveFileIds(mm.getAttachments()));
				}
				children.add(child);
			}
			parameters.addChildren(children);

		}
		return parameters;
	}

	/**
	 * Builds one element named by type per address, in list order. When sb is non-null it also
	 * appends each address to it, comma-separated: only the display name when h.e(getEmail()) is
	 * true, otherwise a quoted and angle-bracketed pair.
	 */
	private List toRecipientList(final List list, final String type, StringBuffer sb) {
		MailAddress mailAddress;
		String senderName;
		String senderAddress;
		XmlElement child;
		List ret = new ArrayList();
		for (Iterator iterator = list.iterator(); iterator.hasNext(); ret.add(child)) {
			mailAddress = (MailAddress) iterator.next();
			senderName = mailAddress.getDisplayName();
			senderAddress = mailAddress.getEmail();
			if (sb != null) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				if (h.e(senderAddress)) {
					sb.append(senderName);
				} else {
					sb.append("\"");
					sb.append(senderAddress);
					sb.append("\"");
					sb.append("<");
					sb.append(senderName);
					sb.append(">");
				}
			}
			senderName = mailAddress.getEmail();
			senderAddress = mailAddress.getDisplayName();
			child = new XmlElement(type);
			putIfPresent(child, "name", senderName);
			putOrEmpty(child, "address", senderAddress);
		}

		return ret;
	}

	
	/**
	 * The builder keeps no fields, so one instance can serve several requests.
	 */
	public MailRequestBuilder(final Context context) {
	}	
}
