/*
 * Static logging facade that forwards to app.logging.Logger only while the enabled flag is set,
 * which LoggerConfig assigns. debug and logStream pass text through maskSensitive. It masks cookie
 * element contents first, then partly masks usernames, tokens, ids and login names, then fully
 * replaces password values. info writes its text unmasked, and warning logs a Throwable at WARN
 * level under TAG.
 */
package com.cybozu.kunailite.common.log;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Logger {

  public static final String TAG = "a";
  /**
   * Defaults to false, so nothing is logged until LoggerConfig.init or setEnabled assigns it.
   */
  public static boolean enabled;

  private Logger() {
  }

  /**
   * 情報ログを出力する。
   *
   * @param info 出力する情報。
   */
  public static void info(String info) {
    if(enabled){
      // Unlike debug, the text is not masked here.
      app.logging.Logger.info(info);
    }
  }

  /**
   * ログ出力の際のセンシティブ情報をマスキングする。
   *
   * @param str マスキング対象文字列
   * @return マスキング後の文字列
   */
  private static String maskCookies(String str) {
    StringBuffer result = new StringBuffer();
    // The lookarounds make the match only the text between the tags, and the lazy .*? stops at the
    // first closing tag; without DOTALL, content spanning lines is not matched.
    Pattern p = Pattern.compile("(?<=<cookie>).*?(?=</cookie>)", Pattern.CASE_INSENSITIVE);
    Matcher m = p.matcher(str);

    while (m.find()) {
      String group = m.group();
      int index = group.indexOf("=");
      //[name=name]、[key=value]タイプがいるので、名前の部分を表示する。
      index = index == -1 || index == group.length() - 1
              ? 0
              : index + 1;
      // For group "SID=abcdef123456" the '=' is at 3, so index becomes 4; the 12-character value
      // gives maskLength 4, and the replacement is "SID=abcd" plus fifteen asterisks. With no '='
      // or a trailing '=', index is 0 and the whole group is counted.
      int maskLength = (group.length() - index) / 3;
      // At most 10 characters of the value stay visible, however long it is.
      maskLength = maskLength > 10
              ? 10
              : maskLength;
      String mask = group.substring(0, index + maskLength) + "***************";
      // quoteReplacement keeps any $ or \ in the kept text from being read as group references.
      m.appendReplacement(result, Matcher.quoteReplacement(mask));
    }

    m.appendTail(result);

    return result.toString();
  }

  /**
   * ログ出力の際のセンシティブ情報をマスキングする。
   *
   * @param str マスキング対象文字列
   * @return マスキング後の文字列
   */
  private static String maskSensitive(String str) {
    try {
      //クッキー情報をマスク
      str = maskCookies(str);
      //ユーザー情報、トークン情報をマスク
      //XML向け、JSON向け両方対応するように、大文字小文字を区別しない。
      StringBuffer result = new StringBuffer();
      // Alternatives cover a null JSON authCookie, quoted JSON values of the listed keys, a
      // username="..." attribute, and username or login_name element contents, with or without an
      // empty xmlns.
      String regex = "((?<=(\"authCookie\"):)null)"
              + "|((?<=(\"authCookie\"|\"requestToken\"|\"token\"|\"username\"|\"__REQUEST_TOKEN__\"|"
              + "\"deviceKey\"|\"id\"):\")[^\"]*)"
              + "|((?<=username=\")[^(\")]*)"
              + "|(?<=(<username>|<username\\sxmlns=\"\">)).*?(?=</username>)"
              + "|(?<=(<login_name>|<login_name\\sxmlns=\"\">)).*?(?=</login_name>)";
      Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
      Matcher m = p.matcher(str);

      while (m.find()) {
        String group = m.group();
        // A 9-character value "abcdefghi" keeps "abc" plus fifteen asterisks; values under 3
        // characters keep nothing, and a null authCookie becomes "n" plus asterisks.
        int maskLength = group.length() / 3;
        maskLength = maskLength > 10
                ? 10
                : maskLength;
        String mask = group.substring(0, maskLength) + "***************";
        m.appendReplacement(result, Matcher.quoteReplacement(mask));
      }
      m.appendTail(result);

      str = result.toString();
      //パスワード情報をマスク
      regex = "((?<=(\"password\"|\"newPassword\"|\"retypePassword\"):\")[^\"]*)"
              + "|((?<=password=\")[^(\")]*)"
              + "|(?<=(<password>|<password\\sxmlns=\"\">)).*?(?=</password>)";
      p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
      m = p.matcher(str);
      // Password values keep no prefix; the whole match becomes fifteen asterisks.
      str = m.replaceAll("***************");

      return str;
    } catch (Exception e) {
      warning(e);
      return str;
    }
  }

  /**
   * デバッグログを出力する。
   *
   * @param msg 出力する情報。
   */
  public static void debug(String msg) {
    if(enabled) {
      // Masked text is forwarded at the info call of the backing logger.
      app.logging.Logger.info(maskSensitive(msg));
    }
  }

  /**
   * 警告ログを出力する。
   *
   * @param e 出力する警告。
   */
  public static void warning(Throwable e) {
    if(enabled){
      // The throwable is logged with the fixed message "Warning" under TAG.
      app.logging.Logger.log(Log.WARN, TAG, "Warning", e);
    }
  }

  /**
   * Logをストリームに追加して返す
   *
   * @param is 入力ストリーム
   * @return ログ化されるストリーム
   */
  public static InputStream logStream(InputStream is) {
    // Reads the whole stream into memory, logs it masked, and returns a new stream over the text.
    // The original is closed. Line terminators are kept, and getBytes uses the platform
    // default charset. On a read error, whatever was read is returned.
    if (enabled) {
      StringBuilder sb = new StringBuilder();
      BufferedReader rd = null;
      try {
        rd = new BufferedReader(new InputStreamReader(is));
        int c;
        while ((c = rd.read()) != -1) {
          // Reads one char at a time, so the whole body, terminators included, is kept verbatim.
          sb.append((char) c);
        }
      } catch (IOException e) {
      } finally {
        if (rd != null) {
          try {
            rd.close();
          } catch (IOException e) {
          }
        }
      }
      final String resp = sb.toString();
      app.logging.Logger.info(maskSensitive(resp));
      return new BufferedInputStream(new ByteArrayInputStream(resp.getBytes()));
    } else {
      // When disabled, the original stream is returned unread and unclosed.
      return is;
    }
  }
}
