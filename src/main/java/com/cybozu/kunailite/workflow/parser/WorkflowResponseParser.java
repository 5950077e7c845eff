/*
 * Turns Workflow response XML trees into model objects. parseApplications walks each child of the
 * response element, first copying its attributes into a Petition and then reading its nested
 * applicant, items, steps, operation and folder_type elements. Those nested objects are tagged
 * with the petition id taken from the attributes, which is why attributes are read before
 * children. parseApplicationVersions reads only the attributes of each child into TaggedItem
 * records. Enum-valued attributes and texts are upper-cased, resolved with valueOf and stored as
 * the constant's ordinal, so the order in which each enum is declared is part of the stored data.
 */
package com.cybozu.kunailite.workflow.parser;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.constant.EditAction;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.enums.ApprovalStatus;
import com.cybozu.kunailite.workflow.enums.ItemKind;
import com.cybozu.kunailite.workflow.enums.OperationType;
import com.cybozu.kunailite.workflow.enums.ProcessStatus;
import com.cybozu.kunailite.workflow.model.ApprovalStep;
import com.cybozu.kunailite.workflow.model.FileDownloadInfo;
import com.cybozu.kunailite.workflow.model.OptionItem;
import com.cybozu.kunailite.workflow.model.Petition;
import com.cybozu.kunailite.workflow.model.PetitionFile;
import com.cybozu.kunailite.workflow.model.PetitionFolder;
import com.cybozu.kunailite.workflow.model.PetitionItem;
import com.cybozu.kunailite.workflow.model.PetitionOperation;
import com.cybozu.kunailite.workflow.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <PRE>
 * Workflowのリクエストレスポンス解析
 * </PRE>
 */
public class WorkflowResponseParser {

