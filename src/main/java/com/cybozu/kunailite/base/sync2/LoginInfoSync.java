package com.cybozu.kunailite.base.sync2;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybozu.kunailite.base.services.LoginUserService;
import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.constant.ConnectionType;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.service.WsdlFetcher;
import com.cybozu.kunailite.crypto.CryptoUtil;

import java.util.Map;

/**
 * class that will get and store authentication details
 *
 */
public class LoginInfoSync extends DbRepository {

  /**
   * @param context
   */
  public LoginInfoSync (Context context) {
    // The context is kept by DbRepository and used by every preference and service call below.
    super(context);
  }

  /**
   * Fetches the WSDL service list and stores it in the temporary login preferences
   */
  public void storeWsdl (final ScheduleItem user) {
    // read authentication details
    int loginState = user.getRepeatCount();
    String owner = user.getParentId();
    
    WsdlFetcher fetcher = new WsdlFetcher();
    fetcher.configure(user);

    // Determine the URL
    String url = owner;
    // Remote and MDM connections pass the URL through this helper, with a priority of 1 given as
    // the https flag; an MDM path goes to the relay host. Direct ones use the parent id unchanged.
    if (loginState == ConnectionType.REMOTE.ordinal() || loginState == ConnectionType.KUNAI.ordinal()) {
      boolean isHttps = (user.getPriority() == 1);
      url = androidx.core.app.h.a(url, isHttps, loginState == ConnectionType.KUNAI.ordinal());
    } 
    // Get the the latest WSDL information
    Map services = fetcher.loadServices(context, url.trim());

    // Runs before the service map is written under the same preferences name; keep the two calls
    // in this order.
    androidx.core.app.h.a("kunai_login_info_wsdl_temp", context);
    
    // Store the WSDL in the shared preferences
    androidx.core.app.h.a(services, "kunai_login_info_wsdl_temp", context);
  } // storeWsdl

  /**
   * This will cause the authentication and user information to be loaded. This
   * method looks at the URL Type and set the login status and then populate the
   * status string
   * 
   * @param userSettings
   */
  public String loadLoginInfo (final ScheduleItem userSettings) throws KunaiException {
    // Get the authentication information from the setup
    int loginState = userSettings.getRepeatCount();
    String serverUrl = userSettings.getParentId();
    String loginName = userSettings.getPath();
    String password = userSettings.getOwnerName(); 

    // populate the sites information
    String status = "";
    // Only the KUNAI state sets a status, checking a fixed host with the server URL appended as
    // the path. Every other state returns an empty string.
    if (loginState == ConnectionType.KUNAI.ordinal()) {
      ConnectionCheckRequester connectionCheckRequestor = 
        new ConnectionCheckRequester(context);
      String url = "https://m.vendor.example" + serverUrl;
      status = connectionCheckRequestor.check(url, loginName, password);
      
    } else if (loginState == ConnectionType.DIRECT.ordinal()) {
      // load data from shared preferences set by the login activity
      userSettings.setColor(androidx.core.app.h.a(
          "kunai_login_info_temp", "isBasicAuth", 0, context));
      // The direct connection copies the login options stored by the login activity into
      // userSettings before the user service is built from it.
      userSettings.setSchemaVersion(androidx.core.app.h.a(
          "kunai_login_info_temp", "isSelfAuth", 1, context));
      userSettings.setSubject(androidx.core.app.h.a(
          "kunai_login_info_temp", "authUser", "", context));
      userSettings.setLocation(androidx.core.app.h.a(
          "kunai_login_info_temp", "authPassword", "", context));
      userSettings.setPriority(androidx.core.app.h.a(
          "kunai_login_info_temp", "PROFILE_IS_CLIENT_CERT", 0, context));
      userSettings.setNotes(androidx.core.app.h.a(
          "kunai_login_info_temp", "PROFILE_PFX_FILE", "", context));
      userSettings.setSummary(androidx.core.app.h.a(
          "kunai_login_info_temp", "PROFILE_PFX_PASSWORD", "", context));
    }

    // base service URL from the cached WSDL
    userSettings.setParentId(androidx.core.app.h.a(
        "kunai_login_info_wsdl_temp", "BaseService", "", context));

    // get the user information
    LoginUserService service = new LoginUserService(userSettings, context);
    // The server URL, login name and password were read before the parent id was replaced with the
    // base service, so the check above uses the original value. The user service is built from the
    // updated settings.
    ContactInfo user = service.getUserByLoginName(loginName);
    // The fax and last name of the user are stored as the repeat rule and category. The category
    // is the user name stored below.
    userSettings.setRepeatRule(user.getFax());
    userSettings.setCategory(user.getLastName());

    // encrypt and store the user details
    Context mContext = context;
    SharedPreferences prefs = mContext.getSharedPreferences(
        "kunai_login_info_temp", Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();

    // Only the user name is encrypted; the user id is written as it is.
    ed.putString("userName", CryptoUtil.encrypt(mContext, 
        userSettings.getCategory()));
    ed.putString("userId", userSettings.getRepeatRule());
    // commit writes synchronously, so both values are stored before the status is returned.
    ed.commit();

    // return to the caller
    return status;
  } // loadLoginInfo

  /**
   * {@link KunaiCommonUtil}
   */
  public void clearCookies () {
    // ClearCookies
    KunaiCommonUtil.clearAllAppData(context, false);
  } // clearCookies

  /**
   * {@link KunaiCommonUtil}
   */
  public void clearLoginCache () {
    // Clear Login Cache
    KunaiCommonUtil.migrateLoginInfo(context);
  } // clearLoginCache


} // LoginInfoSync
