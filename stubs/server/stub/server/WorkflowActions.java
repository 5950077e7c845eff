// Stand-in for the groupware server: the Workflow actions (requests along their route of steps, the three boxes, handling, proxies).
package stub.server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * "wfrequest": applicant, proxy_applicant, name, number, date, urgent, items
 * ("Name=Value;Name=file:ID,ID;-" — "-" is a blank item), state (inprogress, sent_back,
 * rejected, withdrawn, cancelled, completed), current (order of the step being processed, 0 when
 * none), confirmed. "wfstep": request, order, name, type (approval|circulation), processors,
 * result_UID, date_UID, comment_UID. A step is done when each processor has acted; the request
 * then moves to the next step, and after the last to completed. There is no call that creates a
 * request: they come from the data file.
 */
final class WorkflowActions {

    private static final String MODULE = "grn.workflow";

    private WorkflowActions() {
    }

    static boolean run(StubServer.Ctx c) {
        Store s = c.s;
        Xml.Node p = c.p();
        String uid = c.uid();
        String a = c.call.action;
        switch (a) {
            case "WorkflowGetProfiles":
                c.returnsAttrs = " modify_proxies=\"" + !s.server.getOrDefault("workflow_modify_proxies", "true").equals("false") + "\"";
                return true;
            case "WorkflowGetSentApplicationVersions":
            case "WorkflowGetReceivedApplicationVersions":
            case "WorkflowGetUnprocessedApplicationVersions": {
                String box = box(a);
                Instant start = Store.instant(p.attr("start"));
                Instant end = Store.instant(p.attr("end"));
                List<Store.Rec> current = new ArrayList<>();
                for (Store.Rec r : s.all("wfrequest")) {
                    Instant at = Instant.parse(r.get("date"));
                    boolean inRange = box.equals("unprocessed") || (start == null || !at.isBefore(start)) && (end == null || at.isBefore(end));
                    if (inRange && box(s, r, uid).equals(box)) {
                        current.add(r);
                    }
                }
                c.versions("application_item", current);
                return true;
            }
            case "WorkflowGetSentApplicationsById":
            case "WorkflowGetReceivedApplicationsById":
            case "WorkflowGetUnprocessedApplicationsById":
                for (String id : new LinkedHashSet<>(c.ids("application_id"))) {
                    Store.Rec r = s.get("wfrequest", id);
                    if (r != null && !box(s, r, uid).isEmpty()) {
                        application(c, r, box(a));
                    }
                }
                return true;
            case "WorkflowHandleApplications":
                for (Xml.Node handle : p.children("handle")) {
                    Store.Rec r = s.need("wfrequest", handle.attr("application_id"));
                    Xml.Node op = handle.child("operation").kids.isEmpty() ? null : handle.child("operation").kids.get(0);
                    if (op == null || !operations(s, r, uid).contains(op.name)) {
                        throw new Soap.Fault("GRN_WKFL_00001", "This operation is not allowed now.",
                                "The request is not waiting for this operation from you.", "Synchronize again.");
                    }
                    handle(c, r, op, handle.attr("comment"));
                    application(c, r, box(s, r, uid).isEmpty() ? "received" : box(s, r, uid));
                }
                return true;
            case "WorkflowGetProxies":
                c.out.el("proxies").el("user_proxy", "user_id", uid);
                for (String id : c.user.list("proxy_approvers")) {
                    c.out.leaf("proxy_approver", "user_id", id);
                }
                for (String id : c.user.list("proxy_applicants")) {
                    c.out.leaf("proxy_applicant", "user_id", id);
                }
                c.out.end().end();
                return true;
            case "WorkflowSetProxies": {
                if (s.server.getOrDefault("workflow_modify_proxies", "true").equals("false")) {
                    throw new Soap.Fault("GRN_WKFL_00002", "Proxies cannot be changed.", "", "");
                }
                List<String> approvers = new ArrayList<>();
                List<String> applicants = new ArrayList<>();
                for (Xml.Node n : p.all("proxy_approver")) {
                    approvers.add(n.attr("approver_id"));
                }
                for (Xml.Node n : p.all("proxy_applicant")) {
                    applicants.add(n.attr("applicant_id"));
                }
                c.user.setList("proxy_approvers", approvers).setList("proxy_applicants", applicants);
                s.bump(c.user);
                return true;
            }
            case "WorkflowFileDownload":
                StubServer.fileContent(c, p.attr("file_id"));
                return true;
            default:
                return false;
        }
    }

