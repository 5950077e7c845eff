/*
 * Turns message beans into XmlElement parameter trees for SOAP requests: search filters, plain id
 * lists, full message threads and follow posts. toMessageParams and toFollowParams hand file lists
 * to toFileParams and toFileContents and users to toUserParam. Optional values become attributes
 * only when h.e returns false for them, while boolean flags are always written as "true" or
 * "false". File data appears at two levels: metadata nested in the content or follow element, and
 * file contents one level higher.
 */
package com.cybozu.kunailite.message.request;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.AttachmentInfo;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageGroup;
import com.cybozu.kunailite.message.bean.MessageHeader;
import com.cybozu.kunailite.message.bean.MessageInfo;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;

import java.util.ArrayList;
import java.util.List;

public class MessageParamsBuilder {
    /**
     * A null group yields an empty parameters element. Each version becomes a child named
     * threadnameElement.
     */
    public XmlElement toSearchParams(MessageGroup group, String threadnameElement, AppType appType) {
        XmlElement parameters = new XmlElement("parameters");
        if (null != group) {
            if (!h.e(group.getStart())) {
                parameters.addAttribute("start", group.getStart());
            }
            String end = null;
            if (!h.e(end)) {
                parameters.addAttribute("end", end);
            }
            if (!KunaiCommonUtil.isCollectionEmpty(group.getVersions())) {
                for (TaggedItem taggedItem : group.getVersions()) {
                    parameters.addChild(this.toVersionParam(taggedItem, threadnameElement));
                }
            }
            // Without folder ids, non-mail requests still get one empty folder_id element. A null
            // appType counts as non-mail, because equals is called on the constant.
            if (!KunaiCommonUtil.isCollectionEmpty(group.getFolderIds())) {
                parameters.addChildren(this.toStringParams(group.getFolderIds(), "folder_id"));
            } else if (!AppType.MAIL.equals(appType)) {
                parameters.addChild(new XmlElement("folder_id", ""));
            }
        }
        return parameters;
    }

    /**
     * An empty list yields a bare parameters element; otherwise it gets one child named
     * elementName per string, in list order.
     */
    public XmlElement toParameters(List<String> strings, String elementName) {
        XmlElement parameters = new XmlElement("parameters");
        if (!KunaiCommonUtil.isCollectionEmpty(strings)) {
            parameters.addChildren(this.toStringParams(strings, elementName));
        }
        return parameters;
    }

    private List<XmlElement> toStringParams(List<String> strings, String elementName) {
        List<XmlElement> list = new ArrayList();
        for (String item :strings) {
            XmlElement element = new XmlElement(elementName, item);
            list.add(element);
        }
        return list;
    }

    /**
     * Each file becomes a file element whose id comes from the display name, with name and
     * mime_type added when present. size is always written, so a zero size still appears as "0".
     */
    private List<XmlElement> toFileParams(List<ExternalFileItem> files) {
        List<XmlElement> list = new ArrayList();
        for (ExternalFileItem item :files) {
            XmlElement element = new XmlElement("file");
            if (!h.e(item.getDisplayName())) {
                element.addAttribute("id", item.getDisplayName());
            }

            if (!h.e(item.getName())) {
                element.addAttribute("name", item.getName());
            }

            element.addAttribute("size", String.valueOf(item.getSize()));
            if (!h.e(item.getContentType())) {
                element.addAttribute("mime_type", item.getContentType());
            }

            list.add(element);
        }
        return list;
    }

    /**
     * Each file element carries only the id and a content child holding the file path. The child
     * is added only when h.e returns false for the file's name.
     */
    public List<XmlElement> toFileContents(List<ExternalFileItem> files) {
        List<XmlElement> list = new ArrayList();
        for (ExternalFileItem item : files) {
            XmlElement element = new XmlElement("file");
            if (!h.e(item.getDisplayName())) {
                element.addAttribute("id", item.getDisplayName());
            }

            if (!h.e(item.getName())) {
                element.addChild(new XmlElement("content", item.getFilePath()));
            }

            list.add(element);
        }
        return list;
    }

    /**
     * One remove_file_id element per id, in list order.
     */
    public List<XmlElement> toRemoveFileIds(List<String> ids) {
        List<XmlElement> list = new ArrayList();
        for (String item : ids) {
            list.add(new XmlElement("remove_file_id", item));
        }
        return list;
    }

