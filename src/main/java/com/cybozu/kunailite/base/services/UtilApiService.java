/*
 * Builds the UtilLogin request for the util_api_services endpoint and returns it without sending
 * it. login_name always comes from the inherited loginName. A password element is added only when
 * h.e(getPassword()) is false. setAction is called here, so the caller can execute the returned
 * request directly.
 */
package com.cybozu.kunailite.base.services;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.soap.XmlElement;

public class UtilApiService extends com.cybozu.kunailite.common.network.service.BaseService {

    public UtilApiService(Context context) {
        super(context, "UtilService");
        this.serviceName = "util_api_services";
    }

    public XmlElement buildLoginRequest() {
        // Build request
        XmlElement request = new XmlElement("UtilLogin");
        XmlElement parameters = new XmlElement("parameters");

        XmlElement loginNameXml = new XmlElement("login_name");
        loginNameXml.addAttribute("xmlns", "");
        loginNameXml.setText(loginName);
        parameters.addChild(loginNameXml);

        // When this condition is false, the request carries login_name alone.
        if (!h.e(getPassword())) {
            XmlElement passwordXml = new XmlElement("password");
            passwordXml.addAttribute("xmlns", "");
            passwordXml.setText(getPassword());
            parameters.addChild(passwordXml);
        }
        request.addChild(parameters);
        setAction("UtilLogin");
        return request;
    }
}
