/*
 * Sends mail-related requests to the server and parses the replies into lists of model objects.
 * Each public method builds a parameters XmlElement, often through MailRequestBuilder or
 * MessageParamsBuilder, and passes it to callService, which wraps it in an element named after the
 * service method, sets the action and executes it; the replies are read by MailTreeWalker or
 * MessageResponseParser. getMailsById and searchMails recover from the "xmlpull_parse_specialChar"
 * error by refetching mails one at a time and by retrying with MailXmlParser's special-character
 * setting switched on for that method, switching it off again in a finally block.
 */
package com.cybozu.kunailite.mail.service;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.network.service.BaseService;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.model.MailQuery;
import com.cybozu.kunailite.mail.model.MailSearchOptions;
import com.cybozu.kunailite.mail.tree.walk.MailTreeWalker;
import com.cybozu.kunailite.mail.util.MailXmlParser;
import com.cybozu.kunailite.message.bean.MessageGroup;
import com.cybozu.kunailite.message.request.MessageParamsBuilder;
import com.cybozu.kunailite.message.request.MessageResponseParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * メールサービスへのリクエストを行うクラス
 */
public class MailService extends BaseService {
    public MailService(final Context context) {
		super(context, "MailService");
		// serviceName is set after the super call, separately from the "MailService" name passed
		// to super.
		serviceName = "mail_services";
	}

	/**
	 * The "mail_item" tag names both the search items in the request and the version entries read
	 * back.
	 */
	public List getMailVersions(final MessageGroup mg) throws KunaiException {
		XmlElement xmlQuery = new MessageParamsBuilder().toSearchParams(mg, "mail_item", AppType.MAIL);
		String serviceMethod = "MailGetMailVersions";
		XmlElement xmlResponse = callService(xmlQuery, serviceMethod, false);
		MessageResponseParser parser = new MessageResponseParser();
		return parser.parseVersions(xmlResponse, "mail_item");
	}

	public MailQuery getProfiles() throws KunaiException {
		XmlElement xmlQuery = new XmlElement("parameters");
		xmlQuery.addAttribute("include_system_profile", "true");

		String serviceMethod = "MailGetProfiles";
		XmlElement xmlResponse = callService(xmlQuery, serviceMethod, false);
		MailTreeWalker walker = new MailTreeWalker();
		MailQuery query = walker.buildQuery(xmlResponse);
		return query;
	}

	/**
	 * When isCollectionEmpty reports ids empty, the request is still sent, just with no account_id
	 * children.
	 */
	public List getAccountsById(final List ids) throws KunaiException {
		XmlElement parameters = new XmlElement("parameters");
		if (!KunaiCommonUtil.isCollectionEmpty(ids)) {
			Iterator itr = ids.iterator();
			while (itr.hasNext()) {
				String id = (String) itr.next();
				parameters.addChild(new XmlElement("account_id", id));
			}
		}

		String serviceMethod = "MailGetAccountsById";
		XmlElement data = callService(parameters, serviceMethod, false);
		MailTreeWalker walker = new MailTreeWalker();
		List list = walker.listItems(data);
		return list;
	}

	public List getAccountVersions(final List list) throws KunaiException {
		XmlElement parameters = new XmlElement("parameters");
		if (!KunaiCommonUtil.isCollectionEmpty(list)) {
			XmlElement child;
			for (Iterator itr = list.iterator(); itr.hasNext(); parameters.addChild(child)) {
				TaggedItem item = (TaggedItem) itr.next();
				child = new XmlElement("account_item");
				child.addAttribute("id", item.getName());
				// The version attribute is the item's description passed through h.a, next to its
				// name as the id.
				child.addAttribute("version", h.a((Object) item.getDescription()));
			}
		}

		String serviceMethod = "MailGetAccountVersions";
		XmlElement data = callService(parameters, serviceMethod, false);
		MessageResponseParser parser = new MessageResponseParser();
		List versions = parser.parseVersions(data, "account_item");
		return versions;
	}