    /**
     * The tagged item's name becomes the id attribute, and its description passes through h.a
     * before becoming the version attribute.
     */
    public XmlElement toVersionParam(TaggedItem taggedItem, String elementName) {
        XmlElement element = new XmlElement(elementName);
        element.addAttribute("id", taggedItem.getName());
        String description = h.a((Object) taggedItem.getDescription());
        element.addAttribute("version", description);
        return element;
    }

    /**
     * Each detail becomes one element named elementName that holds a thread element. With a null
     * record the thread still appears but holds only addressees, follows and folders. An empty
     * list yields a bare parameters element.
     */
    public XmlElement toMessageParams(List<MessageDetailData> messageDetails, String elementName) {
        XmlElement parameters = new XmlElement("parameters");
        if (!KunaiCommonUtil.isCollectionEmpty(messageDetails)) {
            List<XmlElement> children = new ArrayList();
            for (MessageDetailData detail : messageDetails) {
                XmlElement message = new XmlElement(elementName);
                XmlElement thread = new XmlElement("thread");
                MessageRecord record = detail.getMessage();
                message.addChild(thread);
                if (null != record) {

                    // A draft's master id is written twice: as draft_id on the outer element and
                    // as id on thread.
                    if (record.isDraft()) {
                        message.addAttribute("draft_id", record.getMasterId());
                    }

                    if (!h.e(record.getMasterId())) {
                        thread.addAttribute("id", record.getMasterId());
                    }

                    if (!h.e(record.getVersion())) {
                        thread.addAttribute("version", record.getVersion());
                    }

                    if (!h.e(record.getSubject())) {
                        thread.addAttribute("subject", record.getSubject());
                    }

                    // confirm and is_draft are always present as "true" or "false", unlike the
                    // optional attributes around them.
                    if (record.isNeedConfirm()) {
                        thread.addAttribute("confirm", "true");
                    }else{
                        thread.addAttribute("confirm", "false");
                    }

                    if (record.isDraft()) {
                        thread.addAttribute("is_draft", "true");
                    }else{
                        thread.addAttribute("is_draft", "false");
                    }
                }

                List<MessageHeader> addressees = detail.getAddressees();
                if (!KunaiCommonUtil.isCollectionEmpty(addressees)) {
                    List<XmlElement> tempList = new ArrayList();
                    // deleted and confirmed are always written for every addressee, while user_id
                    // and name are written only when h.e returns false for them.
                    for (MessageHeader addressee : addressees) {
                        XmlElement item = new XmlElement("addressee");
                        if (!h.e(addressee.getMasterId())) {
                            item.addAttribute("user_id", addressee.getMasterId());
                        }

                        if (!h.e(addressee.getName())) {
                            item.addAttribute("name", addressee.getName());
                        }

                        if (addressee.isDeleted()) {
                            item.addAttribute("deleted", "true");
                        }
                        else{
                            item.addAttribute("deleted", "false");
                        }

                        if (addressee.isConfirmed()) {
                            item.addAttribute("confirmed", "true");
                        }else{
                            item.addAttribute("confirmed", "false");
                        }

                        tempList.add(item);
                    }
                    thread.addChildren(tempList);
                }

                // content is added only when there is a record. Its body attribute is always
                // present, falling back to an empty string, while html_body is optional.
                if (record!=null) {
                    List<ExternalFileItem> bodies = detail.getFiles();
                    XmlElement content = new XmlElement("content");
                    if (!h.e(record.getBody())) {
                        content.addAttribute("body", record.getBody());
                    }else{
                        content.addAttribute("body", "");
                    }

                    if (!h.e(record.getHtmlBody())) {
                        content.addAttribute("html_body", record.getHtmlBody());
                    }

                    // Attached files appear here as metadata, and again as content elements on the
                    // outer message element further down.
                    if (!KunaiCommonUtil.isCollectionEmpty(bodies)) {
                        content.addChildren(this.toFileParams(bodies));
                    }

                    thread.addChild(content);
                }

                List<MessageInfo> summaries = detail.getFollowIds();
                if (!KunaiCommonUtil.isCollectionEmpty(summaries)) {
                    List<XmlElement> tempList = new ArrayList();
                    // Null entries in the follow list are skipped rather than turned into empty
                    // follow elements.
                    for (MessageInfo summary : summaries) {
                        if (null != summary) {
                            XmlElement item = new XmlElement("follow");
                            if (!h.e(summary.getMasterId())) {
                                item.addAttribute("id", summary.getMasterId());
                            }

                            if (!h.e(summary.getNumber())) {
                                item.addAttribute("number", summary.getNumber());
                            }

                            tempList.add(item);
                        }
                    }
                    thread.addChildren(tempList);
                }

                List<NameValue> folders = detail.getFolders();
                if (!KunaiCommonUtil.isCollectionEmpty(folders)) {
                    List<XmlElement> tempList = new ArrayList();
                    for (NameValue folder : folders) {
                        // Only the NameValue's value is used, as the folder id; entries where h.e
                        // returns true for it are dropped.
                        if (!h.e(folder.getValue())) {
                            XmlElement item = new XmlElement("folder");
                            item.addAttribute("id", folder.getValue());
                            tempList.add(item);
                        }
                    }
                    thread.addChildren(tempList);
                }

                // creator and modifier are added last, so the thread's children come in the order
                // addressees, content, follows, folders, creator, modifier.
                if(null != record){
                    if (null != record.getCreator()) {
                        thread.addChild(this.toUserParam(record.getCreator(), "creator"));
                    }

                    if (null != record.getModifier()) {
                        thread.addChild(this.toUserParam(record.getModifier(), "modifier"));
                    }

                }


                // File contents and removed file ids sit on the outer element, beside thread
                // rather than inside it.
                if (!KunaiCommonUtil.isCollectionEmpty(detail.getFiles())) {
                    message.addChildren(this.toFileContents(detail.getFiles()));
                }

                if (!KunaiCommonUtil.isCollectionEmpty(detail.getRemovedFileIds())) {
                    message.addChildren(this.toRemoveFileIds(detail.getRemovedFileIds()));
                }
                children.add(message);
            }

            parameters.addChildren(children);
        }

        return parameters;
    }

