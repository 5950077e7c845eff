/*
 * Turns schedule API XML trees into beans. Most public parse methods call h.a on the root, create
 * an empty list and pass it to a private recursive walker. The walker looks at an element and then
 * at each child in document order, adding one bean for every element whose name matches its tag.
 * The class holds no fields: the only shared state is the list or ScheduleDetail passed down the
 * recursion, so results come out in pre-order. findValue and parseCandidates recurse directly
 * instead.
 */
package com.cybozu.kunailite.schedule.parser;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.ItemGroup;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.schedule.bean.CandidateBean;
import com.cybozu.kunailite.schedule.bean.GroupBean;
import com.cybozu.kunailite.schedule.bean.NamedItemBean;
import com.cybozu.kunailite.schedule.bean.ScheduleDetail;
import com.cybozu.kunailite.schedule.bean.StringFlagBean;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * スケジュール解析用クラス
 *
 */
public class ScheduleParser {
    /**
     * 設備APIのXML解析メソッド
     */
    private void parseFacilities(XmlElement item, List facilityItems) {
        // The name check runs only when h.e returns false for the name; the children are walked in
        // either case.
        if (!h.e(item.getName())) {
            if (item.getName().equals("facility")) {
                NamedItemBean facilityItem = new NamedItemBean();
                // Attributes not listed below are ignored. A facility element with none of them is
                // still added as a bean with no fields set.
                for (XmlAttribute attr : (List<XmlAttribute>) item.getAttributes()) {
                    if (attr.getName().equals("key")) {
                        facilityItem.setId(attr.getValue());
                    }
                    else if (attr.getName().equals("version")) {
                        facilityItem.setVersion(attr.getValue());
                    }
                    else if (attr.getName().equals("order")) {
                        facilityItem.setOrder(attr.getValue());
                    }
                    else if (attr.getName().equals("description")) {
                        facilityItem.setDescription(attr.getValue());
                    }
                    else if (attr.getName().equals("name")) {
                        facilityItem.setName(attr.getValue());
                    }
                    else if (attr.getName().equals("facility_code")) {
                        facilityItem.setFacilityCode(attr.getValue());
                    }
                }
                // Added before descending, so a facility nested inside another facility appears
                // after its parent in the list.
                facilityItems.add(facilityItem);
            }
        }

        for (XmlElement aItem : (List<XmlElement>) item.getChildren()) {
            parseFacilities(aItem, facilityItems);
        }
    }

    /**
     * Example: root > facilities > [facility key=1, facility key=2] yields two beans in that
     * order. The ArrayList starts at capacity 0 and grows as items are added.
     */
    public List parseFacilityList(XmlElement item) {
        h.a(item);

        List facilityItems = new ArrayList(0);
        parseFacilities(item, facilityItems);
        return facilityItems;
    }