	/**
	 * Example: ids [a, b, c] fail as one batch with the special-character error; a, b and c are
	 * then fetched one by one, b fails again with that code and is queued, and a final pass
	 * fetches b with special characters allowed, giving results in the order a, c, b. Any other
	 * error code is rethrown at once and the results gathered so far are dropped.
	 */
	public List getMailsById(final List ids) throws KunaiException {
		List retList;
		try {
			XmlElement xmlQuery = new XmlElement("parameters");
			addMailIds(ids, xmlQuery);
			String serviceMethod = "MailGetMailsById";
			XmlElement data = callService(xmlQuery, serviceMethod, false);
			MailTreeWalker walker = new MailTreeWalker();
			retList = walker.listItemsChecked(data);
		} catch (KunaiException ke) {
			// 無効文字エラー以外はそのまま送出する
			if (!"xmlpull_parse_specialChar".equals(ke.getCode())) {
				throw ke;
			}
			// 1件ずつ取得し直す
			retList = new ArrayList();
			if (!KunaiCommonUtil.isCollectionEmpty(ids)) {
				List invalidXmlIds = new ArrayList();
				for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
					String id = (String) iterator.next();
					try {
						addMailById(retList, id);
					} catch (KunaiException e) {
						if (!"xmlpull_parse_specialChar".equals(e.getCode())) {
							throw e;
						}
						invalidXmlIds.add(id);
					}
				}

				// 無効文字を含むメールは特殊文字を許可して取得する
				if (!KunaiCommonUtil.isCollectionEmpty(invalidXmlIds)) {
					MailXmlParser xmlParser = new MailXmlParser(context);
					try {
						xmlParser.setSpecialChar("MailGetMailsById");
						// An error here propagates out of the method, but the finally block clears
						// the setting first.
						for (Iterator iterator1 = invalidXmlIds.iterator(); iterator1.hasNext(); addMailById(retList, (String) iterator1.next())) {
						}
					} finally {
						xmlParser.clearSpecialChar("MailGetMailsById");
					}
				}
			}
		}
		return retList;
	}

	/**
	 * Builds and sends the request itself instead of using callService; the reply, when not null,
	 * only goes through h.a, and nothing is returned.
	 */
	public void removeMails(final List mailids) throws KunaiException {
		XmlElement request = new XmlElement("MailRemoveMails");
		XmlElement xmlQuery = new XmlElement("parameters");

		addMailIds(mailids, xmlQuery);
		request.addChild(xmlQuery);
		setAction("MailRemoveMails");
		XmlElement xmlResponse = executeRequest(request, 0);
		if (xmlResponse != null) {
			h.a(xmlResponse);
		}
	}

	/**
	 * timeExtension picks executeWithMemoryCheck over executeRequest, and both replies then pass
	 * through h.b before the caller parses them. The send, reply, forward and save-draft methods
	 * pass true; the lookups and the move and notification calls pass false.
	 */
	private XmlElement callService(final XmlElement xmlParams, final String serviceMethod, final boolean timeExtension) throws KunaiException {
		XmlElement xmlQuery = new XmlElement(serviceMethod);
		xmlQuery.addChild(xmlParams);
		setAction(serviceMethod);

		XmlElement xmlResponse = null;
		if (timeExtension) {
			xmlResponse = executeWithMemoryCheck(xmlQuery);
			xmlResponse = h.b(xmlResponse);
		} else {
			xmlResponse = executeRequest(xmlQuery, 0);
			xmlResponse = h.b(xmlResponse);
		}

		return xmlResponse;
	}

	/**
	 * Uses "send_mail" children with no per-message operations.
	 */
	public List sendMails(final List list, final String from) throws KunaiException {
		MailRequestBuilder mailRequestBuilder = new MailRequestBuilder(context);
		String operation = "send_mail";
		XmlElement xmlQuery = mailRequestBuilder.buildRequest(from, list, operation);
		String serviceMethod = "MailSendMails";
		XmlElement xmlResponse = callService(xmlQuery, serviceMethod, true);
		MailTreeWalker walker = new MailTreeWalker();
		return walker.listItemsChecked(xmlResponse);
	}

	/**
	 * Fetches a single mail and appends whatever it returns to list; exceptions reach the caller
	 * untouched so it can sort them by code.
	 */
	private void addMailById(final List list, final String s) throws KunaiException {
		XmlElement xmlQuery = new XmlElement("parameters");
		xmlQuery.addChild(new XmlElement("mail_id", s));
		String callName = "MailGetMailsById";
		XmlElement xmlResponse = callService(xmlQuery, callName, false);
		MailTreeWalker walker = new MailTreeWalker();
		List mails = walker.listItemsChecked(xmlResponse);
		if (!KunaiCommonUtil.isCollectionEmpty(mails)) {
			list.addAll(mails);
		}
	}

	// メールの一覧 キーワード検索
	private List searchMailsRemote(final MailSearchOptions searchOptions) throws KunaiException {
		MailRequestBuilder mailRequestBuilder = new MailRequestBuilder(context);
		XmlElement xmlQuery = mailRequestBuilder.buildSearchParams(searchOptions);
		String serviceMethod = "MailSearchMails";
		XmlElement xmlResponse = callService(xmlQuery, serviceMethod, false);
		MailTreeWalker walker = new MailTreeWalker();
		return walker.listItemsChecked(xmlResponse);
	}

	/**
	 * Adds one mail_id child per id, in iteration order; nothing is added for an empty list.
	 */
	private void addMailIds(final List ids, final XmlElement xmlQuery) {
		if (!KunaiCommonUtil.isCollectionEmpty(ids)) {
			XmlElement mailId;
			for (Iterator iterator = ids.iterator(); iterator.hasNext(); xmlQuery.addChild(mailId)) {
				mailId = new XmlElement("mail_id", (String) iterator.next());
			}
		}
	}

	// 開封確認通知の送信または無視
	public List setDispositionNotification(final String mailId, final boolean openMail) throws KunaiException {
		XmlElement xmlQuery = new XmlElement("parameters");

		XmlElement operation = new XmlElement("operation");
		// The account is not a parameter: account_id comes from h.b with the KUNAI_MAIL_INFO and
		// CURRENT_MAIL_ACCOUNT keys.
		operation.addAttribute("account_id", h.b("KUNAI_MAIL_INFO", "CURRENT_MAIL_ACCOUNT", "", context));
		operation.addAttribute("mail_id", mailId);
		if (openMail) {
			operation.addAttribute("type", "open");
		} else {
			operation.addAttribute("type", "ignore");
		}
		xmlQuery.addChild(operation);
		String serviceMethod = "MailOpenDispositionNotifications";
		XmlElement xmlResponse = callService(xmlQuery, serviceMethod, false);
		MailTreeWalker walker = new MailTreeWalker();
		return walker.listItemsChecked(xmlResponse);
	}

	// メールを移動
	public List moveMailsToFolder(final Map map) throws KunaiException {
		// Each map entry is one move: the key is the mail id and the value the target folder id. A
		// null or empty map still sends a request with no operations.
		XmlElement xmlQuery = new XmlElement("parameters");
		if (map != null && map.size() > 0) {
			XmlElement folderItem;
			for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); xmlQuery.addChild(folderItem)) {
				java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
				folderItem = new XmlElement("operation");
				folderItem.addAttribute("mail_id", (String) entry.getKey());
				folderItem.addAttribute("folder_id", (String) entry.getValue());
			}

		}
		String serviceMethod = "MailMoveMailsToOtherFolder";
		XmlElement xmlResponse = callService(xmlQuery, serviceMethod, false);
		MailTreeWalker walker = new MailTreeWalker();
		return walker.listItemsChecked(xmlResponse);
	}

	// メールを返信
	public List replyMails(final List list, final boolean isReplyAll, final String from) throws KunaiException {
		MailRequestBuilder mailRequestBuilder = new MailRequestBuilder(context);
		String message_type = "reply_mail";
		XmlElement xmlQuery = mailRequestBuilder.buildRequest(from, list, message_type);
		// reply_all is set on the outer parameters element, so one choice covers every message in
		// list.
		if (isReplyAll) {
			xmlQuery.addAttribute("reply_all", "true");
		} else {
			xmlQuery.addAttribute("reply_all", "false");
		}

		String serviceMethod = "MailReplyMails";
		XmlElement xmlResponse = callService(xmlQuery, serviceMethod, true);
		MailTreeWalker walker = new MailTreeWalker();
		return walker.listItemsChecked(xmlResponse);
	}

	// メールを転送
	public List forwardMails(final List list, final String from) throws KunaiException {
		MailRequestBuilder mailRequestBuilder = new MailRequestBuilder(context);
		String message_type = "forward_mail";
		// The "forward_mail" type makes buildRequest add each message's mail_id.
		XmlElement xmlQuery = mailRequestBuilder.buildRequest(from, list, message_type);
		String serviceMethod = "MailForwardMails";
		XmlElement xmlResponse = callService(xmlQuery, serviceMethod, true);
		MailTreeWalker walker = new MailTreeWalker();
		return walker.listItemsChecked(xmlResponse);
	}

	// メール下書きを保存
	public List saveDraftMails(final String accountId, final List list, final String... activateOpine) throws KunaiException {
		MailRequestBuilder mailRequestBuilder = new MailRequestBuilder(context);
		String message_type = "save_mail";
		// activateOpine is passed through, giving one operation per draft in list order.
		XmlElement xmlQuery = mailRequestBuilder.buildRequest(accountId, list, message_type, activateOpine);
		String serviceMethod = "MailSaveDraftMails";
		XmlElement xmlResponse = callService(xmlQuery, serviceMethod, true);
		MailTreeWalker walker = new MailTreeWalker();
		return walker.listItemsChecked(xmlResponse);
	}

	/**
	 * Example: the search fails with the special-character error, so it is repeated with special
	 * characters allowed. Each hit is then refetched through addMailById, and a hit that fails
	 * again with that code is kept as the search returned it. Other error codes are rethrown from
	 * either stage.
	 */
	public List searchMails(final MailSearchOptions searchOptions) throws KunaiException {
		List retList;
		try {
			retList = searchMailsRemote(searchOptions);
		} catch (KunaiException ke) {
			// 無効文字エラー以外はそのまま送出する
			if (!"xmlpull_parse_specialChar".equals(ke.getCode())) {
				throw ke;
			}
			// 特殊文字を許可して検索し直す
			retList = new ArrayList();

			MailXmlParser xmlParser = new MailXmlParser(context);
			List mails;
			try {
				xmlParser.setSpecialChar("MailSearchMails");
				mails = searchMailsRemote(searchOptions);
			} finally {
				// Cleared before the refetch loop, so each single-mail fetch runs under the normal
				// parsing setting.
				xmlParser.clearSpecialChar("MailSearchMails");
			}
			if (!KunaiCommonUtil.isCollectionEmpty(mails)) {
				for (Iterator itr = mails.iterator(); itr.hasNext();) {
					MailMessage mail = (MailMessage) itr.next();
					try {
						addMailById(retList, mail.getAddress());
					} catch (KunaiException e) {
						if (!"xmlpull_parse_specialChar".equals(e.getCode())) {
							throw e;
						}
						// 個別に取得できない場合は検索結果をそのまま使う
						retList.add(mail);
					}
				}

			}
		}
		return retList;

	}

}
