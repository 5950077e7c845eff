/*
 * Turns the nodes of a schedule XML response into ScheduleInfoBean objects, one node kind per
 * constant. EVENT appends a new event to evSet, and every other step returns false when evSet is
 * empty and otherwise fills in the last event, found by current. A schedule_event node must
 * therefore come before its members, times, rules, exceptions, follows, customer and files. A step
 * returns true only for the node name it handles, and times taken from attributes are stored as
 * UTC milliseconds in string form.
 */
package com.cybozu.kunailite.schedule.alarm;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;
import com.cybozu.kunailite.schedule.bean.EventsMemberBean;
import com.cybozu.kunailite.schedule.bean.ScheduleDetailBean;
import com.cybozu.kunailite.schedule.bean.ScheduleEvent;
import com.cybozu.kunailite.schedule.bean.ScheduleInfo;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.bean.TimeSpanBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 予定XMLの各要素を展開するステップ。
 * RecurrenceExpanderがXMLの各ノードに順に適用する。schedule_event要素で予定を作成してevSetの末尾に
 * 追加し、その子孫の要素はevSetの末尾の予定に設定する。
 */
enum ExpandStep {

    /**
     * schedule_event要素から予定とそのヘッダを作成する。
     */
    EVENT {
        @Override
        boolean apply(final XmlElement node, final List evSet, final String start, final String end) {
            if (!"schedule_event".equals(node.getName())) {
                return false;
            }
            ScheduleInfoBean event = new ScheduleInfoBean();
            ScheduleOwnerBean owner = new ScheduleOwnerBean();
            // Flags and the type default to the values of a plain timed event, because the
            // date-time steps compare them without a null check.
            owner.setEventType("1");
            owner.setAllDay("0");
            owner.setStartOnly("0");
            // Attributes not listed here are ignored, and if a name appears twice the later value
            // overwrites the earlier one.
            for (XmlAttribute attr : (List<XmlAttribute>) node.getAttributes()) {
                String name = attr.getName();
                String value = attr.getValue();
                if (name.equals("id")) {
                    owner.setId(value);
                } else if (name.equals("event_type")) {
                    // The server names the type; the client keeps codes "1" to "4".
                    owner.setEventType(ScheduleUtil.toScheduleTypeCode(value));
                } else if (name.equals("version")) {
                    owner.setVersion(value);
                } else if (name.equals("public_type")) {
                    // Public type names become codes "1" to "5" through toPublicTypeCode; an
                    // unknown name is stored as given.
                    owner.setPublicType(toPublicTypeCode(value));
                } else if (name.equals("plan")) {
                    owner.setEventMenu(value);
                } else if (name.equals("detail")) {
                    owner.setTitle(value);
                } else if (name.equals("description")) {
                    owner.setNote(value);
                } else if (name.equals("allday")) {
                    owner.setAllDay(ScheduleUtil.toBooleanFlag(value));
                } else if (name.equals("start_only")) {
                    owner.setStartOnly(ScheduleUtil.toBooleanFlag(value));
                } else if (name.equals("timezone")) {
                    owner.setTimezone(value);
                } else if (name.equals("end_timezone")) {
                    owner.setEndTimezone(value);
                } else if (name.equals("facility_using_purpose")) {
                    owner.setFacilityUsingPurpose(value);
                }
            }
            event.setOwner(owner);
            // Empty member and time-span lists are set here so that MEMBER, DATE_TIME and REPEAT
            // can add to them without a null check.
            event.setMembers(new ArrayList());
            event.setTimeSpans(new ArrayList());
            evSet.add(event);
            return true;
        }
    },

    /**
     * member要素の子(user/organization/facility)から参加者を作成する。
     */
    MEMBER {
        @Override
        boolean apply(final XmlElement node, final List evSet, final String start, final String end) {
            // Children named anything other than user, organization or facility are skipped
            // without error.
            if (!"member".equals(node.getName()) || evSet.isEmpty()) {
                return false;
            }
            ScheduleInfoBean event = current(evSet);
            for (XmlElement child : (List<XmlElement>) node.getChildren()) {
                // Member types are "1" user, "2" organization and "3" facility, as stored in
                // col_member_type.
                String type = child.getName().equals("user") ? "1"
                        : child.getName().equals("organization") ? "2"
                        : child.getName().equals("facility") ? "3" : null;
                if (type == null) {
                    continue;
                }
                EventsMemberBean member = new EventsMemberBean();
                // setMobile holds the member type code "1", "2" or "3" worked out above.
                member.setMobile(type);
                for (XmlAttribute attr : (List<XmlAttribute>) child.getAttributes()) {
                    String value = attr.getValue();
                    // The id attribute lands in a different field by type: a user's goes to
                    // memberId, an organization's to email and a facility's to department. The
                    // order attribute is kept in fax.
                    if (attr.getName().equals("id")) {
                        if (type.equals("1")) {
                            member.setMemberId(value);
                        } else if (type.equals("2")) {
                            member.setEmail(value);
                        } else {
                            member.setDepartment(value);
                        }
                    } else if (attr.getName().equals("name")) {
                        member.setName(value);
                    } else if (attr.getName().equals("order")) {
                        member.setFax(value);
                    }
                }
                event.getMembers().add(member);
            }
            return true;
        }
    },

