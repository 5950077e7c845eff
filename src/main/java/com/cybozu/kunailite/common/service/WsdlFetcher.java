/*
 * Downloads a SOAP WSDL document over HTTP or HTTPS and turns it into a map from each service
 * element's name to its endpoint URL. The protocol, host and port of each endpoint are replaced by
 * those of the requested URL. configure copies the authentication, connection-mode and certificate
 * settings from a ScheduleItem into fields, and loadServices reads them. loadServices builds the
 * WSDL URL, opens the connection, adds optional headers, checks the X-Cybozu-Mobile-Error header
 * and passes the response stream to parseServices. parseServices reads serviceUrl, which
 * loadServices sets on the instance. Failures become KunaiException with a code string, and
 * checked exceptions pass through sneakyThrow without being declared.
 */
package com.cybozu.kunailite.common.service;

import android.content.Context;
import android.util.Base64;
import android.util.Xml;
import android.webkit.URLUtil;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.ssl.SslContextFactory;
import com.cybozu.kunailite.common.security.AcceptAllHostnameVerifier;
import com.cybozu.kunailite.common.security.TrustAllCertificates;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.xmlpull.v1.XmlPullParser;

public class WsdlFetcher
{
	/**
	 * 1 adds a Basic Authorization header built from authUser and authPassword; any other value
	 * sends none.
	 */
	private int basicAuth;
	private int selfAuth;
	/**
	 * 1 adds the X-Cybozu-Mobile-Android header to the request.
	 */
	private int connectionMode;
	private String authPassword;
	private String authUser;
	/**
	 * Set by each loadServices call and later used by parseServices as the protocol, host and port
	 * for every endpoint.
	 */
	private URL serviceUrl;
	/**
	 * 1 builds the SSL context from the certAlias/certPassword pair through SslContextFactory; any
	 * other value uses a plain TLS context.
	 */
	private int certMode;
	private String certAlias;
	private String certPassword;

