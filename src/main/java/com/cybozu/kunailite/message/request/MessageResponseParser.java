/*
 * Turns message SOAP response trees into lists of beans. Each public parse method creates an empty
 * list and hands it to a private collector that walks the tree depth-first, recursing into every
 * child. The collector appends one bean per matching element: a follow, a thread or the requested
 * version element, or one entry per attribute of a profile element. Each follow or thread bean is
 * then filled by a detail walk over that element's whole subtree, which dispatches on element
 * names and handles a parent before its children.
 */
package com.cybozu.kunailite.message.request;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.MessageProfile;
import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.constant.EditAction;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.AttachmentInfo;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageHeader;
import com.cybozu.kunailite.message.bean.MessageInfo;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief メッセージモジュールのレスポンスを変換します。
 *
 */
public class MessageResponseParser {

    /**
     * フォローアイテムを取得します.
     *
     * @param parser パーサー
     * @param threadId スレッドID
     * @return フォローリスト
     */
    public List parseFollows(XmlElement parser, String threadId) {
        // Returns an empty list, never null, when the response holds no follow element.
        List follows = new ArrayList();

        collectFollows(parser, follows, threadId);

        return follows;
    }

    /**
     * XMLをパースし、プロファイルのリストを返却します.
     *
     * @param parser パーサー
     * @return プロファイルのリスト
     */
    public List parseProfiles(XmlElement parser) {
        // Each attribute of a profile element becomes its own key/value bean, so a profile element
        // with three attributes adds three entries.
        List profiles = new ArrayList();

        collectProfiles(parser, profiles);

        return profiles;
    }

    /**
     * スレッドアイテムを取得します.
     *
     * @param parser パーサー
     * @return スレッドリスト
     */
    public List parseThreads(XmlElement parser) {
        // Each thread element yields one MessageDetailData whose record, addressees, files, follow
        // ids and folders are filled from its subtree.
        List list = new ArrayList();

        collectThreads(parser, list);

        return list;
    }

    /**
     * スレッドのバージョンを取得します.
     *
     * @param parser パーサー
     * @param elementName アイテムの要素名
     * @return バージョンのリスト
     */
    public List parseVersions(XmlElement parser, String elementName) {
        List versions = new ArrayList();

        collectVersions(parser, versions, elementName);

        return versions;
    }

    /**
     * フォローを収集します.
     */
    private void collectFollows(XmlElement parent, List follows,
            String threadId) {
        // Elements without children end the recursion at every level.
        if (KunaiCommonUtil.isCollectionEmpty(parent.getChildren())) {
            return;
        }

        // Children are visited in document order and each one is recursed into, so follow elements
        // at any depth are collected, including ones nested inside another follow.
        for (XmlElement element : (List<XmlElement>) parent.getChildren()) {
            if (element.getName().equals("follow")) {
                MessageSummaryWrapper follow = new MessageSummaryWrapper();
                MessageInfo info = new MessageInfo();
                follow.setFollow(info);
                // The wrapper is added before its details are parsed, so list order follows the
                // order in which follow elements open in the document.
                follows.add(follow);
                collectFollowDetail(element, follow, threadId);
            }
            collectFollows(element, follows, threadId);
        }
    }

    /**
     * プロファイルを収集します.
     */
    private void collectProfiles(XmlElement parent, List profiles) {
        if (KunaiCommonUtil.isCollectionEmpty(parent.getChildren())) {
            return;
        }

        for (XmlElement element : (List<XmlElement>) parent.getChildren()) {
            if (element.getName().equals("personal_profile")
                    || element.getName().equals("system_profile")) {

                // A profile element with no attributes adds nothing, but its children are still
                // searched.
                if (!KunaiCommonUtil.isCollectionEmpty(element.getAttributes())) {
                    for (XmlAttribute attr : (List<XmlAttribute>) element.getAttributes()) {
                        MessageProfile messageProfile = new MessageProfile();
                        messageProfile.setKey(attr.getName());
                        messageProfile.setValue(attr.getValue());
                        profiles.add(messageProfile);
                    }
                }
            }
            collectProfiles(element, profiles);
        }
    }

