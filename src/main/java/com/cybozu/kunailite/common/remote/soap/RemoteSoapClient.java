/*
 * Sends SOAP and form-style POST requests to one configured server and turns each reply into a
 * parsed SoapMessage, a saved file or a short string. Callers first set credentials, mode,
 * timeouts and ids through the setters. Each request then gets a fresh connection from
 * createRequest and its headers from applyHeaders. SOAP sends run through sendWithRetry, which
 * stores returned cookies, opens the possibly gzipped reply and retries parse failures. On
 * password error codes it blocks in showPasswordDialog until a settings screen clears a shared
 * DownloadQueue flag, then resends. Checked failures leave as KunaiException carrying a code
 * string, thrown unchecked through sneakyThrow.
 */
package com.cybozu.kunailite.common.remote.soap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Base64;
import android.util.Xml;
import android.webkit.CookieManager;

import androidx.core.app.h;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybozu.kunailite.base.KunaiSecurityService;
import com.cybozu.kunailite.base.PasswordExpireActivity;
import com.cybozu.kunailite.base.PasswordSettingActivity;
import com.cybozu.kunailite.base.auth.ErrorRecovery;
import com.cybozu.kunailite.base.model.CookieStore;
import com.cybozu.kunailite.base.services.UtilApiService;
import com.cybozu.kunailite.comment.CommentClient;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.LogOutputStream;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.soap.SoapMessage;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.SoapFaultHandler;
import com.cybozu.kunailite.fcm.FcmRegistrar;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.util.MailXmlParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Configuration lives in mutable fields that every request reads at send time, so a setter call
 * affects only requests started after it.
 */
public class RemoteSoapClient {
	
	
	/**
	 * Used for resources, broadcasts, cookie storage, file access and the settings screens.
	 */
	private final Context context;
	private String clientId;
	private String appVersion;
	private String deviceId;
	/**
	 * Server address; passed to each new connection, used as the CookieManager lookup key and sent
	 * as a header in mode 2.
	 */
	private String accessPath;
	/**
	 * applyHeaders checks for 2 and 1; any other value gets the same header set as 1 but without
	 * the message creation header.
	 */
	private int connectionMode;
	/**
	 * Only the value 1 adds a Basic Authorization header, and only when connectionMode is not 2.
	 */
	private int authType;
	private String basicUser;
	private String basicPassword;
	private String loginName;
	private String password;
	private int connectTimeout;
	private int readTimeout; 
	/**
	 * When true, sendWithRetry switches to GET, writes no body, and download replies are saved raw
	 * instead of being parsed.
	 */
	private boolean useGetMethod;

	public RemoteSoapClient(Context context, String accessPath) {
		this.context = context;
		this.accessPath = accessPath;
	}

	/**
	 * Decodes each chunk of up to 1024 bytes with the platform default charset and joins the
	 * results; the stream is not closed here, the caller's finally does that.
	 */
	private String readStream(InputStream inputStream) throws IOException {
		StringBuilder sb = new StringBuilder();
		byte[] bt = new byte[1024];
		int len = 0;
		while((len = inputStream.read(bt)) != -1) {
			sb.append(new String(bt, 0, len));
		}
		return sb.toString();
	}

	/**
	 * Feeds both Accept-Language and the SOAP message locale. The code is cut to two letters, and
	 * Chinese becomes "en" unless the country is CN, e.g. zh_TW gives "en", zh_CN gives "zh",
	 * ja_JP gives "ja".
	 */
	private String getLanguage() {
		Configuration config = this.context.getResources().getConfiguration();
		Locale locale = config.locale;
		String lang = locale.getLanguage();
		if (lang.length() > 2) {
			lang = lang.substring(0, 2);
		}
		if ("zh".equalsIgnoreCase(lang)) {
			if (!"CN".equalsIgnoreCase(locale.getCountry())) {
				lang = "en";
			}
		}
		return lang;
	}

	/**
	 * With no isCompress entry in SettingsCache compression is on; with one, the value passed
	 * through h.b must equal "true" ignoring case.
	 */
	private boolean isCompressEnabled() {
		if (SettingsCache.settings.containsKey("isCompress")) {
			String compressSetting = h.b(SettingsCache.settings
					.get("isCompress"));
			return compressSetting.equalsIgnoreCase("true");
		} else {
			return true;
		}
	}

	/**
	 * Builds a new connection on every call from the current timeouts, client id and device id, so
	 * no connection is reused between requests.
	 */
	protected HttpConnection createRequest() {
		return new HttpConnection(this.context, this.accessPath, this.readTimeout, this.connectTimeout, this.clientId, this.deviceId);
	}

	/**
	 * The login-name lookup is exempt from the pre-send password check, from storing cookies and
	 * from recording password flags.
	 */
	private boolean isLoginNameQuery(String soapAction) {
		return "BaseGetUsersByLoginName".equalsIgnoreCase(soapAction);
	}

	public void setUseGetMethod(boolean useGetMethod) {
		this.useGetMethod = useGetMethod;
	}
	
