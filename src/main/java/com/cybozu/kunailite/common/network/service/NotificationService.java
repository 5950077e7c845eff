/*
 * Notification SOAP calls built on BaseService: each public method builds a parameters element,
 * sets action, calls executeRequest in mode 0 and parses the body with NotificationParser.
 * buildItemElements turns MailRecord lists into notification_id elements for fetching by id and
 * for confirmation. Only getNotificationVersions catches errors, and it swallows a "501" code.
 */
package com.cybozu.kunailite.common.network.service;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.notification.parse.NotificationParser;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import helper.ApiParameterWriter;

/*
 * 通知相关后台服务
 * 
 */
public class NotificationService extends BaseService
{

    public NotificationService(Context context)
    {

        super(context, "NotificationService");
        
        // configureRequest sends serviceName, which the base constructor never sets, so it has to
        // be assigned here.
        this.serviceName = "notification_services";
    }

    /**
     * Returns null rather than an empty list when the node comes back null or has no children, so
     * callers must check for null.
     */
    private List parseResponse(XmlElement rootNode)
    {

        rootNode = h.b(rootNode);

        if (rootNode != null
                && !KunaiCommonUtil.isCollectionEmpty(rootNode.getChildren()))
        {
            NotificationParser np = new NotificationParser();

            return np.parseNotifications(rootNode);

        }
        return null;
    }

    private List buildItemElements(List notifications)
    {
        ArrayList list = new ArrayList(0);

        // Read once per call, so every element in one request either carries a version attribute
        // or none does.
        boolean defaultApi = LaunchHelper.isApiAtLeast130(context);

        for (int i = 0; i < notifications.size(); i++)
        {
            MailRecord notification = (MailRecord) notifications.get(i);

            XmlElement notificationItem = ApiParameterWriter.createElement("notification_id",
                    "xmlns", "");

            notificationItem.addAttribute("module_id", notification.getDate());
            notificationItem.addAttribute("item", notification.getTitle());
            if (defaultApi)
            {
                notificationItem.addAttribute("version", notification
                        .getBody());
            }

            list.add(notificationItem);
        }

        return list;
    }
    
    /**
     * Returns null when the server answers with code 501, and rethrows any other failure.
     */
    public List getNotificationVersions(MailRecord item)
    {
        
        List attachments = item.getAttachments();
        
        XmlElement body = new XmlElement("NotificationGetNotificationVersions");

        XmlElement notificationGetNotifications = new XmlElement("parameters");

        notificationGetNotifications.addAttribute("start", item.getSenderName());
        
        String end = null;
        
        if (!h.e(end))
        {
            notificationGetNotifications.addAttribute("end", end);
        }

        if (!h.e(item.getDate()))
        {
            notificationGetNotifications.addAttribute("module_id", item.getDate());
        }
        
        // Each attachment becomes a notification_item carrying its version, with one nested
        // notification_id child that holds the module and the item.
        if (!KunaiCommonUtil.isCollectionEmpty(attachments))
        {
            List temp = new ArrayList(0);

            for (Iterator itor = attachments.iterator(); itor.hasNext();)
            {
                MailRecord attachement = (MailRecord) itor.next();
                XmlElement notificationItem = ApiParameterWriter.createElement("notification_item",
                        "xmlns", "");

                notificationItem.addAttribute("version", attachement.getBody());

                List children = new ArrayList(0);
                XmlElement notificationId = ApiParameterWriter.createElement("notification_id",
                        "xmlns", "");
                notificationId.addAttribute("module_id", attachement.getDate());
                notificationId.addAttribute("item", attachement.getTitle());
                children.add(notificationId);
                notificationItem.setChildren(children);
                temp.add(notificationItem);
               
            }
            notificationGetNotifications.setChildren(temp);
        }

        body.addChild(notificationGetNotifications);

        action = "NotificationGetNotificationVersions";
        XmlElement result = null;
        
        List versions = null;
        
        try
        {
            result = executeRequest(body, 0);
            NotificationParser np = new NotificationParser();
            
            // A null date becomes "" for the parser.
            versions = np.parseHistoryItems(result,item.getDate() == null ? "" : item.getDate());
        }
        catch (Exception ex)
        {
            // executeRequest throws KunaiException without declaring it; "501" is only logged
            if (ex instanceof KunaiException && "501".equals(((KunaiException) ex).getCode()))
            {
                Logger.warning((KunaiException) ex);
            }
            else
            {
                throw rethrow(ex);
            }
        }

        return versions;
    
    }

    /**
     * An empty or null list still sends a request, with a parameters element that has no children.
     */
    public List getNotificationsById(List noticeArray)
    {

        XmlElement body = new XmlElement("NotificationGetNotificationsById");

        XmlElement notificationGetNotifications = new XmlElement("parameters");

        if (!KunaiCommonUtil.isCollectionEmpty(noticeArray))
        {
            notificationGetNotifications.setChildren(buildItemElements(noticeArray));
        }

        body.addChild(notificationGetNotifications);

        action = "NotificationGetNotificationsById";

        XmlElement result = executeRequest(body, 0);

        return parseResponse(result);
    }

    /**
     * Returns null without any request when the list is empty or null.
     */
    public List confirmNotifications(List noticeArray)
    {
        List list = null;
        if (!KunaiCommonUtil.isCollectionEmpty(noticeArray))
        {

            XmlElement body = new XmlElement(
                    "NotificationConfirmNotification");

            XmlElement notificationConfirmNotifications = new XmlElement(
                    "parameters");

            notificationConfirmNotifications.setChildren(buildItemElements(noticeArray));

            body.addChild(notificationConfirmNotifications);

            action = "NotificationConfirmNotification";

            XmlElement result = executeRequest(body, 0);

            list = parseResponse(result);

            // Every record the server returns is marked with from = "1" before it is handed back.
            if (!KunaiCommonUtil.isCollectionEmpty(list))
            {
                Iterator iterator = list.iterator();
                while (iterator.hasNext())
                {
                    MailRecord record = (MailRecord) iterator.next();
                    record.setFrom("1");
                }
            }
        }
        return list;
    }

    /**
     * Exceptions from executeRequest pass to the caller unchanged.
     */
    public List getNotificationHistoryVersions(String notificationId, String moduleId)
    {
         XmlElement body = new XmlElement("NotificationGetNotificationHistoryVersions");

        XmlElement parameters = new XmlElement("parameters");

        parameters.addAttribute("start", notificationId);
        parameters.addAttribute("module_id", moduleId);

        body.addChild(parameters);

        action = "NotificationGetNotificationHistoryVersions";

        XmlElement result = executeRequest(body, 0);

        NotificationParser np = new NotificationParser();

        return np.parseHistoryItems(result, moduleId);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Same unchecked rethrow as in BaseService, so a KunaiException caught as Exception can
        // propagate without a throws clause.
        throw (T) thrown;
    }

}