	/**
	 * Returns the name-to-endpoint map, or null on the HTTPS path if the SSL context cannot be
	 * created or initialised; every other failure ends in a KunaiException.
	 */
	public Map loadServices(Context ctx, String url)
	{
		try
		{
			try
			{
				// A malformed result is reported as cbmb_base_99999 with the parser's message; a
				// null url fails earlier inside buildWsdlUrl.
				serviceUrl = new URL(buildWsdlUrl(url));
			}
			catch (MalformedURLException e)
			{
				KunaiException ke = new KunaiException(e);
				ke.setCode("cbmb_base_99999");
				ke.setDetail(e.getMessage());
				throw ke;
			}

			if (URLUtil.isHttpsUrl(serviceUrl.toString()))
			{
				// SSLの場合
				SSLContext sContext;
				HttpsURLConnection connection = null;
				InputStream in = null;
				try
				{
					// The last argument tells the factory whether selfAuth is 0.
					if (certMode == 1)
					{
						sContext = SslContextFactory.loadSslContextSafely(ctx, certAlias, certPassword, selfAuth == 0);
					}
					else
					{
						// selfAuthが0のときはサーバ証明書を検証しない
						sContext = SSLContext.getInstance("TLS");
						TrustManager[] trustManagers = null;
						if ( selfAuth == 0 )
						{
							trustManagers = new TrustManager[]{new TrustAllCertificates()};
						}
						sContext.init(null, trustManagers, new SecureRandom());
					}

					connection = (HttpsURLConnection)serviceUrl.openConnection();

					// ホスト名検証を許可しない場合
					if (selfAuth == 0)
					{
						connection.setHostnameVerifier(new AcceptAllHostnameVerifier());
					}
					// The socket factory must be set before connect so the handshake uses the
					// chosen context.
					connection.setSSLSocketFactory(sContext.getSocketFactory());
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("User-Agent", "Cybozu Mobile KUNAI for Android " + h.b((Object) AppInfo.getInstance(ctx).getVersionName()));
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");

					// 接続モードが1のとき, ヘッダにX-Cybozu-Mobile-Androidを設定する
					if (connectionMode == 1)
					{
						// The header value is today's midnight timestamp formatted with the
						// ISO-like pattern shown.
						connection.setRequestProperty("X-Cybozu-Mobile-Android", KunaiCommonUtil.formatWithOffset(KunaiCommonUtil.getTodayMidnightMillis(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
					}

					// Basic認証のとき
					if (basicAuth == 1)
					{
						connection.setRequestProperty("Authorization", "Basic " + basicAuthHeader());
					}

					// Response headers are read only after connect, so the remote error check
					// below must follow it.
					connection.connect();

					// リモートエラーチェック
					String remoteError = connection.getHeaderField("X-Cybozu-Mobile-Error");
					// A server-side error reported in the header is raised as cbmb_remote_00001
					// with the header text as detail, before any body is read.
					if (!h.e(remoteError))
					{
						KunaiException kunaiException = new KunaiException();
						kunaiException.setCode("cbmb_remote_00001");
						kunaiException.setDetail(remoteError);
						throw kunaiException;
					}

					in = connection.getInputStream();

					// サービス情報生成
					Map _allServices = parseServices(in);

					return _allServices;
				}
				catch (UnknownHostException e)
				{
					KunaiException k = new KunaiException(e);
					k.setCode("cbmb_http_00003");
					throw k;
				}
				catch (IOException e)
				{
					// If the status code can still be read, the error becomes cbmb_http_00001 with
					// that status, e.g. a 401 reply. If not, it becomes cbmb_base_99999 with the
					// original I/O message.
					int status;
					try
					{
						status = connection.getResponseCode();
					}
					catch (IOException e2)
					{
						Logger.warning(e2);
						// レスポンスコードを取得できない場合
						KunaiException k = new KunaiException();
						k.setCode("cbmb_base_99999");
						k.setDetail(e.getMessage());
						throw k;
					}
					KunaiException k = new KunaiException(e);
					k.setCode("cbmb_http_00001");
					k.setStatusCode(status);
					throw k;
				}
				catch (java.security.NoSuchAlgorithmException e)
				{
					Logger.warning(e);
					return null;
				}
				catch (java.security.KeyManagementException e)
				{
					Logger.warning(e);
					return null;
				}
				finally
				{
					// The nested finally disconnects even when closing the stream throws; with no
					// stream open, the connection is just disconnected.
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (IOException e)
						{
							Logger.warning(e);
						}
						finally
						{
							if (connection != null)
							{
								connection.disconnect();
							}
						}
					}
					else if (connection != null)
					{
						connection.disconnect();
					}
				}
			}
			else
			{

				// 非SSLの場合
				HttpURLConnection connection = null;
				InputStream in = null;
				try
				{
					// Same request sequence as the HTTPS branch, without any SSL setup.
					connection = (HttpURLConnection)serviceUrl.openConnection();

					connection.setRequestProperty("User-Agent", "Cybozu Mobile KUNAI for Android " + h.b((Object) AppInfo.getInstance(ctx).getVersionName()));
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Connection", "Keep-Alive");

					ConnectionType remoteMode = ConnectionType.REMOTE;
					// 接続モードが1のとき, ヘッダにX-Cybozu-Mobile-Androidを設定する
					if (connectionMode == 1)
					{
						connection.setRequestProperty("X-Cybozu-Mobile-Android", KunaiCommonUtil.formatWithOffset(KunaiCommonUtil.getTodayMidnightMillis(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
					}

					// Basic認証のとき
					if (basicAuth == 1)
					{
						connection.setRequestProperty("Authorization", "Basic " + basicAuthHeader());
					}

					connection.connect();

					// リモートエラーチェック
					String remoteError = connection.getHeaderField("X-Cybozu-Mobile-Error");
					if (!h.e(remoteError))
					{
						KunaiException kunaiException = new KunaiException();
						kunaiException.setCode("cbmb_remote_00001");
						kunaiException.setDetail(remoteError);
						throw kunaiException;
					}

					in = connection.getInputStream();

					// サービス情報生成
					Map _allServices = parseServices(in);

					return _allServices;
				}
				catch (UnknownHostException e)
				{
					KunaiException k = new KunaiException(e);
					k.setCode("cbmb_http_00003");
					throw k;
				}
				catch (IOException e)
				{
					int status;
					try
					{
						status = connection.getResponseCode();
					}
					catch (IOException e2)
					{
						Logger.warning(e2);
						// レスポンスコードを取得できない場合
						KunaiException k = new KunaiException();
						k.setCode("cbmb_base_99999");
						k.setDetail(e.getMessage());
						throw k;
					}
					KunaiException k = new KunaiException(e);
					k.setCode("cbmb_http_00001");
					k.setStatusCode(status);
					throw k;
				}
				finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (IOException e)
						{
							Logger.warning(e);
						}
						finally
						{
							if (connection != null)
							{
								connection.disconnect();
							}
						}
					}
					else if (connection != null)
					{
						connection.disconnect();
					}
				}

			}
		}
		catch (Throwable thrown)
		{
			// KunaiException and checked exceptions alike are rethrown unchanged, so callers see
			// the original type.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * WSDL取得用のURLを作成します.
	 */
	private String buildWsdlUrl(String url)
	{
		// Picks the suffix from where "?" is: no "?" gives "?WSDL", a trailing "?" gives "WSDL",
		// and a "?" followed by a query gives "&WSDL", e.g. ".../api.csp?a=1" takes "&WSDL".
		String _bwsdlUrl = url;
		int lenCnt = _bwsdlUrl.length();

		int pos = _bwsdlUrl.indexOf("?");
		if (pos == -1)
		{
			_bwsdlUrl = helper.ApiParameterWriter.concat(_bwsdlUrl, "?WSDL");
		}
		else if (pos == lenCnt - 1)
		{
			_bwsdlUrl = helper.ApiParameterWriter.concat(_bwsdlUrl, "WSDL");
		}
		else
		{
			_bwsdlUrl = helper.ApiParameterWriter.concat(_bwsdlUrl, "&WSDL");
		}
		return _bwsdlUrl;
	}

	/**
	 * Walks the pull-parser events. A service start tag records its name attribute, an address
	 * start tag records its location attribute, and the service end tag stores the pair. Names are
	 * lowercased before comparing, and namespace processing yields local names, so "soap:address"
	 * matches "address". elevatorUrl keeps its value between service elements.
	 */
	private Map parseServices(InputStream in)
	{
		try
		{
			Map allServices = new HashMap();
			try
			{
				String elevatorUrl = "";
				String catcher = "";
				XmlPullParser parser = Xml.newPullParser();

				// auto-detect the encoding from the stream
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				// A null encoding lets the parser detect the encoding from the stream.
				parser.setInput(in, null);

				int eventType = parser.next();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					if (eventType == XmlPullParser.START_TAG && parser.getName().toLowerCase().equals("service"))
					{
						// service要素のname属性を取得する
						for (int i = 0; i < parser.getAttributeCount(); i++)
						{
							String attr = parser.getAttributeName(i);
							if (attr.equals("name"))
							{
								catcher = parser.getAttributeValue(i);
								break;
							}
						}
					}
					else if (eventType == XmlPullParser.END_TAG && parser.getName().toLowerCase().equals("service"))
					{
						URL url = new URL(elevatorUrl);
						// Keeps only the path and query of the advertised location. A location on
						// another host and port with path /p becomes serviceUrl's protocol, host
						// and port with path /p; a port of -1 means the protocol default.
						URL tmpUrl = new URL(serviceUrl.getProtocol(), serviceUrl.getHost(), serviceUrl.getPort(), url.getFile());
						elevatorUrl = tmpUrl.toString();
						allServices.put(catcher, elevatorUrl);
					}
					else if (eventType == XmlPullParser.START_TAG && parser.getName().toLowerCase().equals("address"))
					{
						for (int i = 0; i < parser.getAttributeCount(); i++)
						{
							String attr = parser.getAttributeName(i);
							if (attr.equals("location"))
							{
								elevatorUrl = parser.getAttributeValue(i);
								break;
							}
						}
					}

					eventType = parser.next();
				}
			}
			catch (Exception e)
			{
				KunaiException ke = new KunaiException(e);
				ke.setCode("cbmb_wsdl_00001");
			}

			// The result must contain a "BaseService" entry; otherwise the whole fetch fails with
			// cbmb_wsdl_00001.
			if (allServices.isEmpty() || !allServices.containsKey("BaseService"))
			{
				KunaiException e = new KunaiException();
				e.setCode("cbmb_wsdl_00001");
				throw e;
			}

			return allServices;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/***
	 * Base64形式ベーシック認証ヘッダ要求値を返します.
	 *
	 * @return authentication header for basic authentication
	 */
	private String basicAuthHeader()
	{
		// Encodes "user:password" with the platform default charset, e.g. "u:p" gives "dTpw". trim
		// removes the line break that Base64.DEFAULT appends.
		return Base64.encodeToString((authUser + ":" + authPassword).getBytes(), Base64.DEFAULT).trim();
	}

	/**
	 * サーバーを通して接続するためのパラメータを設定します。
	 *
	 * @param item
	 *            接続設定
	 */
	public void configure(ScheduleItem item)
	{
		// Must run before loadServices; otherwise the fields keep their defaults of 0 and null, so
		// no Basic header is sent and certMode is not 1.
		authPassword = item.getLocation();
		authUser = item.getSubject();
		basicAuth = item.getColor();
		selfAuth = item.getSchemaVersion();
		connectionMode = item.getRepeatCount();
		certMode = item.getPriority();
		certAlias = item.getNotes();
		certPassword = item.getSummary();
	}

	// 検査例外を宣言せずにそのまま送出する
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased, so any Throwable escapes without a throws clause. The
		// RuntimeException return type lets callers write "throw sneakyThrow(e)" so the compiler
		// treats the path as ending.
		throw (T)thrown;
	}
}