	public boolean isUseGetMethod() {
		return this.useGetMethod;
	}

	/**
	 * Creates the directory with mkdir, one level only, then writes to the plain concatenation of
	 * path and name, so the path must end with a separator, e.g. "/dl/" + "a.bin". Any failure
	 * becomes cbmb_base_99999, and the input stream is closed in every case.
	 */
	private void saveToFile(InputStream inputStream, String strSaveFilePath,
			String strSavefileName) {
		BufferedInputStream bis = null;
		OutputStream bos = null;
		try {
			bis = new BufferedInputStream(inputStream);
			File file = new File(strSaveFilePath);
			if (!file.exists()) {
				file.mkdir();
			}
			File saveFile = new File(strSaveFilePath + strSavefileName);
			bos = new BufferedOutputStream(new FileOutputStream(saveFile));

			int len;
			byte[] bt = new byte[8092];
			while ((len = inputStream.read(bt)) != -1) {
				bos.write(bt, 0, len);
			}
		} catch (Exception e) {
			Logger.warning(e);
			KunaiException ke = new KunaiException(e);
			ke.setCode("cbmb_base_99999");
			ke.setDetail(e.getMessage());
			throw sneakyThrow(ke);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					Logger.warning(e);
				}
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				Logger.warning(e);
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					Logger.warning(e);
				}
			}
		}
	}

	/**
	 * Probes the server with a GET carrying the usual headers and an empty action. Unless h.e
	 * accepts the error header value, it broadcasts the mobile-model error action and throws
	 * CBMB_Validate_00010 flagged to close the activity.
	 */
	public void validateConnection() {
		boolean compress;
		HttpConnection postConn = null;
		try {
			compress = isCompressEnabled();
			postConn = createRequest();
			applyHeaders(postConn, "", null, compress);
			// Must come after applyHeaders, which always ends by setting POST.
			postConn.setRequestMethod("GET");
			postConn.connect();
			String resultStr = postConn.getHeaderField("X-Cybozu-Error");
			if (!h.e(resultStr)) {
				LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.context.getApplicationContext());
				manager.sendBroadcast(new Intent("com.cybozu.kunailite.KunaiInitActivity.ACTION_MOBILE_MODLE_ERROR"));
				KunaiException e = new KunaiException();
				e.setCode("CBMB_Validate_00010");
				e.setCloseActivity(true);
				throw sneakyThrow(e);
			}
		} catch (IOException e) {
			KunaiException ex = new KunaiException(e);
			ex.setCode("cbmb_base_99999");
			ex.setDetail(e.getMessage());
			throw sneakyThrow(ex);
		} finally {
			if (postConn != null) {
				try {
					postConn.disconnect();
				} catch (IOException e) {
					Logger.warning(e);
				}
			}
		}
	}

	/**
	 * Sets the cookie, authentication and content headers on the connection.
	 * Actions outside the fixed list only send the "__ctc" cookie.
	 */
	private void applyHeaders(HttpConnection post, String soapAction,
			SoapMessage msg, boolean isCompress) throws IOException {
		
		// Only the first name=value pair before ";" of the stored cookie is used. A pair that does
		// not split into exactly two parts on "=" leaves the name null and skips the whole cookie
		// step, e.g. "SID=abc; path=/" gives SID and abc, while "SID=a=b" gives three parts and is
		// ignored.
		CookieStore cookies = new CookieStore(this.context);
		String cookie = cookies.getCookie();
		String cookieName = null;
		String cookieVal = null;
		if (!h.e(cookie)) {
			String[] keyval = cookie.split(";");
			String keyvalString = keyval[0];
			if (!h.e(keyvalString)) {
				String[] keyvalAr = keyvalString.split("=");
				if (keyvalAr.length == 2) {
					cookieName = keyvalAr[0].trim();
					cookieVal = keyvalAr[1].trim();
				}
			}
		}
			
		if (!h.e(cookieName)) {
			// From here the cookie string comes from the WebView CookieManager for the access
			// path; the stored pair is only a fallback added below.
			cookie = CookieManager.getInstance().getCookie(this.accessPath);
			Map<String, String> originalCookieMap = CommentClient.parseParams(cookie);
			boolean doesSendsAllCookie = false;
			// Listed actions are sent the full cookie string; the list is consulted only when h.e
			// does not accept the action.
			if (!h.e(soapAction)) {
				ArrayList<String> listSoapAction = new ArrayList<String>();
				listSoapAction.add("BaseGetUserVersions");
				listSoapAction.add("BaseGetUsersById");
				listSoapAction.add("BaseGetOrganizationVersions");
				listSoapAction.add("BaseGetOrganizationsById");
				listSoapAction.add("BaseGetMyGroupVersions");
				listSoapAction.add("BaseGetMyGroupsById");
				listSoapAction.add("BaseGetCalendarEvents");
				listSoapAction.add("BaseGetTimezoneVersion");
				listSoapAction.add("BaseGetRegionsList");
				listSoapAction.add("BaseGetApplicationStatus");
				listSoapAction.add("NotificationGetNotificationVersions");
				listSoapAction.add("BaseGetFrequentOrganizations");
				listSoapAction.add("BaseGetFrequentUsers");
				listSoapAction.add("ScheduleGetProfiles");
				listSoapAction.add("ScheduleGetFacilityVersions");
				listSoapAction.add("ScheduleGetFacilitiesById");
				listSoapAction.add("ScheduleGetFacilityGroupsVersions");
				listSoapAction.add("ScheduleGetFacilityGroupsById");
				listSoapAction.add("ScheduleGetEventVersions");
				listSoapAction.add("ScheduleGetEventsById");
				listSoapAction.add("ScheduleGetFacilityProfileVersions");
				listSoapAction.add("ScheduleGetFacilityProfilesById");
				listSoapAction.add("MessageGetFolderVersions");
				listSoapAction.add("MessageGetFoldersById");
				listSoapAction.add("MessageGetThreadVersions");
				listSoapAction.add("MessageGetThreadsById");
				listSoapAction.add("MessageGetFollows");
				listSoapAction.add("MessageGetProfiles");
				listSoapAction.add("WorkflowGetProfiles");
				listSoapAction.add("WorkflowGetSentApplicationVersions");
				listSoapAction.add("WorkflowGetSentApplicationsById");
				listSoapAction.add("WorkflowGetReceivedApplicationVersions");
				listSoapAction.add("WorkflowGetReceivedApplicationsById");
				listSoapAction.add("WorkflowGetUnprocessedApplicationVersions");
				listSoapAction.add("WorkflowGetUnprocessedApplicationsById");
				listSoapAction.add("WorkflowGetProxies");
				listSoapAction.add("MailGetProfiles");
				listSoapAction.add("MailGetAccountVersions");
				listSoapAction.add("MailGetAccountsById");
				listSoapAction.add("MailGetMailVersions");
				listSoapAction.add("MailGetMailsById");
				listSoapAction.add("NotificationGetNotificationsById");
				listSoapAction.add("NotificationGetNotificationHistoryVersions");
				listSoapAction.add("BaseGetApplicationInformation");
				doesSendsAllCookie = listSoapAction.contains(soapAction);
			} 
			// Unlisted actions send only the __ctc cookie, or no cookie at all. Listed actions,
			// and actions h.e accepts, get the full string with the stored pair appended when that
			// name is missing, e.g. "a=1" plus SID=x gives "a=1; SID=x".
			if (!doesSendsAllCookie && !h.e(soapAction)) {
				if (originalCookieMap.containsKey("__ctc")) {
					cookie = "__ctc=" + originalCookieMap.get("__ctc");
				} else {
					cookie = null;
				}
			} else {
				if (originalCookieMap.size() == 0 || !originalCookieMap.containsKey(cookieName)) {
					if (h.e(cookie)) {
						cookie = cookieName + "=" + cookieVal;
					} else {
						cookie += "; " + cookieName + "=" + cookieVal;
					}
				}
			}
			if (!h.e(cookie)) {
				post.setRequestProperty("Cookie", cookie);
			}
		}

		// Mode 2 carries login name and password in a header as Base64 then URL encoding, plus
		// version, access path and user agent.
		if (this.connectionMode == 2) {
			// KUNAIモードの場合
			post.setRequestProperty("X-Cybozu-Mobile", URLEncoder.encode(
					new String(Base64.encode((this.loginName + ":"
							+ this.password).getBytes(), Base64.DEFAULT)),
					"UTF-8"));
			post.setRequestProperty("X-Cybozu-Mobile-Version", this.appVersion);
			post.setRequestProperty("AccessPath", this.accessPath);
			post.setRequestProperty("User-Agent", "Acme Mobile KUNAI for Android "
					+ h.b((Object) this.appVersion));
			// Form posts from sendPostRequest have no message, so their action goes in the mobile
			// action header; SOAP sends use SOAPAction and a SOAP content type.
			if (msg == null) {
				post.setRequestProperty("X-Cybozu-Mobile-Action", soapAction);
			} else {
				post.setRequestProperty("SOAPAction", soapAction);
				post.setRequestProperty("Content-Type",
						"application/soap+xml; charset=UTF-8");
			}
		} else {
			// リモートモードの場合
			post.setRequestProperty(
					"User-Agent",
					"Acme Mobile KUNAI for Android "
							+ h.b((Object) appVersion));
			post.setRequestProperty("SOAPAction", soapAction);
			post.setRequestProperty("Content-Type",
					"application/soap+xml; charset=UTF-8");
			post.setRequestProperty("Connection", "Keep-Alive");

			// Only mode 1 with a SOAP message adds the message's creation value as a header.
			if (connectionMode == 1) {
				if (msg != null) {
					post.setRequestProperty("X-Cybozu-Mobile-Android", msg.getCreated());
				}
			}

			// trim() removes the newline that Base64.DEFAULT appends, which would otherwise end up
			// inside the header value.
			if (authType == 1) {
				post.setRequestProperty(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										(this.basicUser + ":" + this.basicPassword)
												.getBytes(), Base64.DEFAULT)
										.trim());
			}
		}
		if (isCompress) {
			post.setRequestProperty("Accept-Encoding",
					"gzip");
		}
		post.setRequestProperty("Accept-Language", this
				.getLanguage());
		// Set last, so a caller that wants GET has to override it after this call, as
		// validateConnection and sendWithRetry do.
		post.setRequestMethod("POST");
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setConnectionMode(int connectionMode) {
		this.connectionMode = connectionMode;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public void setBasicPassword(String basicPassword) {
		this.basicPassword = basicPassword;
	}

	public void setBasicUser(String basicUser) {
		this.basicUser = basicUser;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * SAX-parses the reply into a SoapFaultHandler given the save path and file name. The finally
	 * block closes both streams, then closes the handler output and calls throwIfFault; this runs
	 * even after a parse error, and an exception thrown there replaces the one in flight.
	 */
	protected void parseXmlStream(InputStream pStream, final String pDownloadPath, String filename)
			throws IOException, ParserConfigurationException, SAXException {
		SoapFaultHandler handler;
		BufferedInputStream bis = null;
		handler = null;
		try {
			bis = new BufferedInputStream(pStream);
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			handler = new SoapFaultHandler(pDownloadPath, filename);
			parser.parse(bis, handler);
			return;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					Logger.warning(e);
				}
			}
			try {
				pStream.close();
			} catch (IOException e) {
				Logger.warning(e);
			}
			if (handler != null) {
				handler.closeOutputStream();
				handler.throwIfFault();
			}
		}
	}

	/**
	 * An interrupted thread returns without parsing, and Thread.interrupted clears the flag.
	 * Actions MailXmlParser flags go through parseMails; others go through a namespace-aware pull
	 * parser into the message. XmlPullParserException becomes xmlpull_parse_specialChar, which
	 * callers do not retry; other failures become HttpException, which they do retry.
	 */
	protected void parseResponse(String pSoapAction, SoapMessage pMessage,
			InputStream pRawStream) throws HttpException {
		if (Thread.interrupted()) {
			return;
		} else {
			try {
				MailXmlParser mailXmlParser = new MailXmlParser(context);
				if (mailXmlParser.isSpecialChar(pSoapAction)) {
					pMessage.setBodyResult(mailXmlParser.parseMails(pRawStream));
				} else {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
					parser.setInput(pRawStream, "utf-8");
					pMessage.parseMessage(parser);
				}
			} catch (Exception e) {
				if (e instanceof XmlPullParserException) {
					KunaiException kunaiException = new KunaiException(e);
					kunaiException.setCode("xmlpull_parse_specialChar");
					kunaiException.setDetail(e.getMessage());
					throw sneakyThrow(kunaiException);
				} else {
					throw new HttpException(e);
				}
			}
			return;
		}
	}

	/**
	 * Copies the app-private log file into the request body in 2048-byte chunks; with no such file
	 * the body stays empty.
	 */
	private void appendLogFile(Context ctx, DataOutputStream boi) throws IOException {
		FileInputStream fis = null;
		try {
			if (FileUtils.containsFile(ctx, "kunai_log.txt")) {
				fis = ctx
						.openFileInput("kunai_log.txt");
				int len = 0;
				byte[] buf = new byte[2048];
				while ((len = fis.read(buf)) != -1) {
					boi.write(buf, 0, len);
				}
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	/**
	 * Event 1 is END_DOCUMENT and 2 is START_TAG. The result is the wipe flag text followed by ":"
	 * and the sync interval, e.g. flag true and interval 60 give "true:60", and only an interval
	 * gives ":60". Any failure becomes HttpException, which sendPostRequest retries.
	 */
	private String parseWipeXml(InputStream stream) throws HttpException {
		XmlPullParser parser;
		int eventType;
		StringBuilder responseBuilder = new StringBuilder();
		try {
			parser = Xml.newPullParser();
			parser.setInput(stream, "utf-8");
			for (eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
				if (eventType == 2) {
					if ("doRemoteWipeNow".equals(parser.getName())) {
						responseBuilder.append(parser.nextText());
					} else {
						if ("securitySyncInterval".equals(parser.getName())) {
							responseBuilder.append((new StringBuilder(":")).append(parser.nextText()).toString());
						}
					}
				}
			}
		} catch (Exception e) {
			throw new HttpException(e);
		}
		return responseBuilder.toString();
	}

	/*
	 * ストリームを開きます。
	 * ストリームが開けなかった場合やストリームが存在しない場合は例外を投げます。
	 */
	private InputStream openStream(HttpConnection postConn, boolean compress) throws IOException {
		// Wraps in gzip only when compression was requested and Content-Encoding, passed through
		// h.b, equals gzip. getInputStream can throw on an error status, which callers catch to
		// test for 520.
		InputStream inputStream = null;
		if (postConn != null) {
			inputStream = postConn.getInputStream();
			if (inputStream != null) {
				if (compress && h.b((Object) postConn.getHeaderField("Content-Encoding")).equalsIgnoreCase("gzip")) {
					inputStream = new GZIPInputStream(inputStream);
				}
			}
		}
		if (inputStream == null) {
			KunaiException e = new KunaiException();
			e.setCode("cbmb_xml_00001");
			throw sneakyThrow(e);
		}
		return inputStream;
	}

	/**
	 * Same as openStream but reads the error stream; callers use it only for status 520, whose
	 * body is then handled like a normal reply.
	 */
	private InputStream openRawStream(HttpConnection postConn, boolean isCompress) throws IOException {
		InputStream inputStream = null;
		if (postConn != null) {
			inputStream = postConn.getErrorStream();
			if (inputStream != null) {
				if (isCompress && h.b((Object) postConn.getHeaderField("Content-Encoding")).equalsIgnoreCase("gzip")) {
					inputStream = new GZIPInputStream(inputStream);
				}
			}
		}
		if (inputStream == null) {
			KunaiException e = new KunaiException();
			e.setCode("cbmb_xml_00001");
			throw sneakyThrow(e);
		}
		return inputStream;
	}

	/**
	 * The url argument is an action name: "LOG" uploads the log file, "AUTH" returns the raw body
	 * text and "SECURITY" returns parseWipeXml's string. Each HttpException recurses with retry -
	 * 1, and at retry 1 or less it becomes cbmb_xml_00002.
	 */
	public String sendPostRequest(String url, Map<String, String> values,
			Context ctx, int retry) {
		InputStream inputStream;
		DataOutputStream dos;
		HttpConnection postConn;
		inputStream = null;
		postConn = null;
		dos = null;
		boolean compress = false;

		try {
			postConn = createRequest();
			compress = isCompressEnabled();
			applyHeaders(postConn, url, null, compress);
			postConn.connect();
			dos = new DataOutputStream(postConn.getOutputStream());
			if (!url.equals("LOG")) {
				StringBuilder params = new StringBuilder();
				int count = 0;
				// Values are URL-encoded but keys are not, joined in map iteration order, e.g. {a:
				// "x y", b: "1"} gives "a=x+y&b=1".
				if (values != null && values.size() > 0) {
					for (Map.Entry<String, String> param : values.entrySet()) {
						if (count != 0) {
							params.append('&');
						}
						count++;
						params.append(param.getKey() + "=");
						params.append(URLEncoder.encode(param.getValue(),
								"UTF-8"));
					}
				}
				dos.writeBytes(params.toString());
			} else {
				appendLogFile(ctx, dos);
			}
			dos.flush();
			dos.close();

			// Checked after the body is sent; a non-empty value leaves as cbmb_remote_00001
			// through the generic catch, which passes KunaiException through unchanged.
			String errorHeader = postConn.getHeaderField("X-Cybozu-Mobile-Error");
			if (!h.e(errorHeader)) {
				KunaiException e = new KunaiException();
				e.setCode("cbmb_remote_00001");
				e.setDetail(errorHeader);
				throw e;
			}
			try {
				inputStream = openStream(postConn, compress);
			} catch (IOException e) {
				// Status 520 still has a readable body in the error stream; any other failing
				// status becomes cbmb_http_00001 with that status.
				int responseCode = postConn.getResponseCode();
				if (responseCode == 520) {
					inputStream = openRawStream(postConn, compress);
				} else {
					KunaiException ke = new KunaiException(e);
					ke.setCode("cbmb_http_00001");
					ke.setStatusCode(responseCode);
					throw ke;
				}
			}

			if (inputStream != null) {
				String result;
				if (url.equals("AUTH")) {
					result = readStream(inputStream);
					return result;
				} else if (url.equals("SECURITY")) {
					result = parseWipeXml(inputStream);
					return result;
				} 
			}

		} catch (IOException e) {
			// A status other than 200 or -1 becomes cbmb_http_00001 with the code; otherwise the
			// failure is reported as cbmb_base_99999.
			if (postConn != null) {
				try {
					int responseCode = postConn.getResponseCode();
					if (responseCode != 200 && responseCode != -1) {
						KunaiException ke = new KunaiException(e);
						ke.setCode("cbmb_http_00001");
						ke.setStatusCode(responseCode);
						throw sneakyThrow(ke);
					}
				} catch (IOException e1) {
					Logger.warning(e1);
				}
			}
			KunaiException ke = new KunaiException(e);
			ke.setCode("cbmb_base_99999");
			ke.setDetail(e.getMessage());
			throw sneakyThrow(ke);
		} catch (HttpException e) {
			if (retry > 1) {
				return sendPostRequest(url, values, ctx, retry - 1);
			} else {
				KunaiException ke = new KunaiException(e);
				ke.setCode("cbmb_xml_00002");
				ke.setDetail(e.getMessage());
				throw sneakyThrow(ke);
			}
		} catch (Exception e) {
			// Keeps codes already set inside the try, such as the error header and HTTP status
			// cases, instead of replacing them with cbmb_base_99999.
			if (e instanceof KunaiException) {
				throw sneakyThrow((KunaiException) e);
			}
			KunaiException ke = new KunaiException(e);
			ke.setCode("cbmb_base_99999");
			ke.setDetail(e.getMessage());
			throw sneakyThrow(ke);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					Logger.warning(e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.warning(e);
				}
			}
			if (postConn != null) {
				try {
					postConn.disconnect();
				} catch (IOException e) {
					Logger.warning(e);
				}
			}
		}
		// Reached by actions other than AUTH and SECURITY once the body is sent and the reply
		// opened.
		return "";
	}

	/**
	 * Unless the action is the login-name lookup, showPasswordDialog may first block for re-entry;
	 * if it did, the saved password goes into the message and a UtilLogin body is rebuilt. A
	 * stopped DownloadQueue skips sending and resets the flag. Results land in pMessage or a file,
	 * so the return is always "".
	 */
	public String send(String pSoapAction, SoapMessage pMessage, String... pSavePath) {
		boolean beforehand = false;
		if (!isLoginNameQuery(pSoapAction)) {
			beforehand = showPasswordDialog(false, false);
		}

		if (!DownloadQueue.getInstance().stopped) {
			if (beforehand) {
				String password = (String) SettingsCache.settings
						.get("password");
				pMessage.setPassword(password);
				if (pSoapAction.equalsIgnoreCase("UtilLogin")) {
					pMessage.setBody(new UtilApiService(this.context)
							.buildLoginRequest());
				}
			}
			// 3 allows up to three attempts for parse failures before cbmb_xml_00002; pSavePath
			// holds a directory and a file name when given.
			sendWithRetry(pSoapAction, pMessage, false, pSavePath, 3,
					beforehand);
		} else {
			DownloadQueue.getInstance().stopped = false;
		}

		return "";
	}

	/**
	 * Same flow as send, but asks writeRequestBody for the encoded request form and never saves to
	 * a file.
	 */
	public String sendCompressed(String pSoapAction, SoapMessage pMessage) {
		boolean beforehand = false;
		if (!isLoginNameQuery(pSoapAction)) {
			beforehand = showPasswordDialog(false, false);
		}

		if (!DownloadQueue.getInstance().stopped) {
			if (beforehand) {
				String password = (String) SettingsCache.settings
						.get("password");
				pMessage.setPassword(password);
				if (pSoapAction.equalsIgnoreCase("UtilLogin")) {
					pMessage.setBody(new UtilApiService(this.context)
							.buildLoginRequest());
				}
			}
			sendWithRetry(pSoapAction, pMessage, true, new String[] {}, 3,
					beforehand);
		} else {
			DownloadQueue.getInstance().stopped = false;
		}

		return "";
	}

	/**
	 * Writes the request, stores Set-Cookie headers, then saves, fault-parses or parses the reply.
	 * Password errors prompt the user and resend with the same retry count. Parse failures retry
	 * with retry - 1. Every other failure leaves as a coded KunaiException.
	 */
	private void sendWithRetry(String soapAction, SoapMessage pMessage, boolean compress,
			String[] downloadPath, int retry, boolean isAlreadyRequestedPassword) {
		HttpConnection soapConn = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			// The setting controls Accept-Encoding and gzip decoding of the reply; the compress
			// argument controls only how the request body is written.
			boolean isCompress = isCompressEnabled();
			soapConn = createRequest();

			applyHeaders(soapConn, soapAction, pMessage, isCompress);

			// Must follow applyHeaders, which sets POST.
			if (this.useGetMethod) {
				soapConn.setRequestMethod("GET");
			}
			Logger.info("network status: "
					+ (h.b(context) ? "wifi" : "mobile"));
			soapConn.connect();
			if (!this.useGetMethod) {
				// Only non-download requests have their body sent through LogOutputStream.
				if (KunaiCommonUtil.isStringArrayEmpty(downloadPath)) {
					outputStream = new LogOutputStream(soapConn
							.getOutputStream());
				} else {
					outputStream = soapConn.getOutputStream();
				}
				writeRequestBody(outputStream, pMessage, compress);
				outputStream.flush();
				outputStream.close();
			}
			URL url = soapConn.getUrl();
			String accessURLStem = url.getProtocol() + "://" + url.getHost();
			int accessURLPortNumberInt = url.getPort();
			if (accessURLPortNumberInt != -1) {
				accessURLStem = accessURLStem + ":" + accessURLPortNumberInt;
			}
			
			// When the request host equals a fixed host, each returned cookie is also stored for a
			// second fixed address.
			Uri u = Uri.parse("https://m.acme.example"); 
			boolean basicAuthHost = u.getHost().equals(url.getHost());
			Map<String, List<String>> headerMap = soapConn.getHeaderFields();
			CookieManager cookieManager = CookieManager.getInstance();
			if (headerMap != null) {
				if (!isLoginNameQuery(soapAction)) {
					for (Map.Entry<String, List<String>> map : headerMap
							.entrySet()) {
						if (!h.e(map.getKey())
								&& map.getKey().equalsIgnoreCase("Set-Cookie")) {
							List<String> entries = map.getValue();
							if (entries == null || entries.isEmpty()) {
								continue;
							}
							for (String keyStrings : entries) {
								cookieManager.setCookie(accessURLStem, keyStrings);
								if (basicAuthHost) {
									cookieManager.setCookie("https://remote2.acme.example/", keyStrings);
								}
							}
						}
					}
				}
			}

			String errorHeader = soapConn
					.getHeaderField("X-Cybozu-Mobile-Error");
			// The reply body is read only when h.e accepts the error header value; otherwise
			// control moves to the error branch below.
			if (h.e(errorHeader)) {
				try {
					inputStream = openStream(soapConn, isCompress);
				} catch (IOException e) {
					int responseCode = soapConn
							.getResponseCode();
					if (responseCode == 520) {
						inputStream = openRawStream(soapConn, isCompress);
					} else {
						KunaiException ke = new KunaiException(e);
						ke.setCode("cbmb_http_00001");
						ke.setStatusCode(responseCode);
						throw ke;
					}
				}
				if (inputStream != null) {
					// A GET download saves raw bytes to downloadPath[0] + downloadPath[1]; a POST
					// download is fault-parsed into that file; all other replies are logged and
					// parsed into pMessage.
					if (!KunaiCommonUtil.isStringArrayEmpty(downloadPath)) {
						if (this.isUseGetMethod()) {
							saveToFile(inputStream, downloadPath[0],
									downloadPath[1]);
						} else {
							parseXmlStream(inputStream, downloadPath[0],
									downloadPath[1]);
						}
					} else {
						inputStream = Logger.logStream(inputStream);
						parseResponse(soapAction, pMessage, inputStream);
					}
					// After a successful reply that followed a password re-entry, FCM registration
					// is redone.
					if (isAlreadyRequestedPassword) {
						FcmRegistrar.register(this.context);
					}
					inputStream.close();
				}
					
				soapConn.disconnect();

				if (pMessage.getBodyResult() != null) {
					h.a((XmlElement) pMessage.getBodyResult());
				}

			} else {
				// In mode 2 (as returned by h.a for connectionMode), code 02005 starts a wipe and
				// security sync and 02003 marks cleanup; every error header then throws
				// cbmb_remote_00001 with the code as detail.
				int connectionModeInt = h.a("connectionMode", 0, context);
				if (connectionModeInt == 2) {
					if ("02005".equals(errorHeader)) {
						ErrorRecovery.markWipeStarted(context);
						KunaiSecurityService.syncSecurityInfo(context, false);
					} else if ("02003".equals(errorHeader)) {
						ErrorRecovery.markCleanupStarted(context);
					}
				}

				KunaiException e = new KunaiException();
				e.setCode("cbmb_remote_00001");
				e.setDetail(errorHeader);
				throw e;
			}

		} catch (KunaiException e1) {
			// LaunchHelper classifies the code as a password error or an expiry. Except for the
			// login-name lookup, both results are recorded under kunai_login_info, where
			// showPasswordDialog reads them on the next send.
			String errorcode = e1.getCode();
			boolean isPasswordErrorCode = LaunchHelper
					.isSpecialAppCode(errorcode);
			boolean isPasswordExpiredErrorCode = LaunchHelper
					.isPeAppCode(errorcode);
			boolean isLoginNameQuery = isLoginNameQuery(soapAction);
			if (!isLoginNameQuery) {
				h.b("kunai_login_info", "password_error", isPasswordErrorCode, context);
				h.b("kunai_login_info", "password_expire", isPasswordExpiredErrorCode, context);
			}
			
			// An expiry always prompts, while a password error prompts only for actions other than
			// the login-name lookup. An expiry on that lookup passes true so the expiry screen
			// gets savetotemp.
			if (isPasswordExpiredErrorCode || (!isLoginNameQuery && isPasswordErrorCode)) {
				showPasswordDialog(isAlreadyRequestedPassword, isPasswordExpiredErrorCode && isLoginNameQuery);
				DownloadQueue wait = DownloadQueue.getInstance();
				if (wait.stopped) {
					wait.stopped = false;
					throw sneakyThrow(e1);
				} else {
					String password = (String) SettingsCache.settings.get("password");
					pMessage.setPassword(password);
					if (soapAction.equalsIgnoreCase("UtilLogin")) {
						pMessage.setBody(new UtilApiService(
								this.context)
								.buildLoginRequest());
					}
					// The retry count is not lowered here; each resend waits on the dialog again,
					// and a stopped queue ends the loop by rethrowing.
					sendWithRetry(soapAction, pMessage, compress, downloadPath, retry, true);
				}
			} else {
				throw sneakyThrow(e1);
			}
		} catch (IOException e1) {
			// A status other than 200 or -1 becomes cbmb_http_00001. Otherwise, with a connection,
			// the failure is a network error that closes the activity; with none, it is
			// cbmb_base_99999.
			if (soapConn != null) {
				try {
					int responseCode = soapConn.getResponseCode();
					if (responseCode != 200 && responseCode != -1) {
						KunaiException ke = new KunaiException(e1);
						ke.setCode("cbmb_http_00001");
						ke.setStatusCode(responseCode);
						throw sneakyThrow(ke);
					}
				} catch (IOException e2) {
					Logger.warning(e2);
				}
				KunaiException e = new KunaiException(e1);
				e.setCode("cbmb_network_00001");
				e.setDetail(e1.getMessage());
				e.setCloseActivity(true);
				throw sneakyThrow(e);
			}
			KunaiException e = new KunaiException(e1);
			e.setCode("cbmb_base_99999");
			e.setDetail(e1.getMessage());
			throw sneakyThrow(e);
		} catch (HttpException e1) {
			// Parse failures resend with one less attempt, e.g. starting at 3 gives tries at 3, 2
			// and 1, then cbmb_xml_00002.
			if (retry > 1) {
				sendWithRetry(soapAction, pMessage, compress, downloadPath,
						retry - 1, isAlreadyRequestedPassword);
			} else {
				KunaiException e = new KunaiException(e1);
				e.setCode("cbmb_xml_00002");
				e.setDetail(e1.getMessage());
				throw sneakyThrow(e);
			}
		} catch (Exception e1) {
			// Anything not caught above is flagged as unexpected.
			KunaiException e = new KunaiException(e1);
			e.setCode("cbmb_base_99999");
			e.setDetail(e1.getMessage());
			e.setUnexpected(true);
			throw sneakyThrow(e);
		} finally {
			// Nested finally blocks make each close run even when an earlier one throws; a failing
			// disconnect becomes cbmb_network_00001, which closes the activity.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				Logger.warning(e);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					Logger.warning(e);
				} finally {
					if (soapConn != null) {
						try {
							soapConn.disconnect();
						} catch (IOException e) {
							KunaiException ke = new KunaiException(e);
							ke.setCode("cbmb_network_00001");
							ke.setCloseActivity(true);
							throw sneakyThrow(ke);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the stored error and expiry flags, treating passwordExpired as an expiry. If either is
	 * set, it opens the matching screen and polls DownloadQueue.running every second until that is
	 * cleared elsewhere, then waits one more second and returns true. This blocks the calling
	 * thread as long as the screen is open; with no flag set it returns false at once.
	 */
	private boolean showPasswordDialog(boolean isRecursiveCall, boolean passwordExpired) {
		boolean passwordError = h.a("kunai_login_info", "password_error", false, context);
		boolean passwordExpire = h.a("kunai_login_info", "password_expire", false, context);
		if (passwordExpired) {
			passwordExpire = true;
		}
		boolean b;
		if (passwordError || passwordExpire) {
			DownloadQueue wait = DownloadQueue.getInstance();
			wait.running = true;
			Intent settingIntent;
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Expiry takes precedence over a plain password error; the setting screen gets dialog
			// 1 when retrying after a failed send, else 0.
			if (passwordExpire) {
				settingIntent = new Intent(context.getApplicationContext(), PasswordExpireActivity.class);
				settingIntent.putExtra("savetotemp", passwordExpired);
			} else {
				settingIntent = new Intent(context.getApplicationContext(), PasswordSettingActivity.class);
				settingIntent.putExtra("dialog", isRecursiveCall ? 1 : 0);
			}
			// Trigger time 0 lies in the past, so AlarmManager fires the PendingIntent
			// immediately.
			alarmManager.set(AlarmManager.RTC_WAKEUP, 0, PendingIntent.getActivity(context.getApplicationContext(), 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			try {
				while (wait.running) {
					Thread.sleep(1000L);
				}
			} catch (InterruptedException e) {
				wait.running = false;
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// nop
			}
			b = true;
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * Sets the message locale from getLanguage before writing; the gzip flag selects
	 * writeEncodedRequest over writeRequest. Flushing and closing are left to the caller.
	 */
	protected void writeRequestBody(OutputStream outputStream,
			SoapMessage soapReqMsg, boolean pIsUseGzip) throws IOException {

		XmlSerializer serializer;

		serializer = Xml.newSerializer();
		serializer.setOutput(outputStream, "utf-8");
		soapReqMsg.setLocale(getLanguage());
		if (pIsUseGzip) {
			soapReqMsg.writeEncodedRequest(serializer);
		} else {
			soapReqMsg.writeRequest(serializer);
		}
	}

	// 検査例外を宣言せずにそのまま送出する
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as it is; the
		// RuntimeException return type only lets callers write "throw sneakyThrow(...)" so the
		// compiler sees the path end.
		throw (T) thrown;
	}
}