    /**
     * when要素の子(datetime/date)から日時を作成する。
     */
    DATE_TIME {
        @Override
        boolean apply(final XmlElement node, final List evSet, final String start, final String end) {
            if (!("datetime".equals(node.getName()) || "date".equals(node.getName())) || evSet.isEmpty()) {
                return false;
            }
            ScheduleInfoBean event = current(evSet);
            ScheduleOwnerBean owner = event.getOwner();
            // When h.e holds for the end timezone, the start timezone is used for the end as well.
            String endTimeZone = h.e(owner.getEndTimezone()) ? owner.getTimezone() : owner.getEndTimezone();
            TimeSpanBean span = new TimeSpanBean();
            RecurrenceExpander.applyDateTime(node, span, owner.getEventType(), owner.getAllDay(),
                    owner.getStartOnly(), owner.getTimezone(), endTimeZone);
            // Each datetime or date node adds one span, so an event can carry several spans.
            event.getTimeSpans().add(span);
            return true;
        }
    },

    /**
     * 繰り返し条件(condition要素)を範囲内の各回の日時に展開する。
     */
    REPEAT {
        @Override
        boolean apply(final XmlElement node, final List evSet, final String start, final String end) {
            if (!"condition".equals(node.getName()) || evSet.isEmpty()) {
                return false;
            }
            ScheduleInfoBean event = current(evSet);
            ScheduleOwnerBean owner = event.getOwner();
            ScheduleEvent repeat = new ScheduleEvent();
            // The timezone used for expansion depends on the event's timezone, type and all-day
            // flag together.
            String tzId = ScheduleHelper.resolveTimeZone(owner.getTimezone(), owner.getEventType(),
                    owner.getAllDay());
            // Only occurrences inside the start and end range are produced; the all-day flag is
            // passed as true only when it equals "1".
            List spans = RecurrenceExpander.expandRepeat(node, repeat, "1".equals(owner.getAllDay()),
                    owner.getStartOnly(), tzId, start, end);
            // A rule without end_date repeats with no end period.
            repeat.setNoEndPeriod(h.e(repeat.getEndDate()));
            // The rule object replaces any earlier one on the event, while its spans are appended
            // to those already present.
            event.setEvent(repeat);
            event.getTimeSpans().addAll(spans);
            return true;
        }
    },

    /**
     * 繰り返しの例外日時を作成する。
     */
    EXCEPTION {
        @Override
        boolean apply(final XmlElement node, final List evSet, final String start, final String end) {
            if (!"exclusive_datetime".equals(node.getName()) || evSet.isEmpty()) {
                return false;
            }
            ScheduleInfoBean event = current(evSet);
            ScheduleInfo day = new ScheduleInfo();
            for (XmlAttribute attr : (List<XmlAttribute>) node.getAttributes()) {
                // Start and end are kept as UTC milliseconds, the form the stored spans use.
                if (attr.getName().equals("start")) {
                    // A missing start or end attribute leaves that field unset on the exception.
                    day.setStart(String.valueOf(parseUtc(attr.getValue())));
                } else if (attr.getName().equals("end")) {
                    day.setEnd(String.valueOf(parseUtc(attr.getValue())));
                }
            }
            // The exception list is created lazily, so it stays null on an event that has no
            // exclusive_datetime node.
            if (event.getRepeatExceptions() == null) {
                event.setRepeatExceptions(new ArrayList());
            }
            event.getRepeatExceptions().add(day);
            return true;
        }
    },

    /**
     * follow要素とその作成者からコメントを作成する。
     */
    FOLLOW {
        @Override
        boolean apply(final XmlElement node, final List evSet, final String start, final String end) {
            if (!"follow".equals(node.getName()) || evSet.isEmpty()) {
                return false;
            }
            ScheduleInfoBean event = current(evSet);
            // The fields follow the columns EventFollowTable writes them to: avatarUrl the follow
            // id, status its version, userId the text, displayName the creator id, department the
            // creator name and title the creation time in milliseconds.
            EventFollowBean follow = new EventFollowBean();
            for (XmlAttribute attr : (List<XmlAttribute>) node.getAttributes()) {
                if (attr.getName().equals("id")) {
                    follow.setAvatarUrl(attr.getValue());
                } else if (attr.getName().equals("version")) {
                    follow.setStatus(attr.getValue());
                } else if (attr.getName().equals("text")) {
                    follow.setUserId(attr.getValue());
                }
            }
            for (XmlElement child : (List<XmlElement>) node.getChildren()) {
                // Only creator children supply creator data; any other children are skipped.
                if (!child.getName().equals("creator")) {
                    continue;
                }
                for (XmlAttribute attr : (List<XmlAttribute>) child.getAttributes()) {
                    if (attr.getName().equals("user_id")) {
                        follow.setDisplayName(attr.getValue());
                    } else if (attr.getName().equals("name")) {
                        follow.setDepartment(attr.getValue());
                    } else if (attr.getName().equals("date")) {
                        // The creation date is stored as a UTC millisecond string, the same form
                        // used for spans and exceptions.
                        follow.setTitle(String.valueOf(parseUtc(attr.getValue())));
                    }
                }
            }
            // Like the exception list, the follow list is null until the first follow node
            // arrives.
            if (event.getFollows() == null) {
                event.setFollows(new ArrayList());
            }
            event.getFollows().add(follow);
            return true;
        }
    },