    private static String box(String action) {
        return action.contains("Sent") ? "sent" : action.contains("Received") ? "received" : "unprocessed";
    }

    private static List<Store.Rec> steps(Store s, Store.Rec r) {
        List<Store.Rec> steps = s.where("wfstep", "request", r.id());
        steps.sort((x, y) -> x.num("order") - y.num("order"));
        return steps;
    }

    private static Store.Rec current(Store s, Store.Rec r) {
        for (Store.Rec step : steps(s, r)) {
            if (step.num("order") == r.num("current")) {
                return step;
            }
        }
        return null;
    }

    /** sent, unprocessed or received for this user, "" when the request is none of his. */
    static String box(Store s, Store.Rec r, String uid) {
        Store.Rec step = current(s, r);
        if (r.get("state").equals("inprogress") && step != null && step.has("processors", uid) && step.get("result_" + uid).isEmpty()) {
            return "unprocessed";
        }
        if (r.get("applicant").equals(uid) || r.get("proxy_applicant").equals(uid)) {
            return "sent";
        }
        for (Store.Rec st : steps(s, r)) {
            if (st.has("processors", uid) && (!st.get("result_" + uid).isEmpty() || st.num("order") < r.num("current"))) {
                return "received";
            }
        }
        return "";
    }

    /** The operations the user may take on the request now. */
    private static List<String> operations(Store s, Store.Rec r, String uid) {
        List<String> ops = new ArrayList<>();
        Store.Rec step = current(s, r);
        String state = r.get("state");
        if (state.equals("inprogress") && step != null && step.has("processors", uid) && step.get("result_" + uid).isEmpty()) {
            if (step.get("type").equals("circulation")) {
                ops.add("acknowledge");
            } else {
                ops.add("approve");
                ops.add("reject");
                ops.add("sent_back");
                ops.add("sent_back_applicant");
            }
        }
        boolean applicant = r.get("applicant").equals(uid) || r.get("proxy_applicant").equals(uid);
        if (applicant && state.equals("inprogress") && !acted(s, r)) {
            ops.add("withdraw");
        }
        if (applicant && state.equals("sent_back")) {
            ops.add("cancel");
        }
        if (applicant && (state.equals("rejected") || state.equals("completed")) && !r.is("confirmed")) {
            ops.add("confirm");
        }
        return ops;
    }

