/*
 * Calls base-service operations and turns their replies into model lists. Each operation builds a
 * request element with a parameters child, calls setAction with the same operation name, runs
 * executeRequest and parses the reply with a new ResponseParser. getCachedContent instead keeps
 * remote content as a file named after the url's hash in the app icon directory, fetching it only
 * when that file is absent.
 */
package com.cybozu.kunailite.base.services;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.base.parser.ResponseParser;
import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.remote.soap.RemoteSoapClient;
import com.cybozu.kunailite.common.soap.SoapMessage;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserDataService extends BaseService {

    /**
     * Instantiates a new data service.
     *
     * @param context
     *            the context
     */
    public UserDataService(Context context) {
        super(context);
    }

    /**
     * Builds one element per id, each named after the given tag.
     *
     * @param paramList
     *            the param list
     * @return the list
     */
    private List buildParams(List paramList, String str1) {
        // For ids ["7", "9"] and tag user_id, yields <user_id xmlns="">7</user_id> and <user_id
        // xmlns="">9</user_id>. A non-String entry throws ClassCastException.
        List list = new ArrayList(0);
        Iterator itr = paramList.iterator();
        while (itr.hasNext()) {
            String param = (String) itr.next();
            XmlElement idXml = new XmlElement(str1);
            idXml.addAttribute("xmlns", "");
            idXml.setText(param);
            list.add(idXml);
        }
        return list;
    }

    /**
     * Gets the applications.
     *
     * @return the applications
     */
    public List getApplicationStatus() {
        XmlElement request = new XmlElement("BaseGetApplicationStatus");
        request.addChild(new XmlElement("parameters"));
        setAction("BaseGetApplicationStatus");
        XmlElement response = executeRequest(request,1);
        ResponseParser responseParser = new ResponseParser();
        // Yields LinkInfo items with the application code in the url and "1" or "0" as the active
        // flag.
        return responseParser.getApplications(response);
    }

    /**
     * Gets the belong facility.
     *
     * @return the belong facility
     */
    public List getMyGroups(List paramList) {
        XmlElement request = new XmlElement("BaseGetMyGroupsById");
        XmlElement params = new XmlElement("parameters");
        // A null or empty list sends an empty parameters element.
        if (!KunaiCommonUtil.isCollectionEmpty(paramList)) {
            params.setChildren(buildParams(paramList,"my_group_id"));
        }
        request.addChild(params);
        setAction("BaseGetMyGroupsById");
        XmlElement response = executeRequest(request, 0);
        ResponseParser responseParser = new ResponseParser();
        // Parsed as a flat list of (group key, belong_facility text) pairs rather than groups.
        return responseParser.getBelongFacilities(response);
    }

    /**
     * Gets the organizations.
     *
     * @return the organizations
     */
    public List getOrganizations(List paramList) {
        XmlElement request = new XmlElement("BaseGetOrganizationsById");
        XmlElement params = new XmlElement("parameters");

        if (!KunaiCommonUtil.isCollectionEmpty(paramList)) {
            params.setChildren(buildParams(paramList,"organization_id"));
        }
        request.addChild(params);
        setAction("BaseGetOrganizationsById");
        XmlElement response = executeRequest(request, 0);
        ResponseParser responseParser = new ResponseParser();
        // Yields ItemGroups with organization keys in attachments and member ids in images.
        return responseParser.getGroupMembers(response);
    }

    /**
     * Gets the belong member.
     *
     * @return the belong member
     */
    public List getMyGroupItems(List paramList) {
        // Sends the same request as getMyGroups, but reads the reply as groups with belong_member
        // values in their images.
        XmlElement request = new XmlElement("BaseGetMyGroupsById");
        XmlElement params = new XmlElement("parameters");
        if (!KunaiCommonUtil.isCollectionEmpty(paramList)) {
            params.setChildren(buildParams(paramList,"my_group_id"));
        }
        request.addChild(params);
        setAction("BaseGetMyGroupsById");
        XmlElement response = executeRequest(request, 0);
        ResponseParser responseParser = new ResponseParser();
        return responseParser.getBelongMembers(response);
    }

    /**
     * Gets the user versions.
     *
     * @param paramList
     *            the param list
     * @return the user versions
     */
    public List getUserVersions(List paramList) {
        XmlElement request = new XmlElement("BaseGetUserVersions");
        XmlElement params = new XmlElement("parameters");
        if (!KunaiCommonUtil.isCollectionEmpty(paramList)) {
            List<XmlElement> list = new ArrayList(0);
            ContactInfo contactInfo;
            for (Iterator iterator = paramList.iterator(); iterator.hasNext(); ) {
                contactInfo = (ContactInfo) iterator.next();
                XmlElement idXml = new XmlElement("user_item");
                idXml.addAttribute("xmlns", "");
                // fax and email carry the id and version, matching how collectUsers and
                // collectUserItems fill ContactInfo.
                idXml.addAttribute("id", contactInfo.getFax());
                idXml.addAttribute("version", contactInfo.getEmail());
                list.add(idXml);
            }
            params.setChildren(list);
        }
        request.addChild(params);
        setAction("BaseGetUserVersions");
        XmlElement response = executeRequest(request,1);
        ResponseParser responseParser = new ResponseParser();
        // The reply's user_item elements come back with id in fax, version in email and operation
        // in mobile.
        return responseParser.getUserItems(response);
    }

    /**
     * Gets the users.
     *  @param paramList
     *            the param list
     * @return the users
     */
    public List getUsers(List paramList) {
        XmlElement request = new XmlElement("BaseGetUsersById");
        XmlElement params = new XmlElement("parameters");
        if (!KunaiCommonUtil.isCollectionEmpty(paramList)) {
            params.setChildren(buildParams(paramList,"user_id"));
        }
        request.addChild(params);
        setAction("BaseGetUsersById");
        XmlElement response = executeRequest(request, 0);
        ResponseParser responseParser = new ResponseParser();
        // Yields one ContactInfo per user element, with the key in fax.
        return responseParser.getUsersList(response);
    }

    /**
     * Returns the local path that caches the content of url, downloading only when no file exists
     * there yet. A download or save that fails throws, so "" is returned for it.
     * Returns "" when h.e(url) holds or any step throws.
     */
    public String getCachedContent(String url) {
        if (h.e(url)) {
            return "";
        }
        setAction("");
        String rootPath;
        String contentId;
        try {
            rootPath = KunaiCommonUtil.getAppIconDirectory(context);
            // The file name is the url's hashCode in decimal and can be negative, e.g. "-123". Two
            // urls with the same hash share one file.
            contentId = String.valueOf(url.hashCode());
            String contentPath = rootPath + contentId;
            File file = new File(contentPath);
            // Only existence is checked, so any file already at that path counts as cached,
            // whatever its age or size.
            if (!file.exists()) {
                // The directory and file name are given to setUrls before sendRequest and joined
                // here with no separator added.
                String[] urls = {rootPath, contentId};
                setUrls(urls);
                sendRequest(url);
            }
        } catch (Exception e) {
            Logger.warning(e);
            return "";
        }
        return rootPath + contentId;
    }

    /**
     * Builds the SOAP message from the action field as the last setAction call left it, and then
     * calls validateConnection on the client.
     */
    public void downloadFile(String paramString) {
        RemoteSoapClient localRemoteSoapClient = new RemoteSoapClient(context, paramString);
        configureRequest(localRemoteSoapClient, new SoapMessage(action), null);
        localRemoteSoapClient.validateConnection();
    }
}