    /**
     * 申請情報を解析する
     */
    public List parseApplications(final XmlElement parentElm) {
        // A null element and an element with no children both return null rather than an empty
        // list, so callers must be ready for null.
        if (parentElm == null) {
            return null;
        }

        // 申請データ
        List petitionList = null;
        // Each child of the response element is one application. Null children are skipped and add
        // no entry.
        List childList = parentElm.getChildren();
        if (!KunaiCommonUtil.isCollectionEmpty(childList)) {
            petitionList = new ArrayList();
            for (final Iterator iterator = childList.iterator(); iterator.hasNext();) {
                XmlElement elm = (XmlElement) iterator.next();
                if (elm == null) {
                    continue;
                }

                // The petition's own attributes are copied before any child element is looked at.
                // Items, steps, operations and folders below all read petition.getId(), so a
                // petition with no id attribute passes null to every one of them.
                Petition petition = new Petition();
                List attList = elm.getAttributes();
                if (!KunaiCommonUtil.isCollectionEmpty(attList)) {
                    for (final Iterator iteratorInner = attList.iterator(); iteratorInner
                            .hasNext();) {
                        XmlAttribute att = (XmlAttribute) iteratorInner.next();
                        // Attributes with a null or empty name are skipped, and names not listed
                        // below are ignored.
                        if (att == null || att.getName() == null
                                || "".equals(att.getName())) {
                            continue;
                        }

                        String attName = att.getName();
                        String attValue = att.getValue();

                        // Attribute names map onto Petition fields with different names:
                        // processing_step goes to subject, status to form name, version to route
                        // name, number to created-by and urgent to the unread flag.
                        if ("id".equals(attName)) {
                            petition.setId(attValue);
                        } else if ("name".equals(attName)) {
                            petition.setApplicantName(attValue);
                        } else if ("processing_step".equals(attName)) {
                            petition.setSubject(attValue);
                        } else if ("status".equals(attName)) {
                            petition.setFormName(attValue);
                        } else if ("status_type".equals(attName)) {
                            // The value is upper-cased and passed to ApprovalStatus.valueOf, so a
                            // value matching no constant throws IllegalArgumentException and a
                            // null value throws NullPointerException. The ordinal is stored as the
                            // priority: a value that resolves to the third declared constant
                            // stores 2.
                            ApprovalStatus status = ApprovalStatus.valueOf(attValue.toUpperCase());
                            petition.setPriority(status.ordinal());
                        } else if ("urgent".equals(attName)) {
                            // Only the exact lowercase string true sets the flag. True, 1 or an
                            // empty value all give false.
                            petition.setUnread("true".equals(attValue));
                        } else if ("version".equals(attName)) {
                            petition.setRouteName(attValue);
                        } else if ("number".equals(attName)) {
                            petition.setCreatedBy(attValue);
                        } else if ("date".equals(attName)) {
                            // The value is handed to parseUtcMillis with a pattern that expects a
                            // literal T between date and time, whole seconds and a trailing
                            // literal Z.
                            petition.setCreatedAt(KunaiCommonUtil.parseUtcMillis(attValue,
                                    "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                        }
                    }
                }

                // 申請データ内部の情報
                List petitionDetailList = elm.getChildren();
                // The operation and comment lists are fresh for each petition and are set only
                // when the petition has child elements. A petition without children never has
                // setOperations or setComments called.
                if (!KunaiCommonUtil.isCollectionEmpty(petitionDetailList)) {
                    List operationList = new ArrayList();
                    List commentList = new ArrayList();
                    for (final Iterator iteratorInner = petitionDetailList.iterator();
                            iteratorInner.hasNext();) {
                        XmlElement innerElm = (XmlElement) iteratorInner.next();
                        // Children with a null or empty name are skipped. Names other than
                        // applicant, items, steps, operation and folder_type are ignored.
                        if (innerElm != null && innerElm.getName() != null
                                && !"".equals(innerElm.getName())) {

                            String innerName = innerElm.getName();

                            if ("applicant".equals(innerName)) {
                                // The applicant element's own attributes describe the applicant.
                                // In each UserInfo built here, the id attribute goes to the name
                                // field and the name attribute goes to the code field; other
                                // attributes are ignored.
                                attList = innerElm.getAttributes();

                                if (!KunaiCommonUtil.isCollectionEmpty(attList)) {
                                    UserInfo userInfo = new UserInfo();

                                    for (final Iterator iteratorAtt2 = attList.iterator();
                                            iteratorAtt2.hasNext();) {
                                        XmlAttribute att = (XmlAttribute) iteratorAtt2.next();
                                        if (att == null) {
                                            continue;
                                        }

                                        String name = att.getName();
                                        // ユーザーID
                                        if ("id".equals(name)) {
                                            userInfo.setName(att.getValue());
                                        } else if ("name".equals(name)) {
                                            // ユーザー名
                                            userInfo.setCode(att.getValue());
                                        }
                                    }

                                    // 提出者
                                    petition.setApplicant(userInfo);
                                }

                                // attList and innerElm are reused to step into the applicant's
                                // first child, which is read as the approver. Any further children
                                // are ignored. Reassigning innerElm does not disturb the outer
                                // iterator, and the remaining else-if branches are not evaluated
                                // in this pass.
                                attList = innerElm.getChildren();
                                if (!KunaiCommonUtil.isCollectionEmpty(attList)) {
                                    innerElm = (XmlElement) attList.get(0);
                                    if (innerElm != null) {
                                        attList = innerElm.getAttributes();

                                        if (!KunaiCommonUtil.isCollectionEmpty(attList)) {
                                            // The approver is set only when that first child has
                                            // attributes; otherwise the petition's approver is
                                            // left untouched.
                                            UserInfo userInfo = new UserInfo();

                                            for (final Iterator iteratorAtt2 = attList.iterator();
                                                    iteratorAtt2.hasNext();) {
                                                XmlAttribute att = (XmlAttribute) iteratorAtt2.next();
                                                if (att == null) {
                                                    continue;
                                                }

                                                String name = att.getName();
                                                // ユーザーID
                                                if ("id".equals(name)) {
                                                    userInfo.setName(att.getValue());
                                                } else if ("name".equals(name)) {
                                                    // ユーザー名
                                                    userInfo.setCode(att.getValue());
                                                }
                                            }

                                            // 承認者
                                            petition.setApprover(userInfo);
                                        }
                                    }
                                }
                            } else if ("items".equals(innerName)) {
                                // Each named child of items becomes one PetitionItem, kept in
                                // document order, and its kind comes from the element name.
                                List itemList = innerElm.getChildren();
                                if (!KunaiCommonUtil.isCollectionEmpty(itemList)) {
                                    List tmpItemList = new ArrayList();
                                    for (final Iterator iteratorAtt2 = itemList.iterator();
                                            iteratorAtt2.hasNext();) {
                                        XmlElement innerItem = (XmlElement) iteratorAtt2.next();
                                        if (innerItem == null || innerItem.getName() == null
                                                || "".equals(innerItem
                                                        .getName())) {
                                            continue;
                                        }

                                        String name = innerItem.getName();
                                        attList = innerItem.getAttributes();
                                        PetitionItem itemInfo = new PetitionItem();

                                        // The element name is upper-cased and passed to
                                        // ItemKind.valueOf, so files_item selects FILES_ITEM. A
                                        // name that matches no constant throws
                                        // IllegalArgumentException and ends the whole parse. A
                                        // constant not handled by the three cases below leaves the
                                        // item's type unset.
                                        ItemKind itemKind = ItemKind.valueOf(name.toUpperCase());
                                        switch (itemKind) {
                                        // テキスト
                                        case ITEM:
                                            // A text item keeps its name and value. right_align is
                                            // true only for the exact string true.
                                            if (!KunaiCommonUtil.isCollectionEmpty(attList)) {
                                                for (final Iterator iteratorItem = attList
                                                        .iterator(); iteratorItem.hasNext();) {
                                                    XmlAttribute itemAtt = (XmlAttribute) iteratorItem
                                                            .next();
                                                    if (itemAtt == null
                                                            || itemAtt.getName() == null
                                                            || ""
                                                                    .equals(itemAtt.getName())) {
                                                        continue;
                                                    }

                                                    String attName = itemAtt.getName();
                                                    if ("name".equals(attName)) {
                                                        itemInfo.setName(itemAtt.getValue());
                                                    } else if ("value"
                                                            .equals(attName)) {
                                                        itemInfo.setValue(itemAtt.getValue());
                                                    } else if ("right_align"
                                                            .equals(attName)) {
                                                        itemInfo.setRightAlign("true"
                                                                .equals(itemAtt.getValue()));
                                                    }
                                                }
                                            }

                                            // The type stored is the constant's ordinal, so
                                            // reordering ItemKind changes what earlier saved items
                                            // are read as.
                                            itemInfo.setType(ItemKind.ITEM.ordinal());
                                            break;
                                        // ファイル
                                        case FILES_ITEM:
                                            // Apart from picking up the name, each named attribute
                                            // of the files item runs the whole children scan
                                            // below, whatever that attribute is.
                                            if (!KunaiCommonUtil.isCollectionEmpty(attList)) {
                                                for (final Iterator iteratorItem = attList
                                                        .iterator(); iteratorItem.hasNext();) {
                                                    XmlAttribute itemAtt = (XmlAttribute) iteratorItem
                                                            .next();
                                                    if (itemAtt == null
                                                            || itemAtt.getName() == null
                                                            || ""
                                                                    .equals(itemAtt.getName())) {
                                                        continue;
                                                    }

                                                    String attName = itemAtt.getName();
                                                    if ("name".equals(attName)) {
                                                        itemInfo.setName(itemAtt.getValue());
                                                    } else if ("inline".equals(attName)) {
                                                        // inline属性は使用しない
                                                    }

                                                    // 添付ファイル一覧は有効な属性ごとに作り直す
                                                    List fileList = innerItem.getChildren();
                                                    // The scan sits inside the attribute loop, so each
                                                    // pass builds a new list and setChildren replaces
                                                    // the previous one, and the last pass wins. A files
                                                    // item with no named attributes gets no children at
                                                    // all.
                                                    if (!KunaiCommonUtil.isCollectionEmpty(fileList)) {
                                                        List tmpFileList = new ArrayList();

                                                        for (final Iterator iteratorFile = fileList
                                                                .iterator(); iteratorFile.hasNext();) {
                                                            XmlElement itemElm = (XmlElement) iteratorFile
                                                                    .next();

                                                            if (itemElm != null && itemElm.getName() != null
                                                                    && !"".equals(itemElm.getName())) {
                                                                // attList now points at the file element's
                                                                // attributes. The enclosing attribute loop keeps its
                                                                // own iterator over the files item's list, so its
                                                                // iteration is unaffected.
                                                                attList = itemElm.getAttributes();
                                                                if (!KunaiCommonUtil
                                                                        .isCollectionEmpty(attList)) {
                                                                    // A PetitionFile is created only for a named child
                                                                    // that has attributes. Other children are dropped
                                                                    // without a placeholder.
                                                                    PetitionFile validData =
                                                                            new PetitionFile();
                                                                    // This relies on the petition id attribute having
                                                                    // been read before the children. The MIME-type
                                                                    // field carries the petition id (see PetitionFileDao).
                                                                    validData.setMimeType(petition
                                                                            .getId());

                                                                    for (final Iterator iter =
                                                                            attList.iterator(); iter
                                                                            .hasNext();) {
                                                                        XmlAttribute val =
                                                                                (XmlAttribute) iter.next();
                                                                        if (val == null
                                                                                || val.getName() == null
                                                                                || "".equals(val.getName())) {
                                                                            continue;
                                                                        }

                                                                        // File attributes map as follows: file_id goes to
                                                                        // path, name to name, size to size and mime_type to
                                                                        // content type. Other attributes are ignored.
                                                                        if ("file_id"
                                                                                .equals(val.getName())) {
                                                                            validData.setPath(val
                                                                                    .getValue());
                                                                        } else if ("name"
                                                                                .equals(val.getName())) {
                                                                            validData.setName(val
                                                                                    .getValue());
                                                                        } else if ("size"
                                                                                .equals(val.getName())) {
                                                                            // A null or empty size becomes 0. Otherwise
                                                                            // Long.parseLong is used, so 2048 gives 2048L, while
                                                                            // 1.5 or 2KB throws NumberFormatException.
                                                                            long size = 0L;
                                                                            if (null != val.getValue()
                                                                                    && !""
                                                                                            .equals(val
                                                                                                    .getValue())) {
                                                                                size =
                                                                                        Long.parseLong(val
                                                                                                .getValue());
                                                                            }
                                                                            validData.setSize(size);
                                                                        } else if ("mime_type"
                                                                                .equals(val.getName())) {
                                                                            validData.setContentType(val
                                                                                    .getValue());
                                                                        }
                                                                    }
                                                                    tmpFileList.add(validData);
                                                                }
                                                            }
                                                        }

                                                        itemInfo.setChildren(tmpFileList);
                                                    }
                                                }
                                            }
                                            // The type is set after the attribute loop, so a files
                                            // item without attributes is still typed FILES_ITEM.
                                            itemInfo.setType(ItemKind.FILES_ITEM.ordinal());
                                            break;

                                        // 空白項目
                                        case BLANK_ITEM:
                                            // A blank item reads no attributes; it gets only its
                                            // type and, below, the petition id.
                                            itemInfo.setType(ItemKind.BLANK_ITEM.ordinal());
                                            break;
                                        }

                                        // Every item, whatever its kind, is linked to the petition
                                        // through its id.
                                        itemInfo.setPetitionId(petition.getId());
                                        tmpItemList.add(itemInfo);
                                    }
                                    // The list is stored through setFiles. A second items element
                                    // in the same petition replaces the first one's list.
                                    petition.setFiles(tmpItemList);
                                }
                            } else if ("steps".equals(innerName)) {
                                List stepList = innerElm.getChildren();
                                // An empty steps element moves straight to the next detail
                                // element, so setItems is not called and any list stored by an
                                // earlier steps element stays.
                                if (stepList == null || stepList.size() < 1) {
                                    continue;
                                }

                                List stepInfoList = new ArrayList();
                                for (final Iterator iteratorStep = stepList.iterator();
                                        iteratorStep.hasNext();) {
                                    XmlElement stepElm = (XmlElement) iteratorStep.next();
                                    if (stepElm == null) {
                                        continue;
                                    }

                                    // id
                                    // name
                                    // type
                                    // is_approval_step
                                    attList = stepElm.getAttributes();
                                    // A step without attributes is skipped together with all of
                                    // its child entries.
                                    if (attList == null || attList.size() < 1) {
                                        continue;
                                    }

                                    ApprovalStep stepInfo = new ApprovalStep();

                                    for (final Iterator iteratorAtt = attList.iterator();
                                            iteratorAtt.hasNext();) {
                                        XmlAttribute xmlAttribute = (XmlAttribute) iteratorAtt
                                                .next();
                                        if (xmlAttribute == null
                                                || xmlAttribute.getName() == null
                                                || ""
                                                        .equals(xmlAttribute.getName())) {
                                            continue;
                                        }

                                        // Step attributes map as follows: id goes to title, name
                                        // to description and type to owner. is_approval_step is
                                        // true only for the string 1. Each check is a separate if,
                                        // but since the names differ, at most one applies to an
                                        // attribute.
                                        if ("id".equals(xmlAttribute.getName())) {
                                            // id
                                            stepInfo.setTitle(xmlAttribute.getValue());
                                        }

                                        if ("name".equals(xmlAttribute
                                                .getName())) {
                                            // name
                                            stepInfo.setDescription(xmlAttribute.getValue());
                                        }
                                        if ("type".equals(xmlAttribute
                                                .getName())) {
                                            // type
                                            stepInfo.setOwner(xmlAttribute.getValue());
                                        }
                                        if ("is_approval_step"
                                                .equals(xmlAttribute.getName())) {
                                            // is_approval_step
                                            stepInfo.setRequired("1"
                                                    .equals(xmlAttribute.getValue()));
                                        }
                                    }

                                    // 承認者データ
                                    List userList = stepElm.getChildren();
                                    // Each named child of the step that has attributes becomes one
                                    // FileDownloadInfo. Its id goes to name, processor_name to
                                    // status, date (as millis) to size, comment to MIME type and
                                    // result to download path.
                                    if (!KunaiCommonUtil.isCollectionEmpty(userList)) {
                                        List downLoadInfList = new ArrayList();
                                        for (final Iterator iteratorUser = userList.iterator();
                                                iteratorUser.hasNext();) {
                                            XmlElement userElm = (XmlElement) iteratorUser.next();
                                            if (userElm == null || userElm.getName() == null
                                                    || "".equals(userElm.getName())) {
                                                continue;
                                            }

                                            attList = userElm.getAttributes();

                                            // 承認担当者
                                            if (attList == null || attList.size() < 1) {
                                                continue;
                                            }

                                            // Children without attributes are skipped before this
                                            // object is built, so they add no entry to the step.
                                            FileDownloadInfo downloadInfo = new FileDownloadInfo();

                                            for (final Iterator iteratorAtt = attList.iterator();
                                                    iteratorAtt.hasNext();) {
                                                XmlAttribute attribute = (XmlAttribute) iteratorAtt
                                                        .next();
                                                if (attribute == null
                                                        || attribute.getName() == null
                                                        || ""
                                                                .equals(attribute.getName())) {
                                                    continue;
                                                }

                                                if ("id".equals(attribute
                                                        .getName())) {
                                                    // id
                                                    downloadInfo.setName(attribute.getValue());
                                                }

                                                if ("processor_name"
                                                        .equals(attribute.getName())) {
                                                    // processor_name
                                                    downloadInfo.setStatus(attribute.getValue());
                                                }

                                                if ("date".equals(attribute
                                                        .getName())) {
                                                    // date
                                                    String dateStr = attribute.getValue();
                                                    // A null or empty date stores 0 without calling the
                                                    // parser.
                                                    long date = 0L;
                                                    if (null != dateStr && !"".equals(dateStr)) {
                                                        date =
                                                                KunaiCommonUtil.parseUtcMillis(
                                                                        dateStr,
                                                                        "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                                    }
                                                    downloadInfo.setSize(date);
                                                }

                                                if ("comment".equals(attribute
                                                        .getName())) {
                                                    // comment
                                                    downloadInfo.setMimeType(attribute.getValue());
                                                }

                                                if ("result".equals(attribute
                                                        .getName())) {
                                                    // result
                                                    downloadInfo.setDownloadPath(attribute
                                                            .getValue());
                                                }
                                            }

                                            // 処理者情報を読み取る（保持はしない）
                                            List processorList = userElm.getChildren();
                                            // Only the first child of the entry is examined, and
                                            // only when it is non-null and has attributes.
                                            if (!KunaiCommonUtil.isCollectionEmpty(processorList)) {
                                                XmlElement processorElm =
                                                        (XmlElement) processorList.get(0);
                                                if (processorElm != null) {
                                                    attList = processorElm.getAttributes();

                                                    if (!KunaiCommonUtil.isCollectionEmpty(attList)) {
                                                        UserInfo userInfo = new UserInfo();

                                                        for (final Iterator iteratorAtt2 =
                                                                attList.iterator(); iteratorAtt2
                                                                .hasNext();) {
                                                            XmlAttribute att = (XmlAttribute) iteratorAtt2
                                                                    .next();
                                                            if (att == null || att.getName() == null
                                                                    || "".equals(att.getName())) {
                                                                continue;
                                                            }

                                                            String name = att.getName();
                                                            // ユーザーID
                                                            if ("id".equals(name)) {
                                                                userInfo.setName(att.getValue());
                                                            } else if ("processor_name"
                                                                    .equals(name)) {
                                                                // ユーザー名
                                                                userInfo.setCode(att.getValue());
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // The master id is the step's title, which holds its
                                            // id attribute, and the id is the petition id. Step
                                            // attributes have to be read before these children for
                                            // the title to be set here.
                                            downloadInfo.setMasterId(stepInfo.getTitle());
                                            downloadInfo.setId(petition.getId());
                                            downLoadInfList.add(downloadInfo);
                                        }
                                        stepInfo.setSteps(downLoadInfList);
                                    }

                                    // Each step is tied to its petition by storing the petition id
                                    // as the step's code.
                                    stepInfo.setCode(petition.getId());
                                    stepInfoList.add(stepInfo);
                                }
                                // The step list is stored through setItems and replaces any list
                                // from an earlier steps element.
                                petition.setItems(stepInfoList);
                            } else if ("operation".equals(innerName)) {
                                PetitionOperation operationInfo = null;
                                List operationChildList = innerElm.getChildren();
                                // Only the first child of operation is read, and get(0) needs at
                                // least one child to be present; an operation element with no
                                // children throws here.
                                innerElm = (XmlElement) operationChildList.get(0);
                                String name = innerElm.getName();
                                if (!h.e(name)) {
                                    operationInfo = new PetitionOperation();
                                    // The child's name is upper-cased and passed to
                                    // OperationType.valueOf, and the ordinal is stored as the
                                    // operation type. A name that resolves to the first declared
                                    // constant stores 0.
                                    OperationType type = OperationType.valueOf(name.toUpperCase());
                                    // 先頭の操作種別の場合のみステップIDを取得する
                                    if (type.ordinal() == 0) {
                                        List stepChildList = innerElm.getChildren();
                                        if (!KunaiCommonUtil.isCollectionEmpty(stepChildList)) {
                                            List proxyList = new ArrayList();
                                            // Children named step add one OptionItem for each
                                            // step_id attribute, pairing the petition id with that
                                            // step id. Children with other names add nothing.
                                            for (final Iterator iteratorOpt =
                                                    stepChildList.iterator(); iteratorOpt
                                                    .hasNext();) {
                                                XmlElement element =
                                                        (XmlElement) iteratorOpt.next();
                                                String eleName = element.getName();
                                                if ("applicant"
                                                        .equals(eleName)) {
                                                    // 申請者の要素は対象外
                                                } else if ("step"
                                                        .equals(eleName)) {
                                                    List valList = element.getAttributes();
                                                    if (!KunaiCommonUtil.isCollectionEmpty(valList)) {
                                                        for (final Iterator iteratorAtt = valList
                                                                .iterator(); iteratorAtt.hasNext();) {
                                                            XmlAttribute xmlAttribute =
                                                                    (XmlAttribute) iteratorAtt
                                                                            .next();
                                                            if ("step_id"
                                                                    .equals(xmlAttribute.getName())) {
                                                                proxyList
                                                                        .add(new OptionItem(
                                                                                petition.getId(),
                                                                                xmlAttribute
                                                                                        .getValue()));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The list is stored even when empty, which happens
                                            // when no step child carries step_id. An operation
                                            // with another type never calls setFolderTypes.
                                            petition.setFolderTypes(proxyList);
                                        }
                                    }
                                    operationInfo.setOperationType(type.ordinal());
                                    operationInfo.setPetitionId(petition.getId());
                                }
                                // The entry is appended whether or not the check above passed.
                                // When it did not, the value added is null.
                                operationList.add(operationInfo);
                            } else if ("folder_type".equals(innerName)) {
                                PetitionFolder petitionFolderInfo = null;
                                // folder_type is read from element text, not attributes. The
                                // upper-cased text selects a ProcessStatus whose ordinal becomes
                                // the folder type. Null or empty text appends a null entry to the
                                // comment list.
                                if (innerElm.getText() != null && !"".equals(innerElm.getText())) {
                                    petitionFolderInfo = new PetitionFolder();
                                    petitionFolderInfo.setPetitionId(petition.getId());

                                    ProcessStatus processType =
                                            ProcessStatus.valueOf(innerElm.getText().toUpperCase());
                                    petitionFolderInfo.setFolderType(processType.ordinal());
                                }
                                commentList.add(petitionFolderInfo);
                            }
                        }
                    }

                    petition.setOperations(operationList);
                    petition.setComments(commentList);
                }
                // Every non-null child becomes a petition in the result, even one with no
                // attributes and no details.
                petitionList.add(petition);
            }
        }
        return petitionList;
    }

    /**
     * 申請のバージョン情報を解析する
     */
    public List parseApplicationVersions(final XmlElement parentElm) {
        if (parentElm == null) {
            return null;
        }

        // As in parseApplications, a response with no children gives null rather than an empty
        // list.
        List resultList = null;
        List childList = parentElm.getChildren();
        if (!KunaiCommonUtil.isCollectionEmpty(childList)) {
            resultList = new ArrayList();
            for (final Iterator iterator = childList.iterator(); iterator.hasNext();) {
                XmlElement elm = (XmlElement) iterator.next();
                if (elm != null) {
                    List attList = elm.getAttributes();
                    // Each non-null child yields one TaggedItem, even when none of its attributes
                    // are recognised.
                    TaggedItem versionInfo = new TaggedItem();
                    for (final Iterator iteratorInner = attList.iterator(); iteratorInner.hasNext();) {
                        XmlAttribute att = (XmlAttribute) iteratorInner.next();

                        String attName = att.getName();
                        String awttValue = att.getValue();

                        // 申請ID
                        if ("id".equals(attName)) {
                            versionInfo.setEntryId(awttValue);
                        } else if ("version".equals(attName)) {
                            // バージョン
                            versionInfo.setEntryKey(awttValue);
                        } else if ("operation".equals(attName)) {
                            // オペレーション
                            EditAction type = EditAction.valueOf(awttValue.toUpperCase());
                            // The operation value is upper-cased and passed to EditAction.valueOf,
                            // and the constant's ordinal is kept as the count. An unknown value
                            // throws IllegalArgumentException.
                            versionInfo.setCount(type.ordinal());
                        }
                    }
                    resultList.add(versionInfo);
                }
            }
        }
        return resultList;
    }
}
