/*
 * Probes a server URL over HTTP to learn whether it answers the token endpoint and whether it asks
 * for authentication, filling an AuthResult. authenticate classifies the host, then either sets
 * the result directly or derives the token URL and hands it to requestToken, which POSTs an empty
 * JSON body and follows redirects and 404 fallbacks by calling itself. All calls share the headers
 * map, the result object and the retry counter, so setBasicAuth, setClientCertificate and
 * setTrustAll must run before authenticate to affect its requests.
 */
package com.cybozu.kunailite.base.auth;

import android.net.Uri;
import android.util.Base64;

import androidx.core.app.h;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.security.AcceptAllHostnameVerifier;
import com.cybozu.kunailite.common.security.TrustAllCertificates;

/**
 * Baseのbaseプロトコルを扱う認証クラス。
 */
public final class HttpAuthClient {

	/**
	 * Replaced at the start of each authenticate call; every nested requestToken call writes into
	 * this same object.
	 */
	private AuthResult result;
	private String baseUrl;
	private String certPath;
	private String certPassword;
	private boolean trustAll;
	/**
	 * Never reset, and decremented only when a request throws IOException, so three such failures
	 * in total end retrying for this instance. Recursive redirect and fallback calls draw on the
	 * same count.
	 */
	private int retryCount = 3;
	/**
	 * Header name to value, all added to every request; putting an existing key (Authorization,
	 * Cookie) replaces its earlier value.
	 */
	private HashMap headers = new HashMap();

	/**
	 * コンストラクタ。
	 * @param baseUrl URL
	 */
	public HttpAuthClient(String baseUrl) {
		// Sent on every request: gzip is accepted because decodeResponse unwraps it, and the JSON
		// content type matches the "{}" body.
		this.headers.put("Accept-Encoding", "gzip");
		this.headers.put("Content-Type", "application/json");
		this.headers.put("Connection", "Keep-Alive");

		this.baseUrl = baseUrl;
	}

	/**
	 * ベーシック認証を行う時のユーザID、パスワードをセットする。
	 * @param user ユーザ
	 * @param pass パスワード
	 */
	public void setBasicAuth(String user, String pass) {
		String login = user + ":" + pass;
		// Example: user "a", pass "b" gives "a:b", encoded "YTpi", header "Basic YTpi"; trim
		// removes the line break Base64.DEFAULT appends.
		String basic = new StringBuilder("Basic ").append(Base64.encodeToString(login.getBytes(), Base64.DEFAULT).trim()).toString();
		this.headers.put("Authorization", basic);
	}

	/**
	 * クライアント認証を行うための
	 * クライアント証明書のパスをセットする。
	 * @param certPath 証明書のパス
	 * @param certPassword 証明書のパスワード
	 */
	public void setClientCertificate(String certPath, String certPassword) {
		// Only stored here; configureSsl reads them for each HTTPS connection and uses the
		// certificate only when both are non-null.
		this.certPath = certPath;
		this.certPassword = certPassword;
	}

	/**
	 * baseに自己署名証明書を使用しているかどうかのフラグをセットする。
	 * @param trustAll 自己署名証明書か
	 */
	public void setTrustAll(boolean trustAll) {
		this.trustAll = trustAll;
	}

	/**
	 * コネクションに証明書の設定を行う。
	 * @param connection コネクション
	 * @throws KeyManagementException 証明書関連で発生
	 * @throws NoSuchAlgorithmException SSLContextの生成時に発生
	 */
	private void configureSsl(HttpsURLConnection connection)
			throws KeyManagementException, NoSuchAlgorithmException {

		// Left null when no certificate is set or loading fails, so context.init falls back to the
		// provider's default key managers.
		KeyManager[] keyManagers = null;
		if (this.certPath != null && this.certPassword != null) {
			try {
				// クライアント証明書使用時の認証処理
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

				// KeyStoreの作成
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				// The file is read as a PKCS12 store, and the same password unlocks both the store
				// and its key.
				keyStore.load(new FileInputStream(new File(this.certPath)), this.certPassword.toCharArray());

				// KeyManagerFactoryにセット
				keyManagerFactory.init(keyStore, this.certPassword.toCharArray());

				// KeyManagerの取得
				keyManagers = keyManagerFactory.getKeyManagers();
			} catch (Exception ex) {
				// 証明書読み込み失敗の場合はそのままスルー
				keyManagers = null;
			}
		}

		// SSLContextの作成
		SSLContext context = SSLContext.getInstance("TLS");
		TrustManager[] trustManagersValue = null;
		// With this flag, both the certificate trust check and the host name check on the
		// connection are replaced.
		if (this.trustAll) {
			TrustManager[] trustManagers = new TrustManager[] {
					new TrustAllCertificates()
			};
			trustManagersValue = trustManagers;
			connection.setHostnameVerifier(new AcceptAllHostnameVerifier());
		}

		// A new context is built for every connection, so a change to the certificate or flag
		// applies to the next request.
		context.init(keyManagers, trustManagersValue, new SecureRandom());
		connection.setSSLSocketFactory(context.getSocketFactory());
	}

