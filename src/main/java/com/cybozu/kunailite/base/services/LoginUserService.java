/*
 * Looks up one user by login name through the BaseGetUsersByLoginName operation. It builds the
 * request, sets the action, executes it and parses the reply with ResponseParser.getUsersList. It
 * then returns the first user found, or null when the reply holds none.
 */
package com.cybozu.kunailite.base.services;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.base.parser.ResponseParser;
import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.List;

public class LoginUserService extends BaseService {

    public LoginUserService(ScheduleItem item, Context context) {
        super(item, context);
    }

    public ContactInfo getUserByLoginName(String loginName) {
        // Build request
        XmlElement request = new XmlElement("BaseGetUsersByLoginName");
        XmlElement parameters = new XmlElement("parameters");
        XmlElement loginNameElement = new XmlElement("login_name");
        // An empty xmlns undeclares the default namespace for login_name, as XML namespaces
        // define.
        loginNameElement.addAttribute("xmlns", "");
        loginNameElement.setText(loginName);
        parameters.addChild(loginNameElement);
        request.addChild(parameters);
        setAction("BaseGetUsersByLoginName");

        // Get login user info
        XmlElement response = executeRequest(request, 2);
        ResponseParser responseParser = new ResponseParser();
        List loginUser = responseParser.getUsersList(response);
        ContactInfo contactInfo = null;
        // isExpire is never changed, so both h.b calls below receive false for the password_error
        // and password_expire keys.
        boolean isExpire = false;
        if (!KunaiCommonUtil.isCollectionEmpty(loginUser)) {
            // Only the first user is used, and when the list is empty neither h.b call runs.
            contactInfo = (ContactInfo) loginUser.get(0);
            h.b(
                    "kunai_login_info",
                    "password_error",
                    isExpire,
                    context);
            h.b(
                    "kunai_login_info",
                    "password_expire",
                    isExpire,
                    context);
        }
        return contactInfo;
    }
}
