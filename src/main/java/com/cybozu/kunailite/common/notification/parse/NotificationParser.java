/*
 * Turns parsed XML trees into beans by walking every element depth-first. parseHistoryItems and
 * parseNotifications collect matching elements into lists of MailRecord, using MailRecord's string
 * fields as slots for attribute values. parseServerInfo fills one TextInfo from the vendor,
 * product, version and apiversion elements. Each public method takes a root element and recurses
 * through all children, so matches at any depth are gathered in document order, parent before
 * children. The class has no fields, so no state is kept between calls.
 */
package com.cybozu.kunailite.common.notification.parse;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.TextInfo;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.ChangeOperation;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationParser {

    /**
     * Returns an empty list when root is null. Otherwise appPrefix chooses the item tag, so
     * appPrefix must not be null.
     */
    public List parseHistoryItems(XmlElement root, String appPrefix) {
        List items = new ArrayList();
        if (root != null) {
            h.a(root);
            collectHistoryItems(root, items, appPrefix);
        }
        return items;
    }

    public List parseNotifications(XmlElement root) {
        List notifications = new ArrayList();
        collectNotifications(root, notifications);
        return notifications;
    }

    private void collectHistoryItems(XmlElement node, List items, String appPrefix) {
        // WORKFLOW's prefix "grn.workflow" selects notification_history_item. Any other prefix,
        // such as "grn.schedule", selects notification_item.
        String itemTag = appPrefix.equals(AppType.WORKFLOW.getPrefix()) ? "notification_history_item" : "notification_item";

        if (!h.e(node.getName()) && node.getName().equals(itemTag)) {
            MailRecord item = new MailRecord();
            
            // On a matching element, the version attribute goes to the body slot and the operation
            // attribute goes to the threadId slot.
            for (XmlAttribute attr : (List<XmlAttribute>) node.getAttributes()) {
                if (attr.getName().equals("version")) {
                    item.setBody(attr.getValue());
                } else if (attr.getName().equals("operation")) {
                    item.setThreadId(attr.getValue());
                }
            }
            
            // A matching element must have at least one child. The module_id and item attributes
            // are read from the first child only.
            XmlElement firstChild = (XmlElement) node.getChildren().get(0);
            for (XmlAttribute attr : (List<XmlAttribute>) firstChild.getAttributes()) {
                if (attr.getName().equals("module_id")) {
                    item.setDate(attr.getValue());
                } else if (attr.getName().equals("item")) {
                    item.setTitle(attr.getValue());
                }
            }
            
            // Whether the item is kept depends on the module_id value stored in the date slot.
            if (!h.e(item.getDate())) {
                items.add(item);
            }
        }

        // Children are searched even under a matched element, so nested items are also collected.
        for (XmlElement child : (List<XmlElement>) node.getChildren()) {
            collectHistoryItems(child, items, appPrefix);
        }
    }

    private void collectNotifications(XmlElement node, List notifications) {
        if (!h.e(node.getName()) && node.getName().equals("notification")) {
            MailRecord notification = new MailRecord();
            
            // Each known attribute goes into a MailRecord slot; for example, subject goes to bcc,
            // abstract to subject and sender_id to status. Unknown attributes are ignored.
            for (XmlAttribute attr : (List<XmlAttribute>) node.getAttributes()) {
                if (attr.getName().equals("module_id")) {
                    notification.setDate(attr.getValue());
                } else if (attr.getName().equals("item")) {
                    notification.setTitle(attr.getValue());
                } else if (attr.getName().equals("status")) {
                    // cc first receives the raw status. It is then replaced by the ChangeOperation
                    // ordinal when the status matches case-insensitively, so "Update" becomes "1"
                    // and "delete" becomes "2". An unknown status such as "moved" stays unchanged.
                    String status = attr.getValue();
                    notification.setCc(status);
                    
                    if (status.toLowerCase().equals(ChangeOperation.CREATE.toString().toLowerCase())) {
                        notification.setCc(String.valueOf(ChangeOperation.CREATE.ordinal()));
                    } else if (status.toLowerCase().equals(ChangeOperation.UPDATE.toString().toLowerCase())) {
                        notification.setCc(String.valueOf(ChangeOperation.UPDATE.ordinal()));
                    } else if (status.toLowerCase().equals(ChangeOperation.DELETE.toString().toLowerCase())) {
                        notification.setCc(String.valueOf(ChangeOperation.DELETE.ordinal()));
                    }
                } else if (attr.getName().equals("is_history")) {
                    // Only the exact string "false" maps to "0". Values such as "true", "FALSE" or
                    // an empty string all map to "1".
                    notification.setFrom("false".equals(attr.getValue()) ? "0" : "1");
                } else if (attr.getName().equals("version")) {
                    notification.setBody(attr.getValue());
                } else if (attr.getName().equals("read_datetime")) {
                    // read_datetime and receive_datetime are UTC strings ending in Z. They are
                    // turned into millisecond counts and stored as text through parseUtcMillis.
                    notification.setTo(String.valueOf(KunaiCommonUtil.parseUtcMillis(attr.getValue(), "yyyy-MM-dd'T'HH:mm:ss'Z'")));
                } else if (attr.getName().equals("receive_datetime")) {
                    notification.setMessageId(String.valueOf(KunaiCommonUtil.parseUtcMillis(attr.getValue(), "yyyy-MM-dd'T'HH:mm:ss'Z'")));
                } else if (attr.getName().equals("subject")) {
                    notification.setBcc(attr.getValue());
                } else if (attr.getName().equals("abstract")) {
                    notification.setSubject(attr.getValue());
                } else if (attr.getName().equals("sender_name")) {
                    notification.setFolder(attr.getValue());
                } else if (attr.getName().equals("sender_id")) {
                    notification.setStatus(attr.getValue());
                } else if (attr.getName().equals("attached")) {
                    notification.setCode(attr.getValue());
                } else if (attr.getName().equals("subject_url")) {
                    notification.setPriority(attr.getValue());
                } else if (attr.getName().equals("abstract_url")) {
                    notification.setCategory(attr.getValue());
                } else if (attr.getName().equals("sender_url")) {
                    notification.setOwner(attr.getValue());
                }
            }
            // Every notification element is added to the list, even one with no recognised
            // attributes.
            notifications.add(notification);
        }
        
        for (XmlElement child : (List<XmlElement>) node.getChildren()) {
            collectNotifications(child, notifications);
        }
    }

    /**
     * Returns null for a null root. Otherwise it returns a TextInfo filled from the whole tree.
     */
    public TextInfo parseServerInfo(XmlElement root) {
        TextInfo info = null;
        if (root != null) {
            info = new TextInfo();
            fillServerInfo(root, info);
        }
        return info;
    }

    /**
     * vendor goes to name, product to title, version to summary and apiversion to note. A tag that
     * appears more than once is applied again on each visit, in depth-first order.
     */
    private void fillServerInfo(XmlElement node, TextInfo info) {
        String nodeName = node.getName();
        String nodeText = node.getText();
        
        if (!h.e(nodeName)) {
            if (nodeName.equals("vendor")) {
                info.withName(nodeText);
            } else if (nodeName.equals("product")) {
                info.withTitle(nodeText);
            } else if (nodeName.equals("version")) {
                info.withSummary(nodeText);
            } else if (nodeName.equals("apiversion")) {
                info.withNote(nodeText);
            }
        }

        for (XmlElement child : (List<XmlElement>) node.getChildren()) {
            fillServerInfo(child, info);
        }
    }
}