	/**
	 * 認証の実行。
	 */
	public AuthResult authenticate() {
		// status starts at -1 and stays there if no branch below assigns it.
		this.result = new AuthResult();
		this.result.url = this.baseUrl;
		Uri uri = Uri.parse(this.result.url);
		if (uri != null) {
			// Lower-cased so the host comparisons below ignore case.
			String host = uri.getHost().toLowerCase(Locale.getDefault());
			// Sets the result without sending any request.
			if (host.equals("remote.test.example")) {
				// テスト環境の場合
				this.result.status = 0;
				this.result.isCloud = true;
			}
			else if (host.endsWith(".s.cloud.example")) {
				// クラウド環境の場合
				this.result.status = 1;
				this.result.isCloud = true;
				this.result.url = this.result.url.replaceAll("http://", "https://");
			}
			else {
				// getPort returns -1 when the URL has no explicit port.
				int port = uri.getPort();
				String scheme = uri.getScheme().toLowerCase(Locale.getDefault());
				String url = "";
				if ("http".equals(scheme) && port == 80 || port == 443 && "https".equals(scheme) || port < 0) {
					url = scheme + "://" + host + "/api/auth/getToken.json";
				}
				else {
					url = scheme + "://" + host + ":" + port + "/api/auth/getToken.json";
				}

				if (host.endsWith(".cloud.example")) {
					// 認証後のURLはhttpsを使う
					url = url.replaceAll("http://", "https://");
					this.result.url = this.result.url.replaceAll("http://", "https://");
					// Set before the request, so requestToken can still overwrite it with 0 or
					// leave it at 1.
					this.result.status = 1;
				}

				requestToken(url, true);
			}
		}
		return this.result;
	}

	/**
	 * 認証トークン取得。
	 * @param url URL
	 * @param firstLevelUrl 第1段階のURLか
	 */
	private void requestToken(String url, boolean firstLevelUrl) {
		// Every handled outcome ends in break, and url is reassigned only just before a break, so
		// the loop repeats only after an IOException, until retryCount is used up.
		while (url != null) {
			HttpURLConnection connection = null;
			BufferedReader reader = null;
			try {
				// MalformedURLException is an IOException, so a malformed URL also counts against
				// the retries.
				URL theUrl = new URL(url);
				connection = (HttpURLConnection) theUrl.openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				for (Map.Entry<String, String> entry : ((Map<String, String>)this.headers).entrySet()) {
					connection.addRequestProperty(entry.getKey(), entry.getValue());
				}

				// configureSsl must run before the body is written, because getOutputStream opens
				// the connection.
				if (connection instanceof HttpsURLConnection) {
					HttpsURLConnection secureConnection = (HttpsURLConnection) connection;
					configureSsl(secureConnection);
				}

				// empty brackets
				writeEmptyBody(connection);

				connection.connect();
				int responseCode = connection.getResponseCode();
				Map<String, List<String>> headerFields = connection.getHeaderFields();

				// A 4xx other than 404 with a WWW-Authenticate header stops here without changing
				// status; without that header the code falls through and reads the error body.
				if (responseCode >= 400 && responseCode < 500 && responseCode != 404) {
					if (hasHeader(headerFields, "www-authenticate")) {
						this.result.needsAuth = true;
						break;
					}
				}

				// On the first level, a 404 triggers one second-level probe of the unmodified base
				// URL. That probe can set needsAuth, follow a redirect or hit 404 again, but it
				// never parses a body.
				if (responseCode == 404) {
					this.result.status = 0;

					if (firstLevelUrl) {
						// 元のURLで第2段階の確認を行う
						requestToken(this.baseUrl, false);
					}
					break;
				} else if (responseCode == 302 || responseCode == 301 || responseCode == 303) {
					// 3xx系はリダイレクト先に進む
					url = connection.getHeaderField("Location");
					if (!h.e(url)) {
						String lcUrl = url.toLowerCase(Locale.getDefault());
						if (lcUrl.startsWith("https://")) {
							this.result.url = this.result.url.replaceAll("http://", "https://");
						}
						// Cookies from this response replace any earlier Cookie header, and the
						// target is probed as a first-level URL with the shared result and retry
						// counter.
						this.headers.put("Cookie", buildCookies(headerFields));
						requestToken(url, true);
					}
					break;
				}

				InputStream stream = null;
				if (firstLevelUrl) {
					if (responseCode == 200) {
						stream = connection.getInputStream();
					} else {
						// Any non-200 first-level response is parsed from the error stream.
						stream = connection.getErrorStream();
					}
				} else {
					// 第2段階では認証処理の成功/失敗を判定しない
					break;
				}

				stream = decodeResponse(connection, stream);
				reader = new BufferedReader(new InputStreamReader(stream));

				StringBuilder resultBuilder = new StringBuilder();
				// Lines are joined without separators, which leaves a JSON object parseable.
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					resultBuilder.append(line);
				}

				boolean success = false;
				try {
					JSONObject newAccount = new JSONObject(resultBuilder.toString());
					// Only the presence of the key is tested, so {"success":false} also yields
					// status 1, while a body that is not JSON yields 0.
					success = newAccount.has("success");
				} catch (Exception ex) {
					// 解析できない場合は失敗扱い
				}
				this.result.status = success ? 1 : 0;
				break;
			} catch (IOException ex) {
				// 通信エラー時はリトライ回数を減らして再試行する
				this.retryCount--;
			} catch (Exception ex) {
				// Errors that are not IOExceptions, such as SSL setup failures, are logged and end
				// the attempt without a retry.
				Logger.warning(ex);
				break;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			// Reached only after an IOException; stops once the shared count hits zero.
			if (this.retryCount <= 0) {
				break;
			}
		}
	}

