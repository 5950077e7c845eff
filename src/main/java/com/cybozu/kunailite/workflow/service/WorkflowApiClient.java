/*
 * Sends Workflow requests and turns the replies into lists. Each public method builds a request
 * element named after its action, with a single parameters child. That child holds either a period
 * plus application_item version entries or a list of application_id entries. The same action name
 * is passed to setAction before executeRequest sends the request, and the reply then goes through
 * ScheduleUtil.checkResponse. Version and application replies go to WorkflowResponseParser, while
 * profile and proxy replies are read here. A null checked reply makes every public method return
 * null.
 */
package com.cybozu.kunailite.workflow.service;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.MessageProfile;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;
import com.cybozu.kunailite.workflow.parser.WorkflowResponseParser;
import com.cybozu.kunailite.workflow.model.PetitionSummary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <PRE>
 * Workflow用のAPIクライアント
 * </PRE>
 */
public class WorkflowApiClient extends WorkflowService {

    public WorkflowApiClient(Context context) {
        super(context);
    }

    /**
     * 受信した申請のバージョン一覧を取得する
     */
    public List getReceivedApplicationVersions(final String start, final String end,
            final List versionInfo) {
        // The three version queries differ only in their action name. A reply with no children
        // also ends as null, through the parser.
        XmlElement parentElm = executeApplicationQuery(start, end, versionInfo,
                "WorkflowGetReceivedApplicationVersions");
        if (parentElm == null) {
            return null;
        } else {
            return new WorkflowResponseParser().parseApplicationVersions(parentElm);
        }
    }

    /**
     * 送信した申請のバージョン一覧を取得する
     */
    public List getSentApplicationVersions(final String start, final String end,
            final List versionInfo) {
        XmlElement parentElm = executeApplicationQuery(start, end, versionInfo,
                "WorkflowGetSentApplicationVersions");
        if (parentElm == null) {
            return null;
        } else {
            return new WorkflowResponseParser().parseApplicationVersions(parentElm);
        }
    }

    /**
     * 未処理の申請のバージョン一覧を取得する
     */
    public List getUnprocessedApplicationVersions(final String start, final String end,
            final List versionInfo) {
        XmlElement parentElm = executeApplicationQuery(start, end, versionInfo,
                "WorkflowGetUnprocessedApplicationVersions");
        if (parentElm == null) {
            return null;
        } else {
            return new WorkflowResponseParser().parseApplicationVersions(parentElm);
        }
    }

    /**
     * 申請IDを基に送信した申請を取得する
     */
    public List getSentApplicationsById(final List applicationIdList) {
        // parseApplications returns null for a null element, so no check is needed before calling
        // it.
        XmlElement parentElm = executeIdQuery(applicationIdList,
                "WorkflowGetSentApplicationsById");
        return new WorkflowResponseParser().parseApplications(parentElm);
    }

    /**
     * 申請IDを基に未処理の申請を取得する
     */
    public List getUnprocessedApplicationsById(final List applicationIdList) {
        XmlElement parentElm = executeIdQuery(applicationIdList,
                "WorkflowGetUnprocessedApplicationsById");
        return new WorkflowResponseParser().parseApplications(parentElm);
    }

    /**
     * 期間とバージョン情報を指定したリクエストを実行する
     */
    private XmlElement executeApplicationQuery(final String start, final String end,
            final List versionInfo, final String action) {
        // start and end become attributes of parameters, and each non-null TaggedItem becomes an
        // application_item child in list order.
        XmlElement parentElm = new XmlElement("parameters");

        if (!h.e(start)) {
            parentElm.addAttribute("start", start);
        }

        if (!h.e(end)) {
            parentElm.addAttribute("end", end);
        }

        if (!KunaiCommonUtil.isCollectionEmpty(versionInfo)) {
            for (final Iterator iterator = versionInfo.iterator(); iterator.hasNext();) {
                final TaggedItem info = (TaggedItem) iterator.next();
                if (info == null) {
                    continue;
                }
                XmlElement versionInfoElm = new XmlElement("application_item");

                // id
                String id = info.getName();
                // The id is read from the item's name and the version from its description. Each
                // attribute is added only when its check passes, so an element can go out with
                // neither.
                if (!h.e(id)) {
                    versionInfoElm.addAttribute("id", id);
                }

                // バージョン
                String version = info.getDescription();
                if (!h.e(version)) {
                    versionInfoElm.addAttribute("version", version);
                }
                parentElm.addChild(versionInfoElm);
            }
        }
        // The request element takes the action's name, for example
        // WorkflowGetSentApplicationVersions, and wraps the parameters element.
        XmlElement req = new XmlElement(action);
        req.addChild(parentElm);

        setAction(action);

        return ScheduleUtil.checkResponse(executeRequest(req, 0));
    }

