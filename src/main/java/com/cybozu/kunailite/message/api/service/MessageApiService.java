/*
 * Sends message SOAP requests. Each public method builds a parameters element, wraps it in a
 * request element named after the action, sets the same action name on the service, runs the
 * request and turns the reply into beans with a fresh MessageResponseParser. Creating, modifying
 * and saving draft threads share sendThreadRequest, which builds parameters with toMessageParams
 * and runs through executeWithMemoryCheck. Removals share removeItems, which returns nothing, and
 * the remaining calls go through executeRequest with 0 as its second argument.
 */
package com.cybozu.kunailite.message.api.service;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.message.request.MessageParamsBuilder;
import com.cybozu.kunailite.message.request.MessageResponseParser;
import com.cybozu.kunailite.message.bean.MessageGroup;

import java.util.List;

/**
 * @brief メッセージ Web API モジュール
 *
 */
public class MessageApiService extends MessageApiBase {

    /**
     * コンストラクタ
     *
     * @param context アプリケーションコンテキスト
     */
    public MessageApiService(Context context) {
        super(context);
    }

    /**
     * @brief スレッドのバージョンを取得
     * @param group 取得対象のグループ
     */
    public List getThreadVersions(MessageGroup group) {
        // The same element name both builds the search parameters and is what parseVersions
        // matches in the reply, so the two uses must stay equal.
        String elementName = "thread_item";

        XmlElement params = new MessageParamsBuilder().toSearchParams(group,
                elementName, AppType.MESSAGE);
        XmlElement soapRequest = new XmlElement(
                "MessageGetThreadVersions");
        soapRequest.addChild(params);
        // The action string matches the request element's name here and in every other request
        // method of this class.
        setAction("MessageGetThreadVersions");
        XmlElement responseXml = h.b(executeRequest(
                soapRequest, 0));

        MessageResponseParser parser = new MessageResponseParser();
        return parser.parseVersions(responseXml, elementName);
    }

    /**
     * スレッドを新規作成します.
     */
    public List createThreads(List list) {
        return sendThreadRequest(list, "MessageCreateThreads",
                "create_thread");
    }

    /**
     * スレッドを byID で取得します.
     */
    public List getThreadsById(List idList ) {
        // Each id becomes a parameter under the thread_id tag, and the reply is read with
        // parseThreads, the same parser used for created and modified threads.
        XmlElement params = new MessageParamsBuilder().toParameters(idList,
                "thread_id");
        XmlElement soapRequest = new XmlElement("MessageGetThreadsById");
        soapRequest.addChild(params);

        setAction("MessageGetThreadsById");
        XmlElement element = h.b(executeRequest(
                soapRequest, 0));

        MessageResponseParser parser = new MessageResponseParser();
        return parser.parseThreads(element);
    }

    /**
     * スレッドを改訂します
     */
    public List modifyThreads( List list ) {
        return sendThreadRequest(list, "MessageModifyThreads",
                "modify_thread");
    }

    /**
     * フォローを削除します.
     * @param idList 削除するフォローのID
     */
    public void removeFollows( List idList ) {
        removeItems(idList, "MessageRemoveFollows",
                "follow_id");
    }

    /**
     * スレッドを削除します.
     * @param idList 削除するスレッドのID
     */
    public void removeThreads( List idList ) {
        removeItems(idList, "MessageRemoveThreads",
                "thread_id");
    }

    /**
     * 下書きスレッドを保存します.
     * @param list スレッドのリスト
     * @return 保存されたスレッドのリスト
     */
    public List saveDraftThreads(List list) {
        return sendThreadRequest(list,
                "MessageSaveDraftThreads",
                "save_draft_thread");
    }

    /**
     * フォローを取得します.
     * @param threadId フォロー対象のスレッドID
     * @param offset 取得する先頭のoffset
     * @param limit 取得する件数
     * @return フォローのリスト
     */
    public List getFollows( String threadId, int offset, int limit ) {
        XmlElement params = new XmlElement("parameters");
        if (!h.e(threadId)) {
            params.addAttribute("thread_id", threadId);
        }
        // Offset and limit are sent as decimal strings, so offset 20 and limit 10 give offset="20"
        // and limit="10" on the element.
        params.addAttribute("offset", String.valueOf(offset));
        params.addAttribute("limit", String.valueOf(limit));
        XmlElement soapRequest = new XmlElement(
                "MessageGetFollows");
        soapRequest.addChild(params);

        setAction("MessageGetFollows");
        XmlElement responseXml = h.b(executeRequest(
                soapRequest, 0));

        MessageResponseParser parser = new MessageResponseParser();
        // The thread id goes to the parser, which stores it as the message id of each follow that
        // has attributes and as name2 of each follow file.
        return parser.parseFollows(responseXml, threadId);
    }

    /**
     * スレッドやフォローの削除処理用の共通処理です。<br>
     * 引数に渡したアクション名とタグ名で削除に必要なパラメータを作成し、<br>
     * SOAPリクエストを実行します。
     *
     * @param idList
     *              削除対象のスレッド、またはフォローのID
     *
     * @param actionName
     *              リクエストのアクション名
     *
     * @param tagName
     *              削除対象のパラメータのタグ
     */
    private void removeItems( List idList, String actionName, String tagName ) {
        XmlElement paramsElement = new MessageParamsBuilder()
                .toParameters(idList, tagName);
        XmlElement soapRequest = new XmlElement(actionName);
        soapRequest.addChild(paramsElement);

        setAction(actionName);
        // Nothing is parsed from the reply, and the method returns no result.
        h.a( executeRequest( soapRequest, 0 ));
    }

    /**
     * スレッドの処理用の共通処理です。<br>
     * 引数に渡したアクション名とタグ名でリクエストのパラメータを作成し、 <br>
     * SOAPリクエストを実行します。
     */
    private List sendThreadRequest(
            List list, String actionName, String tagName) {
        XmlElement params = new MessageParamsBuilder()
                .toMessageParams(list, tagName);
        XmlElement soapRequest = new XmlElement(actionName);
        soapRequest.addChild(params);

        setAction(actionName);
        // Thread writes use executeWithMemoryCheck instead of executeRequest, and the reply of all
        // three actions is read with parseThreads.
        XmlElement responseXml = h.b(executeWithMemoryCheck(soapRequest));

        MessageResponseParser parser = new MessageResponseParser();
        return parser.parseThreads(responseXml);
    }
}