    private static boolean acted(Store s, Store.Rec r) {
        for (Store.Rec st : steps(s, r)) {
            for (String u : st.list("processors")) {
                if (!st.get("result_" + u).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void handle(StubServer.Ctx c, Store.Rec r, Xml.Node op, String comment) {
        Store s = c.s;
        String uid = c.uid();
        Store.Rec step = current(s, r);
        String notice = r.get("name");
        switch (op.name) {
            case "approve":
            case "acknowledge":
                step.set("result_" + uid, op.name).set("date_" + uid, Store.now()).set("comment_" + uid, comment);
                s.bump(step);
                boolean done = true;
                for (String u : step.list("processors")) {
                    done &= !step.get("result_" + u).isEmpty();
                }
                if (done) {
                    advance(c, r, step.num("order"));
                }
                break;
            case "reject":
                step.set("result_" + uid, "reject").set("date_" + uid, Store.now()).set("comment_" + uid, comment);
                r.set("state", "rejected").set("current", 0);
                break;
            case "sent_back":
            case "sent_back_applicant": {
                step.set("result_" + uid, "sent_back").set("date_" + uid, Store.now()).set("comment_" + uid, comment);
                Store.Rec back = s.get("wfstep", op.child("step").attr("step_id"));
                if (op.name.equals("sent_back") && back != null && back.get("request").equals(r.id())) {
                    for (Store.Rec st : steps(s, r)) {
                        if (st.num("order") >= back.num("order")) {
                            for (String u : st.list("processors")) {
                                st.set("result_" + u, "");
                            }
                        }
                    }
                    r.set("current", back.num("order"));
                    notifyStep(c, r, back);
                } else {
                    r.set("state", "sent_back").set("current", 0);
                }
                break;
            }
            case "withdraw":
                r.set("state", "withdrawn").set("current", 0);
                break;
            case "cancel":
                r.set("state", "cancelled").set("current", 0);
                break;
            case "confirm":
                r.set("confirmed", "true");
                break;
            default:
                throw new Soap.Fault("GRN_WKFL_00001", "Unknown operation " + op.name + ".", "", "");
        }
        s.bump(r);
        Set<String> told = new LinkedHashSet<>();
        told.add(r.get("applicant"));
        told.add(r.get("proxy_applicant"));
        for (String u : told) {
            if (!u.isEmpty()) {
                NotificationActions.notify(s, u, uid, MODULE, r.id(), "update", notice,
                        s.userName(uid) + ": " + op.name + (comment.isEmpty() ? "" : " - " + comment), "/g/workflow/view?request=" + r.id());
            }
        }
    }

    private static void advance(StubServer.Ctx c, Store.Rec r, int done) {
        for (Store.Rec st : steps(c.s, r)) {
            if (st.num("order") > done) {
                r.set("current", st.num("order"));
                notifyStep(c, r, st);
                return;
            }
        }
        r.set("state", "completed").set("current", 0);
    }

    private static void notifyStep(StubServer.Ctx c, Store.Rec r, Store.Rec step) {
        for (String u : step.list("processors")) {
            NotificationActions.notify(c.s, u, c.uid(), MODULE, r.id(), "create", r.get("name"),
                    "Waiting for you at " + step.get("name"), "/g/workflow/view?request=" + r.id());
        }
    }

    private static void application(StubServer.Ctx c, Store.Rec r, String box) {
        Store s = c.s;
        Store.Rec step = current(s, r);
        String state = r.get("state");
        String type = state.equals("inprogress") && !acted(s, r) ? "unprocessing" : state;
        c.out.el("application", "id", r.id(), "name", r.get("name"), "number", r.get("number"), "version", r.get("version"),
                "date", r.get("date"), "status", label(type), "status_type", type,
                "processing_step", step == null ? "" : step.get("name"), "urgent", r.is("urgent") ? "true" : "false");
        c.out.el("applicant", "id", r.get("applicant"), "name", s.userName(r.get("applicant")));
        if (!r.get("proxy_applicant").isEmpty()) {
            c.out.leaf("proxy", "id", r.get("proxy_applicant"), "name", s.userName(r.get("proxy_applicant")));
        }
        c.out.end().el("items");
        for (String item : r.get("items").split(";")) {
            int eq = item.indexOf('=');
            if (item.trim().equals("-")) {
                c.out.leaf("blank_item");
            } else if (eq > 0 && item.substring(eq + 1).startsWith("file:")) {
                c.out.el("files_item", "name", item.substring(0, eq).trim(), "inline", "false");
                for (String id : item.substring(eq + 6).split(",")) {
                    Store.Rec file = s.get("file", id.trim());
                    if (file != null) {
                        c.out.leaf("file", "file_id", file.id(), "name", file.get("name"),
                                "size", String.valueOf(StubServer.fileBytes(file).length), "mime_type", file.get("mime"));
                    }
                }
                c.out.end();
            } else if (eq > 0) {
                c.out.leaf("item", "name", item.substring(0, eq).trim(), "value", item.substring(eq + 1).trim(), "right_align", "false");
            }
        }
        c.out.end().el("steps");
        for (Store.Rec st : steps(s, r)) {
            c.out.el("step", "id", st.id(), "name", st.get("name"), "type", st.get("type"),
                    "is_approval_step", st.get("type").equals("circulation") ? "0" : "1");
            for (String u : st.list("processors")) {
                c.out.el("processor", "id", u, "processor_name", s.userName(u), "date", st.get("date_" + u),
                        "comment", st.get("comment_" + u), "result", label(st.get("result_" + u)))
                        .leaf("user", "id", u, "processor_name", s.userName(u)).end();
            }
            c.out.end();
        }
        c.out.end();
        for (String op : operations(s, r, c.uid())) {
            c.out.el("operation");
            if (op.equals("sent_back")) {
                c.out.el("sent_back").leaf("applicant");
                for (Store.Rec st : steps(s, r)) {
                    if (st.num("order") < r.num("current")) {
                        c.out.leaf("step", "step_id", st.id());
                    }
                }
                c.out.end();
            } else {
                c.out.leaf(op);
            }
            c.out.end();
        }
        c.out.text("folder_type", box);
        c.out.end();
    }

    /** A request's status, or a processor's result (approve, reject, ...), as the server words it for the user. */
    private static String label(String type) {
        switch (type) {
            case "approve": return "Approved";
            case "reject": return "Rejected";
            case "acknowledge": return "Acknowledged";
            case "unprocessing": return "Not processed";
            case "inprogress": return "In progress";
            case "sent_back": return "Sent back";
            case "rejected": return "Rejected";
            case "withdrawn": return "Withdrawn";
            case "cancelled": return "Cancelled";
            case "completed": return "Completed";
            default: return type;
        }
    }
}
