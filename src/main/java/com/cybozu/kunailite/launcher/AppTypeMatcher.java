/*
 * Classifies app identifiers by exact, case-sensitive membership in fixed pairs of names, each
 * pair holding a bare id and its prefixed alias. The is*App predicates and the two alias resolvers
 * all go through containsId. The getters hand out the same static arrays that the checks use, so a
 * caller that writes into a returned array changes later matching for every caller. No state
 * changes after class load.
 */
package com.cybozu.kunailite.launcher;

import java.util.ArrayList;
import java.util.List;

public class AppTypeMatcher {
    /**
     * Each array's two entries count as the same app; an alias added here is accepted by every
     * predicate, resolver and getter that uses the array.
     */
    private static String[] scheduleNames = {"schedule", "grn.schedule"};
    private static String[] messageNames = {"message", "grn.message"};
    private static String[] mailNames = {"mail", "grn.mail"};
    private static String[] workflowNames = {"workflow", "grn.workflow"};
    private static String[] notificationNames = {"notification", "grn.notification"};
    private static String[] addressNames = {"address", "grn.address"};
    private static String[] bulletinNames = {"bulletin", "grn.bulletin"};
    private static String[] spaceNames = {"space", "grn.space"};
    private static String[] spaceTodoNames = {"space.todo", "grn.space.todo"};
    private static String[] spaceDiscussionNames = {"space.discussion", "grn.space.discussion"};
    private static String[] customAppNames = {"customapp", "of.customapp"};
    private static String[] reportNames = {"report", "grn.report"};

    /**
     * Flattens five groups, in the fixed order schedule, message, mail, workflow, notification,
     * into a new list of ten strings; the list is built fresh on each call, unlike the arrays
     * returned by the getters.
     */
    public static List getNotificationKeywords() {
        ArrayList list = new ArrayList();
        addKeywords(list, scheduleNames);
        addKeywords(list, messageNames);
        addKeywords(list, mailNames);
        addKeywords(list, workflowNames);
        addKeywords(list, notificationNames);
        return list;
    }

    public static String[] resolveAliases(String id) {
        String[] resolveIdAliases = resolveIdAliases(id);
        if (resolveIdAliases != null) {
            return resolveIdAliases;
        }
        if (containsId(addressNames, id)) {
            return addressNames;
        }
        if (containsId(bulletinNames, id)) {
            return bulletinNames;
        }
        if (containsId(spaceNames, id)) {
            return spaceNames;
        }
        if (containsId(customAppNames, id)) {
            return customAppNames;
        }
        return null;
    }

    public static String[] getMessageIds() {
        return messageNames;
    }

    public static String[] getScheduleIds() {
        return scheduleNames;
    }

    public static String[] getWorkflowIds() {
        return workflowNames;
    }

    public static boolean isMailApp(String id) {
        return containsId(mailNames, id);
    }

    public static boolean isMessageApp(String id) {
        return containsId(messageNames, id);
    }

    public static boolean isNotificationApp(String id) {
        return containsId(notificationNames, id);
    }

    public static boolean isReportApp(String id) {
        return containsId(reportNames, id);
    }

    public static boolean isScheduleApp(String id) {
        return containsId(scheduleNames, id);
    }

    public static boolean isSpaceApp(String id) {
        return containsId(spaceNames, id);
    }

    public static boolean isSpaceDiscussionApp(String id) {
        return containsId(spaceDiscussionNames, id);
    }

    public static boolean isSpaceTodoApp(String id) {
        return containsId(spaceTodoNames, id);
    }

    public static boolean isWorkflowApp(String id) {
        return containsId(workflowNames, id);
    }

    public static boolean isAddressApp(String id) {
        return containsId(addressNames, id);
    }

    public static boolean isBulletinApp(String id) {
        return containsId(bulletinNames, id);
    }

    public static boolean isCustomApp(String id) {
        return containsId(customAppNames, id);
    }

    private static void addKeywords(List list, String[] ids) {
        for (String id : ids) {
            list.add(id);
        }
    }

    /**
     * Covers only the same five groups as getNotificationKeywords, so any id it resolves is also
     * one of those keywords.
     */
    public static String[] resolveIdAliases(String id) {
        if (containsId(scheduleNames, id)) {
            return scheduleNames;
        }
        if (containsId(messageNames, id)) {
            return messageNames;
        }
        if (containsId(mailNames, id)) {
            return mailNames;
        }
        if (containsId(workflowNames, id)) {
            return workflowNames;
        }
        if (containsId(notificationNames, id)) {
            return notificationNames;
        }
        return null;
    }

    public static String[] getMailIds() {
        return mailNames;
    }

    /**
     * Linear scan using candidate.equals(id): a null id matches nothing and returns false, and
     * "Schedule" does not match "schedule".
     */
    public static boolean containsId(String[] ids, String id) {
        for (String candidate : ids) {
            if (candidate.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