    /**
     * customer要素から顧客情報を作成する。
     */
    CUSTOMER {
        @Override
        boolean apply(final XmlElement node, final List evSet, final String start, final String end) {
            if (!"customer".equals(node.getName()) || evSet.isEmpty()) {
                return false;
            }
            ScheduleDetailBean customer = new ScheduleDetailBean();
            for (XmlAttribute attr : (List<XmlAttribute>) node.getAttributes()) {
                String name = attr.getName();
                String value = attr.getValue();
                if (name.equals("name")) {
                    customer.setCompanyName(value);
                } else if (name.equals("zipcode")) {
                    customer.setZipCode(value);
                } else if (name.equals("address")) {
                    customer.setPhysicalAddress(value);
                } else if (name.equals("map")) {
                    customer.setMap(value);
                } else if (name.equals("route")) {
                    customer.setRoute(value);
                } else if (name.equals("route_time")) {
                    customer.setRouteTime(value);
                } else if (name.equals("route_fare")) {
                    customer.setRouteFare(value);
                } else if (name.equals("phone")) {
                    customer.setCompanyTelephoneNumber(value);
                }
            }
            // The detail is set on the last event, so a second customer node for the same event
            // replaces the first.
            current(evSet).setDetail(customer);
            return true;
        }
    },

    /**
     * attach_file要素から添付ファイルを作成する。
     */
    FILE {
        @Override
        boolean apply(final XmlElement node, final List evSet, final String start, final String end) {
            if (!"attach_file".equals(node.getName()) || evSet.isEmpty()) {
                return false;
            }
            ScheduleInfoBean event = current(evSet);
            // As ScheduleFileDao stores it: path holds the file id, mimeType the event id and
            // contentType the MIME type.
            ExternalFileItem file = new ExternalFileItem();
            file.setMimeType(event.getOwner().getId());
            for (XmlAttribute attr : (List<XmlAttribute>) node.getAttributes()) {
                String value = attr.getValue();
                if (attr.getName().equals("id")) {
                    file.setPath(value);
                } else if (attr.getName().equals("name")) {
                    file.setName(value);
                } else if (attr.getName().equals("size")) {
                    // When h.e holds for the value, the size is 0; any other non-numeric text
                    // makes Long.parseLong throw NumberFormatException.
                    file.setSize(h.e(value) ? 0L : Long.parseLong(value));
                } else if (attr.getName().equals("mime_type")) {
                    file.setContentType(value);
                }
            }
            event.addExternalFile(file);
            return true;
        }
    };

    /**
     * ノードを処理する
     *
     * @param node  XMLノード
     * @param evSet 展開した予定のリスト
     * @param start 展開範囲の開始日時（UTC）
     * @param end   展開範囲の終了日時（UTC）
     * @return ノードを処理した場合true
     */
    abstract boolean apply(XmlElement node, List evSet, String start, String end);

    /**
     * 最後に追加された予定を返す。
     */
    static ScheduleInfoBean current(final List evSet) {
        // This throws for an empty list, which is why every step except EVENT checks isEmpty
        // before calling it.
        return (ScheduleInfoBean) evSet.get(evSet.size() - 1);
    }

    static long parseUtc(final String value) {
        // Expects text in the form yyyy-MM-ddTHH:mm:ssZ and reads it as UTC.
        return KunaiCommonUtil.parseDateMillis(value, "yyyy-MM-dd'T'HH:mm:ss'Z'", "UTC");
    }

    /**
     * 公開種別の名前をコードに変換する。未知の名前はそのまま返す。
     */
    static String toPublicTypeCode(final String publicType) {
        // For example, "private" becomes "2", while an unknown name, or null, is returned
        // unchanged.
        return "public".equals(publicType) ? "1"
                : "private".equals(publicType) ? "2"
                : "qualified".equals(publicType) ? "3"
                : "publicshared".equals(publicType) ? "4"
                : "privateshared".equals(publicType) ? "5" : publicType;
    }
}
