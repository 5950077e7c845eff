/*
 * Fetches the login cookie from the UtilService endpoint, saves it in CookieStore, and copies it
 * into the WebView CookieManager. syncCookies reads the service URL from SettingsCache and takes
 * the first child element named cookie from the login response. It then adds an HttpOnly flag and,
 * depending on the saved connection settings, a Secure flag before registering the cookie. The
 * connection type comes from ScheduleItem.getRepeatCount and the server URL from getParentId.
 */
package com.cybozu.kunailite.base.sync2;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.cybozu.kunailite.base.model.CookieStore;
import com.cybozu.kunailite.base.services.UtilApiService;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.service.SettingsCache;

import java.util.List;

/**
 * Class that will sync cookies for the application
 * 
 *
 */
public class CookieSync extends DbRepository {

  /**
   * Constructor
   * @param context
   */
  public CookieSync (Context context) {
    super(context);
  }

  /**
   * get current cookies
   */
  public void syncCookies () {
    // get the service url
    String serverUrl = (String) SettingsCache.services.get("UtilService");

    // check
    if (!androidx.core.app.h.e(serverUrl)) {
      // create service request and extract the data
      UtilApiService service = new UtilApiService(context);
      // Starts empty and keeps that value when no child element is named cookie.
      String cookieValue = "";
      List<XmlElement> list = androidx.core.app.h.b(
          service.executeRequest(service.buildLoginRequest(), 0)).getChildren();
      if (!KunaiCommonUtil.isCollectionEmpty(list)) {
        // Only the first element named cookie is used; the break stops the scan there.
        for (XmlElement e : list) {
          if (e.getName().equals("cookie")) {
            cookieValue = e.getText();
            break;
          }
        }
      }
      
      // determine
      if (!androidx.core.app.h.e(cookieValue)) {
        // store in the database
        CookieStore store = new CookieStore(context);
        store.setCookie(cookieValue);
        store.save();
        
        // update the webkit crud
        StringBuilder value = new StringBuilder();
        // Turns "sid=abc" into "sid=abc; HttpOnly", and "sid=abc;" into the same string, so no
        // second semicolon is added.
        String delimeter = ";";
        value = value.append(cookieValue);
        value = value.append(cookieValue.endsWith(delimeter)
            ? "" : delimeter);
        value = value.append(" HttpOnly");
        String preparedCookie = value.toString();

        // append secure
        String secureCookie = preparedCookie;
        ScheduleItem userSettings = KunaiCommonUtil.loadUserSettings(context);
        if (userSettings != null) {
          // Direct connections register the cookie only for the user's own server URL, taken from
          // getParentId.
          if (userSettings.getRepeatCount() == ConnectionType.DIRECT.ordinal()) {
            String url = userSettings.getParentId();
            if (!androidx.core.app.h.e(url)) {
              Uri uri = Uri.parse(url);
              // Secure is added only for an https scheme, so an http direct server gets the cookie
              // without it.
              if (uri.getScheme().equalsIgnoreCase("https")) {
                value = new StringBuilder(preparedCookie);
                value = value.append("; Secure");
                secureCookie = value.toString();
              } // uri
            }
            CookieManager.getInstance().setCookie(url, secureCookie);
          } else {
            // append secure
            value = new StringBuilder(preparedCookie);
            value = value.append("; Secure");
            secureCookie = value.toString();

            // store in webkit
            CookieManager manager = CookieManager.getInstance();
            manager.setCookie("https://remote2.vendor.example/", secureCookie);
            manager.setCookie("https://m.vendor.example", secureCookie);
          } // if
        } // if
      } // if
    } // if
  } // syncCookies

} // CookieSync