    /**
     * The date is written only when it is nonzero, formatted by KunaiCommonUtil.formatWithOffset
     * with the pattern yyyy-MM-dd, so no time of day is sent.
     */
    private XmlElement toUserParam(AttachmentInfo user, String eName) {
        XmlElement parameter = new XmlElement(eName);
        if (!h.e(user.getUserId())) {
            parameter.addAttribute("user_id", user.getUserId());
        }

        if (!h.e(user.getName())) {
            parameter.addAttribute("name", user.getName());
        }

        if (user.getDate() != 0L) {
            parameter.addAttribute("date", KunaiCommonUtil.formatWithOffset(user.getDate(), "yyyy-MM-dd"));
        }

        return parameter;
    }

    /**
     * Wrappers with a null follow are skipped. Each remaining wrapper becomes one add_follow
     * element wrapping one follow element.
     */
    public XmlElement toFollowParams(List<MessageSummaryWrapper> summaryWrappers) {
        XmlElement parameters = new XmlElement("parameters");
        if (!KunaiCommonUtil.isCollectionEmpty(summaryWrappers)) {
            List<XmlElement> children = new ArrayList();

            for (MessageSummaryWrapper wrapper : summaryWrappers) {
                if (null != wrapper.getFollow()) {
                    XmlElement addFollowE = new XmlElement("add_follow");
                    MessageInfo summary = wrapper.getFollow();
                    if (!h.e(summary.getMessageId())) {
                        addFollowE.addAttribute("thread_id", summary.getMessageId());
                    }

                    XmlElement followE = new XmlElement("follow");
                    addFollowE.addChild(followE);
                    // id and number are always written, using the literal dummy when h.e returns
                    // true for the value. text falls back to an empty string, and html_text is
                    // left out when absent.
                    if (!h.e(summary.getMasterId())) {
                        followE.addAttribute("id", summary.getMasterId());
                    } else {
                        followE.addAttribute("id", "dummy");
                    }

                    if (!h.e(summary.getNumber())) {
                        followE.addAttribute("number", summary.getNumber());
                    } else {
                        followE.addAttribute("number", "dummy");
                    }

                    if (!h.e(summary.getText())) {
                        followE.addAttribute("text", summary.getText());
                    } else {
                        followE.addAttribute("text", "");
                    }

                    if (!h.e(summary.getHtmlText())) {
                        followE.addAttribute("html_text", summary.getHtmlText());
                    }

                    // Files go in twice: their metadata inside follow and their content elements
                    // directly under add_follow.
                    if (!KunaiCommonUtil.isCollectionEmpty(wrapper.getFiles())) {
                        followE.addChildren(this.toFileParams(wrapper.getFiles()));
                        addFollowE.addChildren(this.toFileContents(wrapper.getFiles()));
                    }

                    if (null != summary.getCreator()) {
                        followE.addChild(this.toUserParam(summary.getCreator(), "creator"));
                    }
                    children.add(addFollowE);
                }
            }

            parameters.addChildren(children);
        }

        return parameters;
    }
}