    /**
     * 予定APIのXML解析メソッド
     */
    public void parseCandidates(XmlElement item, List candidates) {
        // The element passed in is never turned into a candidate itself; only its descendants are.
        List items = item.getChildren();

        if (!KunaiCommonUtil.isCollectionEmpty(items)) {
            for (XmlElement aItem : (List<XmlElement>) items) {
                CandidateBean candidate = new CandidateBean();
                boolean hasData = false;
                // If facility_id appears more than once, only the last one is kept, because each
                // occurrence replaces the checkbox array.
                for (XmlAttribute attr : (List<XmlAttribute>) aItem.getAttributes()) {
                    String v = attr.getValue();
                    if ("start".equals(attr.getName())) {
                        // The start time is parsed to millis and formatted back with the same UTC
                        // pattern. The label keeps the same layout, but parsing in between
                        // normalizes the value.
                        candidate.setLabel(KunaiCommonUtil.formatUtc(KunaiCommonUtil.parseDateToMillis(v, "yyyy-MM-dd'T'HH:mm:ss'Z'"), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                        hasData = true;
                    } else if ("end".equals(attr.getName())) {
                        candidate.setDescription(KunaiCommonUtil.formatUtc(KunaiCommonUtil.parseDateToMillis(v, "yyyy-MM-dd'T'HH:mm:ss'Z'"), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                        hasData = true;
                    } else if ("facility_id".equals(attr.getName())) {
                        CheckBoxBean[] checkboxBeans = new CheckBoxBean[1];
                        checkboxBeans[0] = new CheckBoxBean();
                        checkboxBeans[0].setKey(v);
                        candidate.setCheckBoxes(checkboxBeans);
                        hasData = true;
                    }
                }
                // Children that carry none of start, end or facility_id are skipped, but their own
                // children are still searched on the next line.
                if (hasData) {
                    candidates.add(candidate);
                }

                // Recursing per child means candidates nested at any depth are appended right
                // after their parent, in pre-order.
                parseCandidates(aItem, candidates);
            }
        }
    }

    /**
     * 指定タグの指定属性の値を検索します。見つからない場合は"0"を返します。
     */
    public String findValue(XmlElement item, String tagName, String attrName) {
        // "0" doubles as the not-found marker. A real attribute value of "0" cannot be told apart
        // from a miss, and the search keeps going.
        String value = "0";

        if ((item == null) || KunaiCommonUtil.isCollectionEmpty(item.getChildren())) {
            return value;
        }

        for (XmlElement aItem : (List<XmlElement>) item.getChildren()) {
            // The check runs before each child, so a hit stops the scan at the next sibling. A hit
            // on the last child simply ends the loop and is returned below.
            if (value.equals("0") == false) {
                return value;
            }

            // A matching element's own children are never searched; only its attributes are read.
            // Example: with children [other, target attr="5"], other is recursed and gives "0",
            // then target sets "5", and that is returned.
            if (aItem.getName().equals(tagName)) {
                String tempValue = "0";
                List<XmlAttribute> attrs = (List<XmlAttribute>) aItem.getAttributes();

                for (XmlAttribute attr : attrs) {
                    if (attr.getName().equals(attrName)) {
                        tempValue = attr.getValue();
                        // The first attribute with the wanted name wins; any later duplicates are
                        // ignored.
                        break;
                    }
                }

                value = tempValue;
            } else {
                // A non-matching child is searched depth-first; its result overwrites the previous
                // "0".
                value = findValue(aItem, tagName, attrName);
            }
        }
        return value;
    }

    /**
     * イベントのItemIDのXML解析メソッド
     */
    private void parseEventItems(XmlElement item, List resultList) {
        if (!h.e(item.getName())) {
            if (item.getName().equals("event_item")) {
                GroupBean eventItem = new GroupBean();
                for (XmlAttribute attr : (List<XmlAttribute>) item.getAttributes()) {
                    // These are independent ifs, so a repeated attribute name overwrites the
                    // earlier value with the later one.
                    if (attr.getName().equals("id")) {
                        eventItem.setId(attr.getValue());
                    }

                    if (attr.getName().equals("operation")) {
                        eventItem.setOperation(attr.getValue());
                    }

                    if (attr.getName().equals("version")) {
                        eventItem.setVersion(attr.getValue());
                    }
                }
                resultList.add(eventItem);
            }
        }

        for (XmlElement aItem : (List<XmlElement>) item.getChildren()) {
            parseEventItems(aItem, resultList);
        }
    }

    public List parseEventItemList(XmlElement eventXmlItem) {
        h.a(eventXmlItem);

        List eventItems = new ArrayList(0);
        parseEventItems(eventXmlItem, eventItems);

        return eventItems;
    }

    /**
     * 施設属性APIのXML解析メソッド
     */
    private void parseFacilityProfiles(XmlElement item, List resultList) {
        if (!h.e(item.getName())) {
            if (item.getName().equals("facility_profile")) {
                StringFlagBean facilityProfile = new StringFlagBean();
                for (XmlAttribute attr : (List<XmlAttribute>) item.getAttributes()) {
                    if (attr.getName().equals("key")) {
                        facilityProfile.setValue(attr.getValue());
                    }

                    if (attr.getName().equals("approval_required")) {
                        // equalsIgnoreCase gives true for "true" in any case and false for every
                        // other value, including null.
                        boolean approvalRequired = "true".equalsIgnoreCase(attr.getValue());
                        facilityProfile.setFlag(approvalRequired);
                    }
                }
                resultList.add(facilityProfile);
            }
        }

        for (XmlElement aItem : (List<XmlElement>) item.getChildren()) {
            parseFacilityProfiles(aItem, resultList);
        }
    }

    /**
     * Unlike the other list methods, this one does not call h.a. A null root returns an empty list
     * instead.
     */
    public List parseFacilityProfileList(XmlElement facilityProfileXmlItem) {
        List facilityProfileItems = new ArrayList();
        if (facilityProfileXmlItem != null) {
            parseFacilityProfiles(facilityProfileXmlItem, facilityProfileItems);
        }
        return facilityProfileItems;
    }

    /**
     * 施設のItemIDのXML解析メソッド
     */
    private void parseFacilityItems(XmlElement item, List resultList) {
        if (!h.e(item.getName())) {
            if (item.getName().equals("facility_item")) {
                NamedItemBean facilityItem = new NamedItemBean();
                for (XmlAttribute attr : (List<XmlAttribute>) item.getAttributes()) {
                    if (attr.getName().equals("id")) {
                        facilityItem.setId(attr.getValue());
                    }

                    if (attr.getName().equals("version")) {
                        facilityItem.setVersion(attr.getValue());
                    }

                    if (attr.getName().equals("operation")) {
                        facilityItem.setOperation(attr.getValue());
                    }
                }
                resultList.add(facilityItem);
            }
        }

        for (XmlElement aItem : (List<XmlElement>) item.getChildren()) {
            parseFacilityItems(aItem, resultList);
        }
    }

    public List parseFacilityItemList(XmlElement facilityXmlItem) {
        h.a(facilityXmlItem);

        List facilityItems = new ArrayList(0);
        parseFacilityItems(facilityXmlItem, facilityItems);
        return facilityItems;
    }

    /**
     * スケジュールプロフィールAPIのXML解析メソッド
     */
    private void parseProfileInto(XmlElement item, ScheduleDetail scheduleDetail) {

        if (!h.e(item.getName())) {
            if (item.getName().equals("personal_profile")) {
                for (XmlAttribute attr : (List<XmlAttribute>) item.getAttributes()) {
                    // Each attribute of personal_profile is copied into the ScheduleDetail field
                    // named in its setter, as the code stands.
                    if (attr.getName().equals("start_time_in_dayview")) {
                        scheduleDetail.setTitle(attr.getValue());
                    } else if (attr.getName().equals("end_time_in_dayview")) {
                        scheduleDetail.setLocation(attr.getValue());
                    } else if (attr.getName().equals("show_sunday")) {
                        scheduleDetail.setStartTime(ScheduleUtil.toBooleanFlag(attr.getValue()));
                    } else if (attr.getName().equals("plan_menu") && !h.e(attr.getValue())) {
                        scheduleDetail.setMembers(attr.getValue().split("\n"));
                    }
                }
            }
        }

        // Both checks run on the same element. Since the walk is pre-order, the plan_menu from
        // whichever profile element comes later in the document wins.
        if (!h.e(item.getName())) {
            if (item.getName().equals("system_profile")) {
                for (XmlAttribute attr : (List<XmlAttribute>) item.getAttributes()) {
                    if (attr.getName().equals("plan_menu")) {
                        // Here plan_menu is split with no check on its value, unlike in the
                        // personal branch.
                        scheduleDetail.setMembers(attr.getValue().split("\n"));
                    } else if (attr.getName().equals("event_reserve_unit")) {
                        scheduleDetail.setNote(attr.getValue());
                    } else if (attr.getName().equals("register_private_event")) {
                        scheduleDetail.setRepeat(ScheduleUtil.toBooleanFlag(attr.getValue()));
                    } else if (attr.getName().equals("show_group_event")) {
                        scheduleDetail.setEndTime(ScheduleUtil.toBooleanFlag(attr.getValue()));
                    }
                }
            }
        }

        // The one ScheduleDetail is shared across the whole recursion, so the last matching
        // attribute visited sets each field.
        for (XmlElement aItem : (List<XmlElement>) item.getChildren()) {
            parseProfileInto(aItem, scheduleDetail);
        }
    }

    /**
     * Returns a ScheduleDetail even when no profile element is found, with only the values set by
     * its constructor.
     */
    public ScheduleDetail parseProfile(XmlElement item) {
        h.a(item);

        ScheduleDetail scheduleDetail = new ScheduleDetail();
        parseProfileInto(item, scheduleDetail);

        return scheduleDetail;
    }

    /**
     * スケジュールフィーリティAPIのXML解析メソッド
     */
    private void parseFacilityGroupItems(XmlElement item, List resultList) {
        if (!h.e(item.getName())) {
            if (item.getName().equals("facility_group_item")) {
                ItemGroup facilitygroupitem = new ItemGroup();
                // If the same attribute appears twice, the else-if chain still keeps the later
                // value, because each match overwrites the earlier one.
                for (XmlAttribute attr : (List<XmlAttribute>) item.getAttributes()) {
                    if (attr.getName().equals("id")) {
                        facilitygroupitem.setId(attr.getValue());
                    } else if (attr.getName().equals("version")) {
                        facilitygroupitem.setLabel(attr.getValue());
                    } else if (attr.getName().equals("operation")) {
                        facilitygroupitem.setOperation(attr.getValue());
                    }
                }
                resultList.add(facilitygroupitem);
            }
        }

        for (XmlElement aItem : (List<XmlElement>) item.getChildren()) {
            parseFacilityGroupItems(aItem, resultList);
        }
    }

    /**
     * The result is a raw list of ItemGroup beans in document pre-order; callers must cast each
     * element.
     */
    public List parseFacilityGroupList(XmlElement facilitygroupXmlItem) {
        h.a(facilitygroupXmlItem);

        List facilityItems = new ArrayList(0);
        parseFacilityGroupItems(facilitygroupXmlItem, facilityItems);
        return facilityItems;
    }
}
