package com.cybozu.kunailite.mail.util;

import android.content.Context;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SOAP XML Parser
 */
public class MailXmlParser {
	/**
	 * Per-user flags use the key "is_parse" plus the user id, stored with the user id as value.
	 * For example, user "42" gives key "is_parse42" with value "42".
	 */
	private String parseFlagKey = "sync_parse_specialChar";
	private String keyPrefix = "is_parse";

	private Context context;

	/**
	 * Constructor of MailXmlParser. xml parser
	 *
	 * @param context
	 *            the context
	 */
	public MailXmlParser(Context context) {
		this.context = context;
	}

	/**
	 * Stores the special char flag for the user.
	 *
	 *
	 * @param currentUserId
	 *            the current user id
	 */
	public void setSpecialChar(String currentUserId) {
		String key = keyPrefix + currentUserId;
		androidx.core.app.h.d(parseFlagKey, key, currentUserId, context);
	}

	/**
	 * Clear special char.
	 *
	 *
	 * @param currentUserId
	 *            the current user id
	 */
	public void clearSpecialChar(String currentUserId) {
		String key = keyPrefix + currentUserId;
		androidx.core.app.h.d(parseFlagKey, key, "", context);
	}

	/**
	 * Checks if is special char.
	 *
	 *
	 * @param currentUserId
	 *            the current user id
	 *
	 * @return true, if is special char
	 */
	public boolean isSpecialChar(String currentUserId) {
		boolean r = false;
		String key = keyPrefix + currentUserId;
		String v = androidx.core.app.h.b(parseFlagKey, key, "", context);

		// Reads true only when the stored value equals this user id, so a cleared entry or a
		// different value reads false.
		r = !androidx.core.app.h.e(v) && v.equals(currentUserId);

		return r;
	}

	/**
	 * Adds group 1 of every match of the regex as an attribute of the element.
	 *
	 * @param input
	 *            the text to search
	 * @param elemtemp
	 *            the element receiving the attributes
	 * @param regex
	 *            the pattern
	 * @param attrName
	 *            the attribute name
	 */
	private void collectMatches(String input, XmlElement elemtemp, String regex,
		String attrName) {
		// Group 1 of the regex is taken. Each match adds another attribute under the same name, so
		// repeated matches give repeated attributes.
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			elemtemp.addAttribute(attrName, matcher.group(1));
		}
	}

	/**
	 * Parses the mail elements of the stream into a "returns" element.
	 *
	 * @param input
	 *            the XML stream
	 * @return the parsed element
	 */
	public XmlElement parseMails(InputStream input) {
		// checked exceptions are rethrown without being declared
		try {
			List<String> list = new ArrayList<String>();
			try {
				// The whole stream is held in memory. Lines are joined without separators, and the
				// platform default charset is used.
				BufferedReader bfr = new BufferedReader(new InputStreamReader(input));
				String line = bfr.readLine();
				StringBuffer sb = new StringBuffer();
				while (line != null) {
					sb.append(line);
					line = bfr.readLine();
				}
				bfr.close();
				// [^\:] after "<mail" skips prefixed tags such as <mail:from>. The lazy (.*?) ends
				// each match at the first </mail>.
				Pattern pattern = Pattern.compile("<mail[^\\:](.*?)</mail>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
				Matcher matcher = pattern.matcher(sb.toString());
				while (matcher.find()) {
					list.add(matcher.group());
				}
			} catch (OutOfMemoryError ex) {
				KunaiException kunaiException = new KunaiException(ex);
				kunaiException.setCode("mobile_memory_has_limit");
				throw kunaiException;
			}
			XmlElement result = new XmlElement("returns");
			if (!KunaiCommonUtil.isCollectionEmpty(list)) {
				String elementXML = null;
				XmlElement elem = null;
				XmlElement elemChild = null;
				String ns = null;
				String regex = null;
				// Iterates backwards, so the children of returns are in reverse document order.
				for (int i = list.size() - 1; i > -1; i--) {
					elementXML = list.get(i);
					elem = new XmlElement("mail");

					elemChild = new XmlElement("from");

					ns = "mail";

					String[] names = new String[] { "key", "version", "subject", "folder_key", "date", "is_draft", "is_sent",
						"is_sent_disposition_notification" };
					int slen = names.length;
					String name = null;
					for (int k = 0; k < slen; k++) {
						name = names[k];
						// For "key" this builds
						// <mail[^\:][^>]*?key\s*\=\s*["|'](.+?)["|'][^>]*?>(.*?)</mail>, and group
						// 1 is the attribute value.
						regex = new StringBuffer("<").append(ns).append("[^\\:][^>]*?").append(name).append("\\s*\\=\\s*[\"|\'](.+?)[\"|\']").append(
							"[^>]*?>(.*?)</").append(ns).append(">").toString();
						collectMatches(elementXML, elem, regex, name);
					}
					elem.addAttribute("xmlpull_parse_specialChar", "true");

					ns = "mail:from";
					names = new String[] { "address", "name" };
					slen = names.length;
					for (int k = 0; k < slen; k++) {
						name = names[k];
						// Only self-closing <mail:from .../> tags are matched.
						regex = new StringBuffer("<").append(ns).append("[^>]*?").append(name).append("\\s*\\=\\s*[\"|\']").append(
							"(.+?)[\"|\'][^>]*?/>").toString();
						collectMatches(elementXML, elemChild, regex, name);
					}
					elem.addChild(elemChild);
					result.addChild(elem);
				}
			}
			return result;
		} catch (Throwable thrown) {
			throw MailXmlParser.<RuntimeException>sneakyThrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
