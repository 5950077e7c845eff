/*
 * Builds XML requests for schedule operations, sends them through the inherited setAction and
 * executeRequest, and turns the replies into lists of beans or a follow id. Each public method
 * builds an element named after its action with a parameters child, sets the action, then
 * executes, and setAction comes before executeRequest on every path. Event writes share
 * fillEventFields and buildMembers, plus buildWhen or buildRepeatInfo and, when modifying,
 * buildCustomer. Event replies go through RecurrenceExpander in parseEvents or getEventsById, and
 * both apply the version "0" rule to the expanded beans.
 */
package com.cybozu.kunailite.schedule.service;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.bean.ItemGroup;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.request.MessageResponseParser;
import com.cybozu.kunailite.schedule.bean.EventsMemberBean;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.GroupBean;
import com.cybozu.kunailite.schedule.bean.ScheduleLink;
import com.cybozu.kunailite.schedule.bean.ScheduleEvent;
import com.cybozu.kunailite.schedule.alarm.RecurrenceExpander;
import com.cybozu.kunailite.schedule.bean.ScheduleDetailBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.parser.ScheduleParser;
import helper.ApiParameterWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ScheduleEventService extends ScheduleServiceBase {

  public ScheduleEventService(Context context) {
    super(context);
  }

  /**
   * スケジュールサービスにイベントバージョン一覧取得を送信し、解析結果のリストを返します。
   * 
   * @param gb 期間と対象イベントの情報
   * @return 解析結果のリスト
   */
  public List getEventVersions(GroupBean gb) {

    // start is always written, while end is written only when h.e(end) is false.
    String start = gb.getStart();
    String end = gb.getEnd();
    String action = "ScheduleGetEventVersions";

    XmlElement requestEl = new XmlElement("ScheduleGetEventVersions");
    XmlElement paramEl = new XmlElement("parameters");
    paramEl.addAttribute("start", start);
    if (!h.e(end)) {
      paramEl.addAttribute("end", end);
    }

    // Each GroupBean in the event items becomes one event_item child carrying that bean's id and
    // version; with no event items the parameters element carries only the period attributes.
    if (!KunaiCommonUtil.isCollectionEmpty(gb.getEventItems())) {
      List elist = gb.getEventItems();

      // build request
      List children = new ArrayList(0);
      XmlElement eventEl;
      for (Iterator iter = elist.iterator(); iter.hasNext();) {
        GroupBean bean = (GroupBean) iter.next();
        eventEl = ApiParameterWriter.createElement("event_item", "xmlns", "");
        eventEl.addAttribute("id", bean.getId());
        eventEl.addAttribute("version", bean.getVersion());
        children.add(eventEl);
      }

      paramEl.setChildren(children);
    }

    requestEl.addChild(paramEl);
    // The action is set just before executeRequest, and the reply goes straight to
    // ScheduleParser.parseEventItemList without passing through h.b as most other methods here do.
    setAction(action);
    XmlElement reply = executeRequest(requestEl, 0);
    ScheduleParser parser = new ScheduleParser();
    return parser.parseEventItemList(reply);
  }

  /**
   * Sends one operation for the given repeat event. For type "all" only event_id and type are set;
   * otherwise the date is added and the event id is also written as element text. The reply is
   * parsed as events through parseEvents.
   */
  public List leaveRepeatEvent(String eventId, String type, String date) {

    String action = "ScheduleLeaveEventsFromRepeatEvent";
    XmlElement requestEl = new XmlElement(action);
    XmlElement paramEl = new XmlElement("parameters");

    XmlElement opeEl = new XmlElement("operation");
    opeEl.addAttribute("xmlns", "");
    opeEl.addAttribute("event_id", eventId);
    opeEl.addAttribute("type", type);

    if (!"all".equals(type)) {
      opeEl.addAttribute("date", date);
      opeEl.setText(eventId);
    }

    paramEl.addChild(opeEl);
    requestEl.addChild(paramEl);

    setAction(action);
    XmlElement result = executeRequest(requestEl, 0);
    return parseEvents(h.b(result));
  }

  /**
   * Requests facilities by id, one facility_id element per string in fidlist; an empty list sends
   * a bare parameters element, and ScheduleParser.parseFacilityList reads the reply.
   */
  public List getFacilities(List fidlist) {

    String action = "ScheduleGetFacilitiesById";
    XmlElement requestEl = new XmlElement(action);
    XmlElement paramEl = new XmlElement("parameters");
    if (!KunaiCommonUtil.isCollectionEmpty(fidlist)) {
      paramEl.setChildren(buildEventIds(fidlist, "facility_id"));
    }

    requestEl.addChild(paramEl);

    setAction(action);

    XmlElement returnEl = executeRequest(requestEl, 0);

    ScheduleParser parser = new ScheduleParser();
    return parser.parseFacilityList(returnEl);
  }

  /**
   * ScheduleGetFacilityGroupsById
   */
  public List getFacilityGroups(List fidlist) {

    // Same request shape as getFacilities but with facility_group_id elements; the reply is walked
    // by hand below instead of through ScheduleParser.
    String action = "ScheduleGetFacilityGroupsById";
    XmlElement requestEl = new XmlElement(action);
    XmlElement paramEl = new XmlElement("parameters");
    if (!KunaiCommonUtil.isCollectionEmpty(fidlist)) {
      paramEl.setChildren(buildEventIds(fidlist, "facility_group_id"));
    }

    requestEl.addChild(paramEl);

    setAction(action);

    XmlElement returnEl = executeRequest(requestEl, 0);

    // <returns>
    // <facility_group id="4" name="G1" version="1.0" order="0">
    // <facility_group id="2"/>
    // <facility_group id="3"/>
    // <facility id="1"/>
    // </facility_group>
    // </returns>
    h.a(returnEl);
    // Descends from returnEl through first children until it reaches an element named "returns" in
    // any letter case (finish true) or an element with no children (finish false). For example, a
    // chain A > B > returns stops at the third level, while A > B with a childless B leaves finish
    // false and the method returns an empty list.
    List itemList = new ArrayList(0);
    boolean finish = false;
    XmlElement contentEl = returnEl;
    while (!finish) {
      if (contentEl.getName().toLowerCase().equals("returns")) {
        finish = true;
        break;
      }

      if (KunaiCommonUtil.isCollectionEmpty(contentEl.getChildren())) break;

      XmlElement ele = (XmlElement) contentEl.getChildren().get(0);
      contentEl = ele;
    }

    if (finish) {
      // Each child of returns becomes one ItemGroup: id, name and order are copied, the version
      // attribute is stored as the label, and any other attribute is ignored.
      List children = contentEl.getChildren();

      for (Iterator iter = children.iterator(); iter.hasNext();) {
        ItemGroup item = new ItemGroup();
        XmlElement gelm = (XmlElement) iter.next();
        List attrs = gelm.getAttributes();
        for (Iterator iterator = attrs.iterator(); iterator.hasNext();) {
          XmlAttribute attr = (XmlAttribute) iterator.next();
          if (attr.getName().equals("id"))
            item.setId(attr.getValue());
          else if (attr.getName().equals("name"))
            item.setName(attr.getValue());
          else if (attr.getName().equals("version"))
            item.setLabel(attr.getValue());
          else if (attr.getName().equals("order")) {
            item.setOrder(attr.getValue());
          }
        }

        // Nested facility_group children go to the attachments list and facility children to the
        // images list, each as a NameValue of parent id and child id. With the sample reply above,
        // group 4 gets attachments (4, 2) and (4, 3) and images (4, 1). setAttachments and
        // setImages are not called for a group without children.
        if (!KunaiCommonUtil.isCollectionEmpty(gelm.getChildren())) {
          List friendList = new ArrayList(0);
          List memberList = new ArrayList(0);
          List ele = gelm.getChildren();

          for (Iterator iterator = ele.iterator(); iterator.hasNext();) {
            XmlElement element = (XmlElement) iterator.next();
            if (element.getName().equals("facility_group")) {

              NameValue fgroup = new NameValue();

              List attrs2 = element.getAttributes();
              for (Iterator iterator2 = attrs2.iterator(); iterator2.hasNext();) {
                XmlAttribute attr = (XmlAttribute) iterator2.next();
                if (attr.getName().equals("id")) {
                  // The attribute loop above has already filled in the parent's id, so it is
                  // available here as the pair's name.
                  fgroup.setName(item.getId());
                  fgroup.setValue(attr.getValue());
                }
              }

              // The NameValue is added even when the child has no id attribute, and in that case
              // neither of its fields is set.
              friendList.add(fgroup);
            } else if (element.getName().equals("facility")) {
              NameValue dep = new NameValue();

              List attrs2 = element.getAttributes();
              for (Iterator iterator2 = attrs2.iterator(); iterator2.hasNext();) {
                XmlAttribute attr = (XmlAttribute) iterator2.next();
                if (attr.getName().equals("id")) {
                  dep.setName(item.getId());
                  dep.setValue(attr.getValue());
                }
              }

              memberList.add(dep);
            }
          }

          item.setAttachments(friendList);
          item.setImages(memberList);
        }

        itemList.add(item);
      }
    }

    return itemList;
  }

  /**
   * ScheduleGetFacilityProfilesById
   */
  public List getFacilityProfiles(List fidlist) {

    // Same request as getFacilities, but the reply passes through h.b before
    // ScheduleParser.parseFacilityProfileList reads it.
    String action = "ScheduleGetFacilityProfilesById";
    XmlElement requestEl = new XmlElement(action);
    XmlElement paramEl = new XmlElement("parameters");
    if (!KunaiCommonUtil.isCollectionEmpty(fidlist)) {
      paramEl.setChildren(buildEventIds(fidlist, "facility_id"));
    }

    requestEl.addChild(paramEl);

    setAction(action);

    XmlElement returnEl = executeRequest(requestEl, 0);

    returnEl = h.b(returnEl);
    ScheduleParser parser = new ScheduleParser();
    return parser.parseFacilityProfileList(returnEl);
  }

  /**
   * Each TaggedItem supplies a facility_profile_item whose id is its name and whose version is h.a
   * applied to its description. MessageResponseParser.parseVersions then reads reply items with
   * that same tag name.
   */
  public List getFacilityProfileVersions(List versionList) {

    String action = "ScheduleGetFacilityProfileVersions";
    XmlElement requestEl = new XmlElement(action);
    XmlElement paramEl = new XmlElement("parameters");
    if (!KunaiCommonUtil.isCollectionEmpty(versionList)) {
      for (Iterator iter = versionList.iterator(); iter.hasNext();) {
        TaggedItem elm = (TaggedItem) iter.next();

        XmlElement version = new XmlElement("facility_profile_item");
        version.addAttribute("id", elm.getName());
        version.addAttribute("version", h.a((Object) elm.getDescription()));

        paramEl.addChild(version);
      }
    }

    requestEl.addChild(paramEl);

    setAction(action);
    XmlElement resultEl = executeRequest(requestEl, 0);
    resultEl = h.b(resultEl);
    MessageResponseParser parser = new MessageResponseParser();
    return parser.parseVersions(resultEl, "facility_profile_item");
  }

  /**
   * Removes one follow by sending a single follow_id element through sendRequest; the reply only
   * goes to h.a and nothing is returned.
   */
  public void removeFollows(String followId) {

    String action = "ScheduleRemoveFollows";
    XmlElement eventEl = new XmlElement("follow_id");
    eventEl.setText(followId);
    h.a(sendRequest(action, eventEl));
  }

  /**
   * Chooses the time element from the owner's event type and all-day flag. A "normal" event that
   * is not all-day gets datetime, while a "banner" event or any all-day event gets date with
   * start_date and end_date as given. The normal check comes first, so an all-day normal event
   * falls through to date.
   */
  private XmlElement buildWhen(ScheduleInfoBean bean) {

    XmlElement when = new XmlElement("when");

    String start_date = h.b((Object) bean.getStartDate());
    String end_date = h.b((Object) bean.getEndDate());
    String start_time = h.b((Object) bean.getStartTime());
    String end_time = h.b((Object) bean.getEndTime());
    ScheduleOwnerBean owner = bean.getOwner();

    Boolean start = Boolean.valueOf(owner.getAllDay());

    XmlElement datetimeel = null;
    if ("normal".equals(owner.getEventType()) && !start.booleanValue()) {
      datetimeel = new XmlElement("datetime");
      // A date without a time is sent as the bare date; with a time it becomes date + "T" + time +
      // "Z", so a start time of 09:00:00 gives a value ending in "T09:00:00Z".
      if (!start_date.equals("")) {
        if (start_time.equals("")) {
          datetimeel.addAttribute("start", start_date);
        } else {
          datetimeel.addAttribute("start", start_date + "T" + start_time + "Z");
        }
      }
      // end is left out when end_date is empty or the owner's start-only flag is true, so a
      // start-only event carries just a start.
      if (!end_date.equals("") && !Boolean.valueOf(owner.getStartOnly()).booleanValue()) {
        if (end_time.equals("")) {
          datetimeel.addAttribute("end", end_date);
        } else {
          datetimeel.addAttribute("end", end_date + "T" + end_time + "Z");
        }
      }
    } else if ("banner".equals(owner.getEventType()) || start.booleanValue()) {
      datetimeel = new XmlElement("date");
      datetimeel.addAttribute("start", start_date);
      datetimeel.addAttribute("end", end_date);
    }

    when.addChild(datetimeel);
    return when;
  }

  /**
   * Maps the detail to customer attributes (company name to name, zip code to zipcode, physical
   * address to address, company telephone number to phone, plus map and the route fields) and
   * skips each one for which h.e is true. getDetail() is dereferenced directly; its only caller,
   * modifyEvents, calls this only when the detail is non-null.
   */
  private XmlElement buildCustomer(ScheduleInfoBean bean) {
    XmlElement customer = new XmlElement("customer");
    ScheduleDetailBean detail = bean.getDetail();
    if (!h.e(detail.getCompanyName())) {
      customer.addAttribute("name", detail.getCompanyName());
    }
    if (!h.e(detail.getZipCode())) {
      customer.addAttribute("zipcode", detail.getZipCode());
    }
    if (!h.e(detail.getPhysicalAddress())) {
      customer.addAttribute("address", detail.getPhysicalAddress());
    }
    if (!h.e(detail.getMap())) {
      customer.addAttribute("map", detail.getMap());
    }
    if (!h.e(detail.getRoute())) {
      customer.addAttribute("route", detail.getRoute());
    }
    if (!h.e(detail.getRouteTime())) {
      customer.addAttribute("route_time", detail.getRouteTime());
    }
    if (!h.e(detail.getRouteFare())) {
      customer.addAttribute("route_fare", detail.getRouteFare());
    }
    if (!h.e(detail.getCompanyTelephoneNumber())) {
      customer.addAttribute("phone", detail.getCompanyTelephoneNumber());
    }
    return customer;
  }

  /**
   * Builds the repeat_info element from the bean's repeat info. Returns null when the bean has no
   * repeat info.
   */
  private XmlElement buildRepeatInfo(ScheduleInfoBean bean) {

    // type is always written, while each date and time below is added only when non-null and
    // non-empty.
    ScheduleEvent repeat_info = bean.getEvent();

    if (repeat_info == null) return null;

    XmlElement repeatInfoEl = new XmlElement("repeat_info");
    XmlElement tmp = new XmlElement("condition");
    repeatInfoEl.addChild(tmp);

    // add type
    tmp.addAttribute("type", repeat_info.getType());

    // add start_date
    if (repeat_info.getStartDate() != null && !"".equals(repeat_info.getStartDate())) {
      tmp.addAttribute("start_date", repeat_info.getStartDate());
    }

    // add end_date
    if (repeat_info.getEndDate() != null && !"".equals(repeat_info.getEndDate())) {
      tmp.addAttribute("end_date", repeat_info.getEndDate());
    }

    // add start_time
    if (repeat_info.getStartTime() != null && !"".equals(repeat_info.getStartTime())) {
      tmp.addAttribute("start_time", repeat_info.getStartTime());
    }

    // add end_time
    if (repeat_info.getEndTime() != null && !"".equals(repeat_info.getEndTime())) {
      tmp.addAttribute("end_time", repeat_info.getEndTime());
    }

    // add day
    String day = (repeat_info.getDay() == null ? "" : repeat_info.getDay());
    tmp.addAttribute("day", day);

    // add week
    String week = (repeat_info.getWeek() != null ? repeat_info.getWeek() : "");
    tmp.addAttribute("week", week);

    return repeatInfoEl;
  }

  /**
   * Returns null for a null reply. Otherwise it returns a LinkedList, which is empty when the
   * reply has no children and is otherwise filled by RecurrenceExpander with a start taken from
   * the syncSchedulePeriod setting and no end.
   */
  private List parseEvents(XmlElement reply) {
    if (reply != null) {

      // syncSchedulePeriod must be present in SettingsCache as a numeric string, since
      // Integer.parseInt throws NumberFormatException on null or non-numeric text;
      // KunaiCommonUtil.formatDaysFromToday turns that day count into the expansion start.
      String syncPeriod =
          KunaiCommonUtil.formatDaysFromToday(Integer.parseInt((String) SettingsCache.settings.get("syncSchedulePeriod")));

      h.a(reply);
      List list = new LinkedList();
      if (!KunaiCommonUtil.isCollectionEmpty(reply.getChildren())) {
        RecurrenceExpander expander = new RecurrenceExpander();
        expander.expand(reply, (List) list, syncPeriod, null);
        if (!KunaiCommonUtil.isCollectionEmpty((List) list)) {
          for (Iterator iterator = ((List) list).iterator(); iterator.hasNext();) {
            ScheduleInfoBean cal = (ScheduleInfoBean) iterator.next();
            // An event of type "2" whose repeat info has an empty end date gets version "0".
            // getEventsById applies the same rule.
            if (cal.getEvent() != null && h.e(cal.getEvent().getEndDate()) && cal.getOwner() != null &&
                "2".equals(cal.getOwner().getEventType())) {
              cal.getOwner().setVersion("0");
            }
          }
        }
      }
      return (List) list;
    }

    return null;
  }

  /**
   * Unlike parseEvents, the expansion window here is the caller's start and end, and a reply with
   * no children yields an empty list rather than null. elist must be non-null and hold only
   * Strings, since buildEventIds iterates and casts it without a check.
   */
  public List getEventsById(List elist, String start, String end) {

    String action = "ScheduleGetEventsById";
    XmlElement requestEl = new XmlElement(action);
    XmlElement paramEl = new XmlElement("parameters");
    paramEl.setChildren(buildEventIds(elist, "event_id"));
    requestEl.addChild(paramEl);
    setAction(action);
    XmlElement reply = executeRequest(requestEl, 0);
    reply = h.b(reply);

    // check & expand
    h.a(reply);

    List list = new LinkedList();
    if (!KunaiCommonUtil.isCollectionEmpty(reply.getChildren())) {
      RecurrenceExpander expander = new RecurrenceExpander();
      expander.expand(reply, (List) list, start, end);
      if (!KunaiCommonUtil.isCollectionEmpty((List) list)) {
        for (Iterator iterator = ((List) list).iterator(); iterator.hasNext();) {
          ScheduleInfoBean cal = (ScheduleInfoBean) iterator.next();
          if (cal.getEvent() != null && h.e(cal.getEvent().getEndDate()) && cal.getOwner() != null && "2".equals(cal.getOwner().getEventType())) {
            cal.getOwner().setVersion("0");
          }
        }
      }
    }

    return (List) list;
  }

  /**
   * bean.getOwner() must be non-null because its event type is read before fillEventFields. A
   * "repeat" event goes to ScheduleModifyRepeatEvents with repeat_info, and any other type goes to
   * ScheduleModifyEvents with when. Both paths add a customer element only when the bean has a
   * detail, and both replies are parsed by parseEvents.
   */
  public List modifyEvents(ScheduleInfoBean bean) {

    boolean isRepeat = "repeat".equals(bean.getOwner().getEventType());

    XmlElement reply;
    if (isRepeat) {

      ScheduleLink link = bean.getLink();

      String action = "ScheduleModifyRepeatEvents";
      XmlElement requestEl = new XmlElement(action);
      XmlElement paramEl = new XmlElement("parameters");

      XmlElement operation = new XmlElement("operation");
      String type = "";
      String date = "";
      // The link's URL carries the operation type and its label the date; the date is omitted for
      // type "all", and without a link the operation has neither attribute.
      if (link != null) {
        type = link.getUrl();
        date = link.getLabel();

        operation.addAttribute("type", type);
        if (!"all".equals(type)) {
          operation.addAttribute("date", date);
        }
      }
      XmlElement schedule_event = new XmlElement("schedule_event");
      fillEventFields(bean, schedule_event);
      schedule_event.addChild(buildMembers(bean));
      schedule_event.addChild(buildRepeatInfo(bean));
      if (bean.getDetail() != null) {
        schedule_event.addChild(buildCustomer(bean));
      }

      operation.addChild(schedule_event);

      paramEl.addChild(operation);

      requestEl.addChild(paramEl);
      setAction(action);

      reply = h.b(executeRequest(requestEl, 0));
    } else {
      String action = "ScheduleModifyEvents";
      XmlElement requestEl = new XmlElement(action);
      XmlElement paramEl = new XmlElement("parameters");

      XmlElement schedule_event = new XmlElement("schedule_event");
      fillEventFields(bean, schedule_event);
      schedule_event.addChild(buildMembers(bean));
      schedule_event.addChild(buildWhen(bean));
      if (bean.getDetail() != null) {
        schedule_event.addChild(buildCustomer(bean));
      }
      paramEl.addChild(schedule_event);

      requestEl.addChild(paramEl);
      setAction(action);

      reply = h.b(executeRequest(requestEl, 0));
    }

    return parseEvents(reply);
  }

  /**
   * Wraps each String of elist in an element named tag, with an empty xmlns attribute and the
   * string as text. For example, ["10", "11"] with "event_id" gives two event_id elements with
   * texts 10 and 11. A non-String entry throws ClassCastException.
   */
  private List buildEventIds(List elist, String tag) {
    List children = new ArrayList(0);
    XmlElement inviteeEl;
    for (Iterator iter2 = elist.iterator(); iter2.hasNext();) {
      String obj = (String) iter2.next();
      inviteeEl = new XmlElement(tag);
      inviteeEl.addAttribute("xmlns", "");
      inviteeEl.setText(obj);
      children.add(inviteeEl);
    }
    return children;
  }

  /**
   * Unlike leaveRepeatEvent, the event id is written as operation text for every type; only the
   * date depends on type not being "all".
   */
  public List removeEventsFromRepeat(String id, String type, String date) {
    String action = "ScheduleRemoveEventsFromRepeatEvent";
    XmlElement requestEl = new XmlElement(action);
    XmlElement paramEl = new XmlElement("parameters");

    XmlElement opeEl = new XmlElement("operation");
    opeEl.addAttribute("xmlns", "");
    opeEl.addAttribute("event_id", id);
    opeEl.addAttribute("type", type);

    if (!"all".equals(type)) {
      opeEl.addAttribute("date", date);
    }
    opeEl.setText(id);

    paramEl.addChild(opeEl);
    requestEl.addChild(paramEl);

    setAction(action);

    XmlElement result = executeRequest(requestEl, 0);
    return parseEvents(h.b(result));
  }

  /**
   * bean.getMembers() must be non-null since size() is called on it, and null entries are skipped.
   * Each remaining entry is written using the first non-null of member id (user), department
   * (facility) and email (organization), with its note as the order attribute unless h.e is true
   * for it. For example, a null member id and department "5" give a member holding facility
   * id="5".
   */
  private XmlElement buildMembers(ScheduleInfoBean bean) {
    XmlElement memberEl = new XmlElement("members");
    List members = bean.getMembers();

    if (members.size() > 0) {
      for (Iterator iter = members.iterator(); iter.hasNext();) {
        EventsMemberBean obj = (EventsMemberBean) iter.next();
        if (obj == null) continue;
        XmlElement m = new XmlElement("member");

        String order = obj.getNote();

        if (obj.getMemberId() != null) {
          XmlElement child = new XmlElement("user");
          child.addAttribute("id", obj.getMemberId());
          if (!h.e(order)) {
            child.addAttribute("order", order);
          }
          m.addChild(child);
        } else if (obj.getDepartment() != null) {
          XmlElement child = new XmlElement("facility");
          child.addAttribute("id", obj.getDepartment());
          if (!h.e(order)) {
            child.addAttribute("order", order);
          }
          m.addChild(child);
        } else if (obj.getEmail() != null) {
          XmlElement child = new XmlElement("organization");
          child.addAttribute("id", obj.getEmail());
          if (!h.e(order)) {
            child.addAttribute("order", order);
          }
          m.addChild(child);
        }

        // An entry with none of the three ids still adds an empty member element.
        memberEl.addChild(m);
      }
    }
    return memberEl;
  }

  /**
   * Wraps one element as action > parameters > params, sets the action and returns the raw reply;
   * addFollows and removeFollows use it.
   */
  private XmlElement sendRequest(String action, XmlElement params) {
    XmlElement requestEl = new XmlElement(action);
    XmlElement paramEl = new XmlElement("parameters");
    paramEl.addChild(params);
    requestEl.addChild(paramEl);
    setAction(action);
    return executeRequest(requestEl, 0);
  }

  /**
   * A "repeat" type sends event_id, content and date to ScheduleAddFollowsToRepeatEvent; any other
   * type sends only event_id and content to ScheduleAddFollows.
   */
  public String addFollows(String eventId, String content, String type, String date) {

    XmlElement resultEl = null;

    if ("repeat".equals(type)) {
      XmlElement folEl = new XmlElement("follow");
      folEl.addAttribute("event_id", eventId);
      folEl.addAttribute("content", content);
      folEl.addAttribute("date", date);
      
      resultEl = sendRequest("ScheduleAddFollowsToRepeatEvent", folEl);
      resultEl = h.b(resultEl);
    } else {

      XmlElement folEl = new XmlElement("follow");
      folEl.addAttribute("event_id", eventId);
      folEl.addAttribute("content", content);
      resultEl = sendRequest("ScheduleAddFollows", folEl);
      resultEl = h.b(resultEl);
    }

    // The follow id is read from the id attribute of modified elements under the reply's first
    // child. The break exits only the attribute loop, so with several modified elements the last
    // one carrying an id wins, and "" is returned when none is found.
    String followId = "";
    if (!KunaiCommonUtil.isCollectionEmpty(resultEl.getChildren())) {
      XmlElement resEl = (XmlElement) resultEl.getChildren().get(0);
      List children = resEl.getChildren();
      for (Iterator iter = children.iterator(); iter.hasNext();) {
        XmlElement elm = (XmlElement) iter.next();
        if (elm.getName().equals("modified")) {
          List atts = elm.getAttributes();
          for (Iterator iter2 = atts.iterator(); iter2.hasNext();) {
            XmlAttribute atr = (XmlAttribute) iter2.next();
            if (atr.getName().equals("id")) {
              followId = atr.getValue();
              break;
            }
          }
        }
      }
    }

    return followId;
  }

  /**
   * Sends repeat_info for a "repeat" event and when for any other type; unlike modifyEvents, no
   * customer element is built here. bean.getOwner() must be non-null, since its event type is read
   * after fillEventFields without a check.
   */
  public List addEvents(ScheduleInfoBean bean) {

    String action = "ScheduleAddEvents";
    XmlElement requestEl = new XmlElement(action);
    XmlElement paramEl = new XmlElement("parameters");

    XmlElement schedule_event = new XmlElement("schedule_event");
    fillEventFields(bean, schedule_event);
    schedule_event.addChild(buildMembers(bean));

    if ("repeat".equals(bean.getOwner().getEventType())) {
      schedule_event.addChild(buildRepeatInfo(bean));
    } else {
      schedule_event.addChild(buildWhen(bean));
    }

    paramEl.addChild(schedule_event);

    requestEl.addChild(paramEl);
    setAction(action);

    XmlElement result = h.b(executeRequest(requestEl, 0));

    return parseEvents(result);
  }

  /**
   * Copies the owner's fields onto el as attributes, and with a null owner el gets none. A null id
   * is sent as an empty string, while event_type and public_type are passed without a null check.
   */
  private void fillEventFields(ScheduleInfoBean b, XmlElement el) {

    ScheduleOwnerBean owner = b.getOwner();
    if (owner == null) return;

    // set id
    if (owner.getId() == null) {
      el.addAttribute("id", "");
    } else {
      el.addAttribute("id", owner.getId());
    }

    // set event_type
    el.addAttribute("event_type", owner.getEventType());

    // set version
    el.addAttribute("version", h.a((Object) owner.getVersion()));

    // set public_type
    el.addAttribute("public_type", owner.getPublicType());

    // set plan
    if (owner.getEventMenu() != null) el.addAttribute("plan", owner.getEventMenu());

    // set detail
    if (owner.getTitle() != null) el.addAttribute("detail", owner.getTitle());

    // set description
    if (owner.getNote() != null) el.addAttribute("description", owner.getNote());

    // From here on, each attribute is added only when non-null; allday and start_only carry the
    // same flags that buildWhen reads to pick datetime or date.
    if (owner.getAllDay() != null) el.addAttribute("allday", owner.getAllDay());

    if (owner.getStartOnly() != null) el.addAttribute("start_only", owner.getStartOnly());

    if (owner.getEndTimezone() != null) el.addAttribute("end_timezone", owner.getEndTimezone());

    if (owner.getTimezone() != null) el.addAttribute("timezone", owner.getTimezone());

    if (owner.getFacilityUsingPurpose() != null) el.addAttribute("facility_using_purpose", owner.getFacilityUsingPurpose());
  }

}