    /**
     * プロフィールを取得する
     */
    public List getProfiles() {
        // Passing null for the id list sends an empty parameters element.
        XmlElement parentElm = executeIdQuery(null, "WorkflowGetProfiles");

        if (parentElm == null) {
            return null;
        }

        List profileList = null;
        // Profiles are the attributes of the reply element itself. Each attribute's name and value
        // become one MessageProfile key and value, in order. A reply without attributes gives
        // null.
        List profileAttList = parentElm.getAttributes();
        if (!KunaiCommonUtil.isCollectionEmpty(profileAttList)) {
            profileList = new ArrayList();
            for (final Iterator iterator = profileAttList.iterator(); iterator.hasNext();) {
                XmlAttribute xmlAttribute = (XmlAttribute) iterator.next();
                MessageProfile messageProfile = new MessageProfile();
                messageProfile.setKey(xmlAttribute.getName());

                messageProfile.setValue(xmlAttribute.getValue());
                profileList.add(messageProfile);
            }
        }

        return profileList;
    }

    /**
     * 申請IDを基に受信した申請を取得する
     */
    public List getReceivedApplicationsById(final List applicationIdList) {
        XmlElement parentElm = executeIdQuery(applicationIdList,
                "WorkflowGetReceivedApplicationsById");
        return new WorkflowResponseParser().parseApplications(parentElm);
    }

    /**
     * 代理設定の情報を取得する
     */
    public List getProxies() {
        XmlElement parentElm = executeIdQuery(null, "WorkflowGetProxies");
        if (parentElm == null) {
            return null;
        }

        // The proxy entries lie three levels down: the reply's first child, then its first child,
        // then that element's children. Any level that is missing, empty or unnamed returns null.
        List childList = parentElm.getChildren();
        if (childList == null || childList.size() < 1) {
            return null;
        }

        XmlElement ownerElm = (XmlElement) childList.get(0);
        if (ownerElm == null || ownerElm.getName() == null
                || "".equals(ownerElm.getName())) {
            return null;
        }

        childList = ownerElm.getChildren();
        if (childList == null || childList.size() < 1) {
            return null;
        }

        XmlElement paramElm = (XmlElement) childList.get(0);
        if (paramElm == null || paramElm.getName() == null
                || "".equals(paramElm.getName())) {
            return null;
        }

        childList = paramElm.getChildren();
        if (childList == null || childList.size() < 1) {
            return null;
        }

        PetitionSummary summary = null;
        List proxyList = new ArrayList();
        XmlElement proxyElm = null;
        for (final Iterator iterator = childList.iterator(); iterator.hasNext();) {
            proxyElm = (XmlElement) iterator.next();
            if (proxyElm == null) {
                continue;
            }

            // proxy_approver elements get index 1 and proxy_applicant elements get index 2, each
            // titled with the value of its first attribute. Other names are skipped, so a reply
            // holding neither gives an empty list, not null.
            if ("proxy_approver".equals(proxyElm.getName())) {
                summary = new PetitionSummary();
                // get(0) needs each proxy element to carry at least one attribute; one without
                // attributes throws.
                summary.setTitle(((XmlAttribute) proxyElm.getAttributes().get(0)).getValue());
                summary.setIndex(1);
                proxyList.add(summary);
            } else if ("proxy_applicant".equals(proxyElm.getName())) {
                summary = new PetitionSummary();
                summary.setTitle(((XmlAttribute) proxyElm.getAttributes().get(0)).getValue());
                summary.setIndex(2);
                proxyList.add(summary);
            }
        }

        return proxyList;
    }

    /**
     * 申請IDを指定したリクエストを実行する
     */
    private XmlElement executeIdQuery(final List applicationIdList, final String action) {
        // Each id becomes the text of its own application_id child. For example, ids 12 and 15
        // give two children in that order. A null or empty list sends an empty parameters element.
        XmlElement parentElm = new XmlElement("parameters");
        if (!KunaiCommonUtil.isCollectionEmpty(applicationIdList)) {
            for (final Iterator iterator = applicationIdList.iterator(); iterator.hasNext();) {
                final String id = (String) iterator.next();
                XmlElement applicationIdElm = new XmlElement("application_id");
                applicationIdElm.setText(id);

                parentElm.addChild(applicationIdElm);
            }
        }
        XmlElement req = new XmlElement(action);
        req.addChild(parentElm);

        setAction(action);

        // Both request builders end the same way: the action is set, the request is sent and the
        // reply is checked.
        return ScheduleUtil.checkResponse(executeRequest(req, 0));
    }

}