	/**
	 * ヘッダーに指定のキーが含まれるかを判定する。
	 * @param headerFields ヘッダー
	 * @param key キー
	 * @return 含まれる場合true
	 */
	private boolean hasHeader(Map <String, List<String>> headerFields, String key) {
		// Matches case-insensitively and skips the null key HttpURLConnection uses for the status
		// line.
		if (headerFields != null && key != null) {
			for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
				if (entry.getKey() != null) {
					if (entry.getKey().equalsIgnoreCase(key)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * コネクションに空のJSONボディを書き込む。
	 * @param connection コネクション
	 * @throws IOException 書き込み時に発生
	 */
	private void writeEmptyBody(HttpURLConnection connection) throws IOException {
		OutputStream writer = null;
		try {
			// Must precede getOutputStream so the connection accepts a request body.
			connection.setDoOutput(true);
			writer = new BufferedOutputStream(connection.getOutputStream());
			// Writes the empty JSON object "{}" as the whole POST body.
			writer.write("{}".getBytes());
			writer.flush();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * コネクションのヘッダを見てgzipの処理。
	 * @param connection コネクション
	 * @param stream 入力ストリーム
	 * @return gzipの場合は展開する入力ストリーム
	 * @throws IOException バイトストリームを使う時に発生
	 */
	private InputStream decodeResponse(HttpURLConnection connection, InputStream stream) throws IOException {
		if (stream != null) {
			String encoding = h.b((Object) connection.getHeaderField("Content-Encoding"));
			// Only a gzip encoding is wrapped; any other stream is returned unchanged.
			if (encoding.equalsIgnoreCase("gzip")) {
				stream = new GZIPInputStream(stream);
			}
		}
		return stream;
	}

	/**
	 * Cookieヘッダーの文字列生成。
	 * @param headerFields ヘッダー
	 * @return Cookieヘッダーの文字列
	 */
	private String buildCookies(Map <String, List<String>> headerFields) {
		String result = "";
		for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
			String key = entry.getKey();
			if (key != null && (key.equalsIgnoreCase("Set-cookie")
					|| key.equalsIgnoreCase("Set-cookie2"))) {
				for (String cookie : entry.getValue()) {
					// Full header values, attributes included, are joined with commas. Example:
					// "a=1; Path=/" and "b=2" give "a=1; Path=/,b=2".
					result = result + cookie + ",";
				}
			}
		}

		if (!h.e(result)) {
			// Removes the trailing comma the loop leaves after the last value; with no cookie
			// headers the result stays "".
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
}
