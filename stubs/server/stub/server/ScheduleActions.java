// Stand-in for the groupware server: the Schedule actions (profiles, facilities, events with members, repeats, follows, free times).
package stub.server;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An event record holds: type (normal|repeat|banner|temporary), public, plan, title, memo, allday,
 * start_only, tz, end_tz, purpose, users, orgs, facilities, creator/created, modifier/modified,
 * start/end (UTC date-time; yyyy-MM-dd for banner and all-day events), the repeat rule r_type,
 * r_day, r_week, r_start_date, r_end_date, r_start_time, r_end_time (local to tz), except (dates
 * of removed occurrences), cust_* and files. Follows are "efollow" records.
 */
final class ScheduleActions {

    private static final String MODULE = "grn.schedule";
    private static final String[] CUSTOMER = {"name", "zipcode", "address", "map", "route", "route_time", "route_fare", "phone"};

    private ScheduleActions() {
    }

    static boolean run(StubServer.Ctx c) {
        Store s = c.s;
        Xml.Node p = c.p();
        switch (c.call.action) {
            case "ScheduleGetProfiles": {
                Store.Rec profile = s.all("schedule_profile").get(0);
                c.out.leaf("personal_profile", "start_time_in_dayview", profile.get("day_start"),
                        "end_time_in_dayview", profile.get("day_end"), "show_sunday", profile.get("show_sunday"),
                        "plan_menu", String.join("\n", profile.list("menus")));
                c.out.leaf("system_profile", "plan_menu", String.join("\n", profile.list("menus")),
                        "event_reserve_unit", profile.get("reserve_unit"),
                        "register_private_event", profile.get("private_allowed"),
                        "show_group_event", profile.get("show_group_event"));
                return true;
            }
            case "ScheduleGetFacilityProfileVersions":
                c.versions("facility_profile_item", s.all("facility"));
                return true;
            case "ScheduleGetFacilityProfilesById":
                for (String id : c.ids("facility_id")) {
                    Store.Rec f = s.get("facility", id);
                    if (f != null) {
                        c.out.leaf("facility_profile", "key", f.id(), "approval_required", f.is("approval") ? "true" : "false");
                    }
                }
                return true;
            case "ScheduleGetFacilityVersions":
                c.versions("facility_item", s.all("facility"));
                return true;
            case "ScheduleGetFacilitiesById":
                for (String id : c.ids("facility_id")) {
                    Store.Rec f = s.get("facility", id);
                    if (f != null) {
                        c.out.leaf("facility", "key", f.id(), "version", f.get("version"), "order", f.get("order"),
                                "description", f.get("description"), "name", f.get("name"), "facility_code", f.get("code"));
                    }
                }
                return true;
            case "ScheduleGetFacilityGroupsVersions":
                c.versions("facility_group_item", s.all("facility_group"));
                return true;
            case "ScheduleGetFacilityGroupsById":
                for (String id : c.ids("facility_group_id")) {
                    Store.Rec g = s.get("facility_group", id);
                    if (g == null) {
                        continue;
                    }
                    c.out.el("facility_group", "id", g.id(), "name", g.get("name"), "version", g.get("version"), "order", g.get("order"));
                    for (String sub : g.list("groups")) {
                        c.out.leaf("facility_group", "id", sub);
                    }
                    for (String f : g.list("facilities")) {
                        c.out.leaf("facility", "id", f);
                    }
                    c.out.end();
                }
                return true;
            case "ScheduleGetEventVersions": {
                Instant from = Store.instant(p.attr("start"));
                Instant to = Store.instant(p.attr("end"));
                List<Store.Rec> mine = new ArrayList<>();
                for (Store.Rec e : s.all("event")) {
                    if (isMember(s, e, c.uid()) && overlaps(s, e, from, to)) {
                        mine.add(e);
                    }
                }
                c.versions("event_item", mine);
                return true;
            }
            case "ScheduleGetEventsById":
                for (String id : new LinkedHashSet<>(c.ids("event_id"))) {
                    Store.Rec e = s.get("event", id);
                    if (e != null) {
                        event(c, e);
                    }
                }
                return true;
            case "ScheduleGetEventsByTarget": {
                Instant from = Store.instant(p.attr("start"));
                Instant to = Store.instant(p.attr("end"));
                for (Store.Rec e : s.all("event")) {
                    boolean target = false;
                    for (Xml.Node t : p.kids) {
                        String id = t.attr("id");
                        target |= t.name.equals("user") && isMember(s, e, id)
                                || t.name.equals("group") && e.has("orgs", id)
                                || t.name.equals("facility") && e.has("facilities", id);
                    }
                    if (target && overlaps(s, e, from, to)) {
                        event(c, e);
                    }
                }
                return true;
            }
            case "ScheduleAddEvents":
                for (Xml.Node node : p.children("schedule_event")) {
                    Store.Rec e = new Store.Rec("event").set("creator", c.uid()).set("created", Store.now());
                    read(c, node, e);
                    s.add(e);
                    changed(c, e, "create", "");
                    event(c, e);
                }
                return true;
            case "ScheduleModifyEvents":
                for (Xml.Node node : p.children("schedule_event")) {
                    Store.Rec e = s.need("event", node.attr("id"));
                    read(c, node, e);
                    changed(c, e, "update", "");
                    event(c, e);
                }
                return true;
            case "ScheduleModifyRepeatEvents": {
                Xml.Node op = p.child("operation");
                Xml.Node node = op.child("schedule_event");
                Store.Rec series = s.need("event", node.attr("id"));
                String type = op.attr("type");
                Store.Rec target = type.equals("this") ? splitOccurrence(s, series, op.attr("date"))
                        : type.equals("after") ? splitAfter(s, series, op.attr("date")) : series;
                read(c, node, target);
                if (type.equals("this")) {
                    // the occurrence becomes a plain event of that day, at the times of the rule sent
                    occurrenceTimes(s, target, target, op.attr("date"));
                    target.set("type", "normal");
                    clearRule(target);
                } else if (type.equals("after")) {
                    target.set("r_start_date", op.attr("date"));
                }
                changed(c, target, "update", "");
                if (s.get("event", series.id()) != null && series != target) {
                    event(c, series);
                }
                event(c, target);
                return true;
            }
            case "ScheduleRemoveEvents":
                for (String id : c.ids("event_id")) {
                    Store.Rec e = s.need("event", id);
                    changed(c, e, "delete", "");
                    delete(s, e);
                }
                return true;
            case "ScheduleRemoveEventsFromRepeatEvent": {
                Xml.Node op = p.child("operation");
                Store.Rec series = s.need("event", op.attr("event_id"));
                String type = op.attr("type");
                if (type.equals("all")) {
                    changed(c, series, "delete", "");
                    delete(s, series);
                } else if (type.equals("this")) {
                    series.addTo("except", op.attr("date"));
                    s.bump(series);
                } else {
                    endBefore(s, series, op.attr("date"));
                }
                if (s.get("event", series.id()) != null) {
                    event(c, series);
                }
                return true;
            }
            case "ScheduleLeaveEvents":
                for (String id : c.ids("event_id")) {
                    leave(s, s.need("event", id), c.uid());
                }
                return true;
            case "ScheduleLeaveEventsFromRepeatEvent": {
                Xml.Node op = p.child("operation");
                Store.Rec series = s.need("event", op.attr("event_id"));
                Store.Rec part = part(s, series, op.attr("type"), op.attr("date"));
                leave(s, part, c.uid());
                if (s.get("event", series.id()) != null) {
                    event(c, series);
                }
                if (part != series && s.get("event", part.id()) != null) {
                    event(c, part);
                }
                return true;
            }
            case "ScheduleParticipateEvents":
                for (String id : c.ids("event_id")) {
                    Store.Rec e = s.need("event", id);
                    e.addTo("users", c.uid());
                    s.bump(e);
                    c.out.leaf("schedule_event", "id", e.id(), "version", e.get("version"));
                }
                return true;
            case "ScheduleParticipateEventsToRepeatEvent": {
                Xml.Node op = p.child("operation");
                Store.Rec series = s.need("event", op.attr("event_id"));
                Store.Rec part = part(s, series, op.attr("type"), op.attr("date"));
                part.addTo("users", c.uid());
                s.bump(part);
                c.out.el("schedule_event", "id", series.id(), "version", series.get("version"));
                c.out.leaf("modified", "id", part.id());
                c.out.end();
                return true;
            }
            case "ScheduleAddFollows":
            case "ScheduleAddFollowsToRepeatEvent":
                for (Xml.Node f : p.children("follow")) {
                    Store.Rec series = s.need("event", f.attr("event_id"));
                    Store.Rec e = c.call.action.endsWith("RepeatEvent") && series.get("type").equals("repeat")
                            ? part(s, series, "this", f.attr("date")) : series;
                    s.add(new Store.Rec("efollow").set("event", e.id()).set("user", c.uid())
                            .set("text", f.attr("content")).set("date", Store.now()));
                    changed(c, e, "update", f.attr("content"));
                    c.out.el("schedule_event", "id", series.id(), "version", series.get("version"));
                    if (e != series) {
                        c.out.leaf("modified", "id", e.id());
                    }
                    c.out.end();
                }
                return true;
            case "ScheduleRemoveFollows":
                for (String id : c.ids("follow_id")) {
                    Store.Rec f = s.need("efollow", id);
                    if (!f.get("user").equals(c.uid())) {
                        throw new Soap.Fault("GRN_SCHD_FOLLOW", "Only the writer can delete a follow.", "", "");
                    }
                    s.remove(f);
                    Store.Rec e = s.get("event", f.get("event"));
                    if (e != null) {
                        s.bump(e);
                    }
                }
                return true;
            case "ScheduleSearchFreeTimes":
                freeTimes(c);
                return true;
            case "ScheduleFileDownload":
                StubServer.fileContent(c, p.attr("file_id"));
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ reading a request event

    /** Applies a request's schedule_event to e, checked first on a copy (nothing changes on a fault). */
    private static void read(StubServer.Ctx c, Xml.Node node, Store.Rec target) {
        Store.Rec e = target.copy(target.id());
        String[][] names = {{"event_type", "type"}, {"public_type", "public"}, {"plan", "plan"}, {"detail", "title"},
            {"description", "memo"}, {"allday", "allday"}, {"start_only", "start_only"}, {"timezone", "tz"},
            {"end_timezone", "end_tz"}, {"facility_using_purpose", "purpose"}};
        for (String[] n : names) {
            if (node.attrs.containsKey(n[0])) {
                e.set(n[1], node.attr(n[0]));
            }
        }
        if (e.get("type").isEmpty()) {
            e.set("type", "normal");
        }
        if (!node.children("members").isEmpty()) {
            List<String> users = new ArrayList<>();
            List<String> orgs = new ArrayList<>();
            List<String> facilities = new ArrayList<>();
            for (Xml.Node m : node.child("members").children("member")) {
                for (Xml.Node k : m.kids) {
                    (k.name.equals("user") ? users : k.name.equals("facility") ? facilities : orgs).add(k.attr("id"));
                }
            }
            if (users.isEmpty() && orgs.isEmpty() && facilities.isEmpty()) {
                throw new Soap.Fault("GRN_SCHD_13001", "An event needs at least one participant or facility.", "", "");
            }
            e.setList("users", users).setList("orgs", orgs).setList("facilities", facilities);
        }
        for (Xml.Node w : node.children("when")) {
            for (Xml.Node t : w.kids) {
                e.set("start", t.attr("start")).set("end", t.attr("end"));
            }
        }
        Xml.Node cond = node.child("repeat_info").child("condition");
        for (String k : new String[] {"type", "day", "week", "start_date", "end_date", "start_time", "end_time"}) {
            if (!cond.attrs.isEmpty()) {
                e.set("r_" + k, cond.attr(k));
            }
        }
        Xml.Node customer = node.child("customer");
        for (String k : CUSTOMER) {
            if (!customer.attrs.isEmpty()) {
                e.set("cust_" + k, customer.attr(k));
            }
        }
        if (!e.id().isEmpty()) {
            e.set("modifier", c.uid()).set("modified", Store.now());
        }
        if (e.get("type").equals("normal") && !e.is("allday") && !e.get("start").isEmpty() && !e.get("end").isEmpty()) {
            for (String f : e.list("facilities")) {
                for (Store.Rec other : c.s.all("event")) {
                    if (!other.id().equals(e.id()) && other.has("facilities", f)
                            && !occurrences(c.s, other, Store.instant(e.get("start")), Store.instant(e.get("end")), true).isEmpty()) {
                        throw new Soap.Fault("GRN_SCHD_13208", "The facility " + c.s.get("facility", f).get("name")
                                + " is already booked at that time.", "Another event uses it.", "Choose another time or facility.");
                    }
                }
            }
        }
        target.a.putAll(e.a);
    }

    // ------------------------------------------------------------------ writing an event

    static void event(StubServer.Ctx c, Store.Rec e) {
        Store s = c.s;
        boolean hidden = e.get("public").equals("private") && !isMember(s, e, c.uid());
        c.out.el("schedule_event", "id", e.id(), "event_type", e.get("type"), "version", e.get("version"),
                "public_type", e.get("public").isEmpty() ? "public" : e.get("public"), "plan", hidden ? "" : e.get("plan"),
                "detail", hidden ? "Private" : e.get("title"), "description", hidden ? "" : e.get("memo"),
                "allday", e.is("allday") ? "true" : "false", "start_only", e.is("start_only") ? "true" : "false",
                "timezone", tz(s, e).getId(), "end_timezone", e.get("end_tz").isEmpty() ? tz(s, e).getId() : e.get("end_tz"),
                "facility_using_purpose", hidden ? "" : e.get("purpose"));
        c.out.leaf("creator", "user_id", e.get("creator"), "name", s.userName(e.get("creator")), "date", e.get("created"));
        String modifier = e.get("modifier").isEmpty() ? e.get("creator") : e.get("modifier");
        c.out.leaf("modifier", "user_id", modifier, "name", s.userName(modifier),
                "date", e.get("modified").isEmpty() ? e.get("created") : e.get("modified"));
        c.out.el("members");
        int order = 0;
        for (String id : e.list("users")) {
            c.out.el("member").leaf("user", "id", id, "name", s.userName(id), "order", String.valueOf(order++)).end();
        }
        for (String id : e.list("orgs")) {
            Store.Rec org = s.get("organization", id);
            c.out.el("member").leaf("organization", "id", id, "name", org == null ? "" : org.get("name"), "order", String.valueOf(order++)).end();
        }
        order = 0;
        for (String id : e.list("facilities")) {
            Store.Rec f = s.get("facility", id);
            c.out.el("member").leaf("facility", "id", id, "name", f == null ? "" : f.get("name"), "order", String.valueOf(order++)).end();
        }
        c.out.end();
        if (!hidden && e.a.keySet().stream().anyMatch(k -> k.startsWith("cust_") && !e.get(k).isEmpty())) {
            String[] kv = new String[CUSTOMER.length * 2];
            for (int i = 0; i < CUSTOMER.length; i++) {
                kv[2 * i] = CUSTOMER[i];
                kv[2 * i + 1] = e.get("cust_" + CUSTOMER[i]);
            }
            c.out.leaf("customer", kv);
        }
        if (e.get("type").equals("repeat")) {
            c.out.el("repeat_info").leaf("condition", "type", e.get("r_type"), "day", e.get("r_day"), "week", e.get("r_week"),
                    "start_date", e.get("r_start_date"), "end_date", e.get("r_end_date").isEmpty() ? null : e.get("r_end_date"),
                    "start_time", e.get("r_start_time").isEmpty() ? null : e.get("r_start_time"),
                    "end_time", e.get("r_end_time").isEmpty() ? null : e.get("r_end_time"));
            if (!e.list("except").isEmpty()) {
                c.out.el("exclusive_datetimes");
                for (String date : e.list("except")) {
                    Instant[] o = occurrence(s, e, LocalDate.parse(date));
                    c.out.leaf("exclusive_datetime", "start", Store.UTC.format(o[0]), "end", Store.UTC.format(o[1]));
                }
                c.out.end();
            }
            c.out.end();
        } else {
            boolean dated = e.get("type").equals("banner") || e.is("allday");
            c.out.el("when").leaf(dated ? "date" : "datetime", "start", e.get("start"),
                    "end", e.is("start_only") || e.get("end").isEmpty() ? null : e.get("end")).end();
        }
        if (!hidden) {
            c.out.el("follows");
            for (Store.Rec f : s.where("efollow", "event", e.id())) {
                c.out.el("follow", "id", f.id(), "version", f.get("version"), "text", f.get("text"))
                        .leaf("creator", "user_id", f.get("user"), "name", s.userName(f.get("user")), "date", f.get("date")).end();
            }
            c.out.end();
            for (String id : e.list("files")) {
                Store.Rec file = s.get("file", id);
                if (file != null) {
                    c.out.leaf("attach_file", "id", id, "name", file.get("name"),
                            "size", String.valueOf(StubServer.fileBytes(file).length), "mime_type", file.get("mime"));
                }
            }
        }
        c.out.end();
    }

    // ------------------------------------------------------------------ membership, time, repeats

    static boolean isMember(Store s, Store.Rec e, String userId) {
        if (e.has("users", userId)) {
            return true;
        }
        for (String org : e.list("orgs")) {
            Store.Rec o = s.get("organization", org);
            if (o != null && o.has("members", userId)) {
                return true;
            }
        }
        return false;
    }

    private static ZoneId tz(Store s, Store.Rec e) {
        return e.get("tz").isEmpty() ? s.zone() : ZoneId.of(e.get("tz"));
    }

    private static boolean overlaps(Store s, Store.Rec e, Instant from, Instant to) {
        if (e.get("type").equals("repeat")) {
            return !occurrences(s, e, from, to, false).isEmpty() || from == null && to == null;
        }
        Instant[] span = span(s, e);
        return (to == null || span[0].isBefore(to)) && (from == null || !span[1].isBefore(from));
    }

    /** Start and end of a non-repeating event. */
    private static Instant[] span(Store s, Store.Rec e) {
        if (e.get("type").equals("banner") || e.is("allday")) {
            LocalDate start = LocalDate.parse(e.get("start").substring(0, 10));
            LocalDate end = e.get("end").isEmpty() ? start : LocalDate.parse(e.get("end").substring(0, 10));
            return new Instant[] {start.atStartOfDay(tz(s, e)).toInstant(), end.plusDays(1).atStartOfDay(tz(s, e)).toInstant()};
        }
        Instant start = Instant.parse(e.get("start"));
        return new Instant[] {start, e.get("end").isEmpty() ? start : Instant.parse(e.get("end"))};
    }

    /** Start and end of the occurrence of a repeat rule on a day. */
    private static Instant[] occurrence(Store s, Store.Rec e, LocalDate day) {
        ZoneId zone = tz(s, e);
        if (e.get("r_start_time").isEmpty()) {
            return new Instant[] {day.atStartOfDay(zone).toInstant(), day.plusDays(1).atStartOfDay(zone).toInstant()};
        }
        Instant start = day.atTime(LocalTime.parse(e.get("r_start_time"))).atZone(zone).toInstant();
        Instant end = e.get("r_end_time").isEmpty() ? start : day.atTime(LocalTime.parse(e.get("r_end_time"))).atZone(zone).toInstant();
        return new Instant[] {start, end.isBefore(start) ? end.plus(Duration.ofDays(1)) : end};
    }

    private static boolean matches(Store.Rec e, LocalDate d) {
        int dow = d.getDayOfWeek().getValue() % 7;
        int week = e.get("r_week").isEmpty() ? -1 : Integer.parseInt(e.get("r_week"));
        switch (e.get("r_type")) {
            case "day": return true;
            case "weekday": return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
            case "week": return dow == week;
            case "1stweek": case "2ndweek": case "3rdweek": case "4thweek":
                return dow == week && (d.getDayOfMonth() - 1) / 7 == e.get("r_type").charAt(0) - '1';
            case "lastweek": return dow == week && d.getDayOfMonth() + 7 > d.lengthOfMonth();
            case "month": return d.getDayOfMonth() == Integer.parseInt(e.get("r_day"));
            default: return false;
        }
    }

    /**
     * The [start, end] of the event's occurrences that meet [from, to) (null = open); a plain event
     * has one. With strict, an occurrence must overlap, not only touch.
     */
    static List<Instant[]> occurrences(Store s, Store.Rec e, Instant from, Instant to, boolean strict) {
        List<Instant[]> list = new ArrayList<>();
        if (!e.get("type").equals("repeat")) {
            Instant[] span = span(s, e);
            if ((to == null || span[0].isBefore(to)) && (from == null || (strict ? span[1].isAfter(from) : !span[1].isBefore(from)))) {
                list.add(span);
            }
            return list;
        }
        ZoneId zone = tz(s, e);
        LocalDate first = LocalDate.parse(e.get("r_start_date"));
        LocalDate last = e.get("r_end_date").isEmpty() ? first.plusYears(2) : LocalDate.parse(e.get("r_end_date"));
        if (from != null && from.atZone(zone).toLocalDate().minusDays(1).isAfter(first)) {
            first = from.atZone(zone).toLocalDate().minusDays(1);
        }
        if (to != null && to.atZone(zone).toLocalDate().isBefore(last)) {
            last = to.atZone(zone).toLocalDate();
        }
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            if (matches(e, d) && !e.has("except", d.toString())) {
                Instant[] o = occurrence(s, e, d);
                if ((to == null || o[0].isBefore(to)) && (from == null || (strict ? o[1].isAfter(from) : !o[1].isBefore(from)))) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    private static void clearRule(Store.Rec e) {
        for (String k : new String[] {"r_type", "r_day", "r_week", "r_start_date", "r_end_date", "r_start_time", "r_end_time", "except"}) {
            e.a.remove(k);
        }
    }

    /** Sets start/end of a plain event to the occurrence of rule on date. */
    private static void occurrenceTimes(Store s, Store.Rec target, Store.Rec rule, String date) {
        if (rule.get("r_start_time").isEmpty()) {
            target.set("allday", "true").set("start", date).set("end", date);
        } else {
            Instant[] o = occurrence(s, rule, LocalDate.parse(date));
            target.set("start", Store.UTC.format(o[0])).set("end", Store.UTC.format(o[1]));
        }
    }

    /** The occurrence on date becomes an event of its own; the series gets an exception. */
    private static Store.Rec splitOccurrence(Store s, Store.Rec series, String date) {
        Store.Rec single = series.copy("");
        occurrenceTimes(s, single, series, date);
        single.set("type", "normal");
        clearRule(single);
        series.addTo("except", date);
        s.bump(series);
        return s.add(single);
    }

    /** The series ends the day before date; a copy of it carries on from date. */
    private static Store.Rec splitAfter(Store s, Store.Rec series, String date) {
        Store.Rec rest = series.copy("").set("r_start_date", date);
        List<String> later = new ArrayList<>();
        for (String d : series.list("except")) {
            if (d.compareTo(date) >= 0) {
                later.add(d);
            }
        }
        rest.setList("except", later);
        s.add(rest);
        endBefore(s, series, date);
        return rest;
    }

    private static void endBefore(Store s, Store.Rec series, String date) {
        LocalDate end = LocalDate.parse(date).minusDays(1);
        if (end.isBefore(LocalDate.parse(series.get("r_start_date")))) {
            delete(s, series);
        } else {
            series.set("r_end_date", end.toString());
            s.bump(series);
        }
    }

    /** The part of a series an operation of type this/after/all on date acts on. */
    private static Store.Rec part(Store s, Store.Rec series, String type, String date) {
        if (!series.get("type").equals("repeat") || type.equals("all") || date.isEmpty()) {
            return series;
        }
        return type.equals("this") ? splitOccurrence(s, series, date) : splitAfter(s, series, date);
    }

    private static void leave(Store s, Store.Rec e, String userId) {
        e.removeFrom("users", userId);
        if (e.list("users").isEmpty() && e.list("orgs").isEmpty() && e.list("facilities").isEmpty()) {
            delete(s, e);
        } else {
            s.bump(e);
        }
    }

    private static void delete(Store s, Store.Rec e) {
        for (Store.Rec f : s.where("efollow", "event", e.id())) {
            s.remove(f);
        }
        s.remove(e);
    }

    /** Bumps the version (a new record already has one) and notifies the other members. */
    private static void changed(StubServer.Ctx c, Store.Rec e, String status, String comment) {
        if (!status.equals("create") && !status.equals("delete")) {
            c.s.bump(e);
        }
        Set<String> users = new LinkedHashSet<>(e.list("users"));
        for (String org : e.list("orgs")) {
            Store.Rec o = c.s.get("organization", org);
            if (o != null) {
                users.addAll(o.list("members"));
            }
        }
        for (String u : users) {
            NotificationActions.notify(c.s, u, c.uid(), MODULE, e.id(), status, e.get("title"),
                    comment.isEmpty() ? e.get("memo") : comment, "/g/schedule/view?event=" + e.id());
        }
    }

    // ------------------------------------------------------------------ free times

    private static void freeTimes(StubServer.Ctx c) {
        Store s = c.s;
        Xml.Node p = c.p();
        String length = p.attr("search_time");
        Duration need = Duration.ofHours(Integer.parseInt(length.substring(0, 2))).plusMinutes(Integer.parseInt(length.substring(3, 5)));
        boolean any = p.attr("search_condition").equals("or");
        Set<String> users = new LinkedHashSet<>();
        List<String> facilities = new ArrayList<>();
        for (Xml.Node m : p.all("member")) {
            for (Xml.Node k : m.kids) {
                if (k.name.equals("facility")) {
                    facilities.add(k.attr("id"));
                } else if (k.name.equals("organization")) {
                    Store.Rec o = s.get("organization", k.attr("id"));
                    if (o != null) {
                        users.addAll(o.list("members"));
                    }
                } else {
                    users.add(k.attr("id"));
                }
            }
        }
        for (Xml.Node cand : p.all("candidate")) {
            Instant from = Instant.parse(cand.attr("start"));
            Instant to = Instant.parse(cand.attr("end"));
            List<Instant[]> busy = new ArrayList<>();
            for (Store.Rec e : s.all("event")) {
                boolean involved = false;
                for (String u : users) {
                    involved |= isMember(s, e, u);
                }
                if (involved && !e.get("type").equals("banner") && !e.is("allday")) {
                    busy.addAll(occurrences(s, e, from, to, true));
                }
            }
            if (facilities.isEmpty() || !any) {
                List<Instant[]> all = new ArrayList<>(busy);
                for (String f : facilities) {
                    all.addAll(facilityBusy(s, f, from, to));
                }
                for (Instant[] gap : gaps(all, from, to, need)) {
                    c.out.leaf("candidate", "start", Store.UTC.format(gap[0]), "end", Store.UTC.format(gap[1]));
                }
            } else {
                for (String f : facilities) {
                    List<Instant[]> all = new ArrayList<>(busy);
                    all.addAll(facilityBusy(s, f, from, to));
                    for (Instant[] gap : gaps(all, from, to, need)) {
                        c.out.leaf("candidate", "start", Store.UTC.format(gap[0]), "end", Store.UTC.format(gap[1]), "facility_id", f);
                    }
                }
            }
        }
    }

    private static List<Instant[]> facilityBusy(Store s, String facility, Instant from, Instant to) {
        List<Instant[]> busy = new ArrayList<>();
        for (Store.Rec e : s.all("event")) {
            if (e.has("facilities", facility)) {
                busy.addAll(occurrences(s, e, from, to, true));
            }
        }
        return busy;
    }

    private static List<Instant[]> gaps(List<Instant[]> busy, Instant from, Instant to, Duration need) {
        busy.sort((x, y) -> x[0].compareTo(y[0]));
        List<Instant[]> gaps = new ArrayList<>();
        Instant cursor = from;
        for (Instant[] b : busy) {
            if (b[0].isAfter(cursor) && Duration.between(cursor, b[0]).compareTo(need) >= 0) {
                gaps.add(new Instant[] {cursor, b[0]});
            }
            if (b[1].isAfter(cursor)) {
                cursor = b[1];
            }
        }
        if (to.isAfter(cursor) && Duration.between(cursor, to).compareTo(need) >= 0) {
            gaps.add(new Instant[] {cursor, to});
        }
        return gaps;
    }
}