    /**
     * 作成者を取得します。
     *
     * @param creator 作成者を表すDOM
     * @return AttachmentInfo
     */
    private AttachmentInfo parseCreator(XmlElement creator) {
        // Returns null when the element has no attributes; otherwise only user_id, name and date
        // are read and any other attribute is ignored.
        AttachmentInfo returnValue = null;
        if (!KunaiCommonUtil.isCollectionEmpty(creator.getAttributes())) {
            returnValue = new AttachmentInfo();
            for (XmlAttribute attribute : (List<XmlAttribute>) creator.getAttributes()) {
                String name = attribute.getName();
                String value = attribute.getValue();

                if (name.equals("user_id")) {
                    returnValue.setUserId(value);
                } else if (name.equals("name")) {
                    returnValue.setName(value);
                } else if (name.equals("date")) {
                    // The date attribute is parsed with a literal trailing Z as a UTC instant and
                    // stored as the millisecond value parseUtcMillis returns.
                    returnValue.setDate(KunaiCommonUtil.parseUtcMillis(value, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                }
            }
        }
        return returnValue;
    }

    /**
     * フォロー詳細を収集します.
     */
    private void collectFollowDetail(XmlElement parent,
            MessageSummaryWrapper follow, String threadId) {
        // The follow element itself fills the MessageInfo, and every descendant is then visited
        // with the same wrapper.
        if (parent.getName().equals("follow")) {
            fillFollow(parent, follow.getFollow(), threadId);
        }

        // A creator element anywhere under the follow sets the follow's creator, replacing any
        // creator set earlier in the walk.
        if (parent.getName().equals("creator")) {
            AttachmentInfo info = parseCreator(parent);
            follow.getFollow().setCreator(info);
        }

        if (parent.getName().equals("creator")) {
            AttachmentInfo info = parseCreator(parent);
            follow.getFollow().setCreator(info);
        }

        // Follow files get the thread id as owner, stored as name2, and the follow's id through
        // parseFile's mimeType argument.
        if (parent.getName().equals("file")) {
            if (KunaiCommonUtil.isCollectionEmpty(follow.getFiles())) {
                // ファイルがなければ作成する.
                follow.setFiles(new ArrayList());
            }
            // The follow id read here was already set, because fillFollow runs on the enclosing
            // follow before its children are visited.
            ExternalFileItem file = parseFile(parent, threadId, follow
                    .getFollow().getMasterId());
            follow.getFiles().add(file);
        }

        if (!KunaiCommonUtil.isCollectionEmpty(parent.getChildren())) {
            for (XmlElement element : (List<XmlElement>) parent.getChildren()) {
                collectFollowDetail(element, follow, threadId);
            }
        }
    }

    /**
     * バージョン、ローカルでのアクション、IDを収集します.
     */
    private void collectVersions(XmlElement parent, List versions,
            String elementName) {
        // A null root yields an empty list instead of an exception.
        if (parent == null) {
            return;
        }
        if (KunaiCommonUtil.isCollectionEmpty(parent.getChildren())) {
            return;
        }

        for (XmlElement element : (List<XmlElement>) parent.getChildren()) {
            if (element.getName().equals(elementName)) {
                // A version element without attributes is skipped; otherwise one TaggedItem is
                // added even if none of id, version or operation is present.
                if (!KunaiCommonUtil.isCollectionEmpty(element.getAttributes())) {
                    TaggedItem version = new TaggedItem();
                    for (XmlAttribute attribute : (List<XmlAttribute>) element.getAttributes()) {
                        String name = attribute.getName();
                        String value = attribute.getValue();

                        if (name.equals("id")) {
                            version.setEntryId(value);
                        } else if (name.equals("version")) {
                            version.setEntryKey(value);
                        } else if (name.equals("operation")) {
                            // The operation is matched against EditAction names ignoring case, and
                            // the matching constant's ordinal is stored as the count, so an
                            // operation equal to the third constant's name in any case stores 2.
                            // An unmatched operation leaves the count untouched.
                            for (EditAction item : EditAction.values()) {
                                if (item.name().toLowerCase().equals(value.toLowerCase())) {
                                    version.setCount(item.ordinal());
                                    break;
                                }
                            }
                        }
                    }
                    versions.add(version);
                }
            }
            // Recursion continues into matching elements too, so nested elements with the same
            // name are also collected.
            collectVersions(element, versions, elementName);
        }
    }

    /**
     * フォローに各種項目を設定します.
     */
    private void fillFollow(XmlElement parent, MessageInfo info,
            String... threadId) {
        // Only id, number, text and html_text are read, and the thread id is applied only when the
        // element has at least one attribute and a thread id was passed.
        if (!KunaiCommonUtil.isCollectionEmpty(parent.getAttributes())) {
            for (XmlAttribute attribute : (List<XmlAttribute>) parent.getAttributes()) {
                String name = attribute.getName();
                String value = attribute.getValue();

                if (name.equals("id")) {
                    info.setMasterId(value);
                } else if (name.equals("number")) {
                    info.setNumber(value);
                } else if (name.equals("text")) {
                    info.setText(value);
                } else if (name.equals("html_text")) {
                    info.setHtmlText(value);
                }
            }

            if (!KunaiCommonUtil.isStringArrayEmpty(threadId)) {
                info.setMessageId(threadId[0]);
            }
        }
    }

    /**
     * ファイルをパースします。
     *
     * @return Messageのファイル
     */
    private ExternalFileItem parseFile(XmlElement parent,
            String owner, String... mimeType) {
        // Returns null for a file element without attributes; otherwise every returned item gets
        // DownloadState.DEFAULT and the owner as name2.
        ExternalFileItem returnValue = null;

        if (!KunaiCommonUtil.isCollectionEmpty(parent.getAttributes())) {
            returnValue = new ExternalFileItem();
            for (XmlAttribute attribute : (List<XmlAttribute>) parent.getAttributes()) {
                String name = attribute.getName();
                String value = attribute.getValue();

                if (name.equals("id")) {
                    returnValue.setPath(value);
                } else if (name.equals("name")) {
                    returnValue.setName(value);
                    // Downloads take the file name as the item's label.
                    returnValue.setLabel(value);
                } else if (name.equals("size")) {
                    // Long.parseLong throws NumberFormatException for a non-numeric size, and
                    // nothing here catches it, so it propagates out of the public parse method.
                    returnValue.setSize(Long.parseLong(value));
                } else if (name.equals("mime_type")) {
                    returnValue.setContentType(value);
                }
            }

            // The optional last argument is stored as mime type; thread files pass none, while
            // follow files pass the follow id.
            if (!KunaiCommonUtil.isStringArrayEmpty(mimeType)) {
                returnValue.setMimeType(mimeType[0]);
            }

            returnValue.setSettings(DownloadState.DEFAULT);
            returnValue.setName2(owner);
        }

        return returnValue;
    }

    /**
     * スレッドを収集します.
     */
    private void collectThreads(XmlElement parent, List threads) {
        if (KunaiCommonUtil.isCollectionEmpty(parent.getChildren())) {
            return;
        }

        // The same depth-first walk as collectFollows, so every thread element at any depth gets
        // its own MessageDetailData, added before its details are filled.
        for (XmlElement element : (List<XmlElement>) parent.getChildren()) {
            if (element.getName().equals("thread")) {
                MessageDetailData thread = new MessageDetailData();
                MessageRecord record = new MessageRecord();
                thread.setMessage(record);
                threads.add(thread);
                parseThreadDetail(element, thread);
            }
            collectThreads(element, threads);
        }
    }

    /**
     * スレッドの詳細を収集します.
     */
    private void parseThreadDetail(XmlElement parent, MessageDetailData thread) {
        // Both the thread element and any content descendant write into the same MessageRecord, so
        // an attribute present on both ends up with the value from the later-visited content
        // element.
        if (parent.getName().equals("thread")
                || parent.getName().equals("content")) {
            MessageRecord messageRecord = thread.getMessage();

            // hasVersion is recomputed only for thread or content elements that carry attributes.
            if (!KunaiCommonUtil.isCollectionEmpty(parent.getAttributes())) {
                for (XmlAttribute attribute : (List<XmlAttribute>) parent.getAttributes()) {
                    String name = attribute.getName();
                    String value = attribute.getValue();

                    if (name.equals("id")) {
                        messageRecord.setMasterId(value);
                    } else if (name.equals("version")) {
                        messageRecord.setVersion(value);
                    } else if (name.equals("subject")) {
                        messageRecord.setSubject(value);
                    } else if (name.equals("confirm")) {
                        // The literal "false" always yields false here, as it does for is_draft
                        // below.
                        messageRecord.setNeedConfirm(!h.e(value)
                                                        && !value.equals("false"));
                    } else if (name.equals("snapshot")) {
                        // The snapshot flag is set whenever the attribute is present, whatever its
                        // value, and the value itself is parsed as a UTC timestamp.
                        messageRecord.setSnapshot(true);
                        messageRecord.setSnapshotDatetime(KunaiCommonUtil.parseUtcMillis(value, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                    } else if (name.equals("is_draft")) {
                        messageRecord.setDraft(!h.e(value)
                                                      && !value.equals("false"));
                    } else if (name.equals("body")) {
                        messageRecord.setBody(value);
                    } else if (name.equals("html_body")) {
                        messageRecord.setHtmlBody(value);
                    }
                }

                // バージョンの数値が0以外の場合のみ、バージョニングがあり
                if (h.a(messageRecord.getVersion()) != 0L) {
                    messageRecord.setHasVersion(true);
                } else {
                    messageRecord.setHasVersion(false);
                }
            }
        }

        if (parent.getName().equals("addressee")) {
            if (KunaiCommonUtil.isCollectionEmpty(thread.getAddressees())) {
                // アドレスリストがなければ作成する.
                thread.setAddressees(new ArrayList());
            }

            String owner = thread.getMessage().getMasterId();
            MessageHeader addressee = null;

            if (!KunaiCommonUtil.isCollectionEmpty(parent.getAttributes())) {
                addressee = new MessageHeader();
                for (XmlAttribute attribute : (List<XmlAttribute>) parent.getAttributes()) {
                    String name = attribute.getName();
                    String value = attribute.getValue();

                    if (name.equals("user_id")) {
                        addressee.setMasterId(value);
                    } else if (name.equals("name")) {
                        addressee.setName(value);
                    } else if (name.equals("deleted")) {
                        // For deleted and confirmed, any value other than exactly "false" counts
                        // as true, so "False" or an empty value sets the flag.
                        addressee
                                .setDeleted(!value.equals("false"));
                    } else if (name.equals("confirmed")) {
                        addressee.setConfirmed(
                                !value.equals("false"));
                    }
                }

                if (!h.e(owner)) {
                    addressee.setMessageId(owner);
                }
            }

            // Addressees marked deleted, and addressee elements without attributes, are not added,
            // though the list itself has already been created.
            if (addressee != null && !addressee.isDeleted()) {
                thread.getAddressees().add(addressee);
            }
        }

        if (parent.getName().equals("file")) {
            if (KunaiCommonUtil.isCollectionEmpty(thread.getFiles())) {
                // ファイルがなければ作成する.
                thread.setFiles(new ArrayList());
            }
            // Thread files take the thread id as owner and pass no extra argument for mimeType.
            ExternalFileItem file = parseFile(parent,
                    thread.getMessage().getMasterId());
            thread.getFiles().add(file);
        }

        if (parent.getName().equals("follow")) {
            if (KunaiCommonUtil.isCollectionEmpty(thread.getFollowIds())) {
                // フォロー一覧がなければ作成する.
                thread.setFollowIds(new ArrayList());
            }
            List list = thread.getFollowIds();
            // Children of a follow element are visited afterwards with the thread, so they go
            // through the same branches as the thread's own children.
            MessageInfo follow = new MessageInfo();
            // No thread id is passed, so setMessageId is never called for follows parsed inside a
            // thread.
            fillFollow(parent, follow);
            list.add(follow);
        }

        if (parent.getName().equals("folder")) {
            if (KunaiCommonUtil.isCollectionEmpty(thread.getFolders())) {
                // フォルダ一覧がなければ作成する.
                thread.setFolders(new ArrayList());
            }
            List list = thread.getFolders();
            NameValue folder = null;
            String owner = thread.getMessage().getMasterId();

            if (!KunaiCommonUtil.isCollectionEmpty(parent.getAttributes())) {
                folder = new NameValue();
                for (XmlAttribute attribute : (List<XmlAttribute>) parent.getAttributes()) {
                    String name = attribute.getName();
                    String value = attribute.getValue();

                    // A folder element with attributes but no id attribute still adds a NameValue
                    // with neither field set.
                    if (name.equals("id")) {
                        folder.setName(owner);
                        folder.setValue(value);
                    }
                }
            }
            // name: thread.owner
            // value: フォルダのID
            list.add(folder);
        }

        if (parent.getName().equals("creator")) {
            AttachmentInfo info = parseCreator(parent);
            thread.getMessage().setCreator(info);
        }

        // Creator and modifier share parseCreator, so both carry user id, name and date.
        if (parent.getName().equals("modifier")) {
            AttachmentInfo info = parseCreator(parent);
            thread.getMessage().setModifier(info);
        }

        // Children are walked after this element's own branch, which lets nested addressee, file
        // and folder elements read the thread id already set on the record.
        if (!KunaiCommonUtil.isCollectionEmpty(parent.getChildren())) {
            for (XmlElement element : (List<XmlElement>) parent.getChildren()) {
                parseThreadDetail(element, thread);
            }
        }
    }
}
