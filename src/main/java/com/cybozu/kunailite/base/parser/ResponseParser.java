/*
 * Turns SOAP response trees of XmlElement nodes into lists of model objects for the service
 * classes. The recursive collect methods walk the whole tree depth-first, parents before children.
 * They build one object from every element with a given name by copying known attributes into
 * setters. The "returns" readers instead follow first children down to an element named returns
 * and treat each of its children as a group with nested entries keyed by the group's key.
 * getFilteredItems collects through FilterType and then removes duplicates, and each public getter
 * builds a fresh list per call.
 */
package com.cybozu.kunailite.base.parser;

import androidx.core.app.h;

import com.cybozu.kunailite.base.model.AppInfo;
import com.cybozu.kunailite.base.model.FilterType;
import com.cybozu.kunailite.base.model.LinkInfo;
import com.cybozu.kunailite.base.model.PathBuilder;
import com.cybozu.kunailite.base.model.ValueHolder;
import com.cybozu.kunailite.common.bean.Bookmark;
import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.bean.ItemGroup;
import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.constant.ActiveState;
import com.cybozu.kunailite.common.constant.CalendarEventType;
import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Has no fields, so one instance can be reused and its results depend only on the tree passed in.
 */
public class ResponseParser {

    /**
     * Find items by name.
     *
     * @param root
     *            the root
     * @param name
     *            the name
     * @return the list
     */
    public List findItemsByName(XmlElement root, String name) {
        h.a(root);

        List list = new ArrayList();
        // Each element whose name equals name yields one ValueHolder with its text; a null name
        // matches nothing because equals(null) is false.
        collectItemsNamed(root, list, name);
        return list;
    }

    /**
     * Find applications.
     *
     * @param root
     *            the root
     * @return the application items
     */
    public List getApplications(XmlElement root) {
        h.a(root);
        List list = new ArrayList();
        // Yields one LinkInfo per application element, with the code attribute in the url and an
        // active flag in the title.
        collectApplications(root, list);
        return list;
    }

    /**
     * Find organizations with their members.
     *
     * @param root
     *            the root
     * @return the group items
     */
    public List getGroupMembers(XmlElement root) {
        h.a(root);
        List list = new ArrayList(0);
        XmlElement rootXml = root;
        boolean haveChild = true;
        // Follows only the first child at each level until an element named returns in any case,
        // e.g. Envelope > Body > Response > returns. Reaching a childless element first leaves
        // haveChild false, and the empty list is returned.
        while (true) {
            if (rootXml.getName().toLowerCase().equals("returns")) {
                break;
            }
            if (KunaiCommonUtil.isCollectionEmpty(rootXml
                    .getChildren())) {
                haveChild = false;
                break;
            }
            rootXml = (XmlElement) rootXml.getChildren().get(0);
        }
        if (haveChild) {
            // Each child of returns is read as one group.
            List absenceGroupMembers$GroupItems =rootXml.getChildren();
            ItemGroup itemGroup;
                // The add runs in the loop update, so every group is added, including one with no
                // children, whose attachments and images stay unset.
                for (Iterator variableIterator = absenceGroupMembers$GroupItems.iterator(); variableIterator.hasNext(); list.add(itemGroup)) {
                    XmlElement xmlElement = (XmlElement) variableIterator.next();
                    itemGroup = new ItemGroup();
                    parseGroupHeader(xmlElement, itemGroup);
                    if (!KunaiCommonUtil.isCollectionEmpty(xmlElement.getChildren())) {
                        List attachments = new ArrayList(0);
                        List pictures = new ArrayList(0);
                        for (Iterator iterator = xmlElement.getChildren().iterator(); iterator
                                .hasNext(); ) {
                            XmlElement xmlElement1 = (XmlElement) iterator
                                    .next();
                            // An organization child becomes a NameValue pairing the group's key
                            // with its own key attribute. Without that attribute, a NameValue with
                            // unset fields is still added.
                            if (xmlElement1.getName().equals("organization")) {
                                NameValue nameValue = new NameValue();
                                XmlAttribute xmlAttribute;
                                for (Iterator iterator1 = xmlElement1
                                        .getAttributes().iterator(); iterator1
                                        .hasNext(); ) {
                                    xmlAttribute = (XmlAttribute) iterator1
                                            .next();
                                    if (xmlAttribute.getName().equals("key")) {
                                        nameValue
                                                .setName(itemGroup.getId());
                                        nameValue.setValue(xmlAttribute.getValue());
                                    }
                                }
                                attachments.add(nameValue);

                            } else {
                                // Each member under members becomes a NameValue of (group key,
                                // member id) and is stored as the group's images.
                                if (xmlElement1.getName().equals("members")&& !KunaiCommonUtil.isCollectionEmpty(xmlElement1.getChildren())) {
                                    List memberList =xmlElement1.getChildren();
                                    for (Iterator iterator1 = memberList.iterator(); iterator1
                                            .hasNext(); ) {
                                        XmlElement xmlElement2 = (XmlElement) iterator1
                                                .next();
                                        NameValue nameValue = new NameValue();
                                        XmlAttribute xmlAttribute;
                                        for (Iterator iterator2 = xmlElement2
                                                .getAttributes().iterator(); iterator2
                                                .hasNext(); ) {
                                            xmlAttribute = (XmlAttribute) iterator2
                                                    .next();
                                            if (xmlAttribute.getName().equals("id")) {
                                                nameValue.setName(itemGroup
                                                        .getId());
                                                nameValue.setValue(xmlAttribute
                                                        .getValue());
                                            }
                                        }
                                        pictures.add(nameValue);

                                    }

                                }
                            }

                        }

                        // Set only for groups that have children; both lists may be empty when no
                        // child matched.
                        itemGroup.setAttachments(attachments);
                        itemGroup.setImages(pictures);
                    }
                }

        }
        return list;
    }

    /**
     * Gets the my groups.
     *
     * @param root
     *            the root
     * @return the my groups
     */
    public List getMyGroups(XmlElement root) {
        h.a(root);

        List list = new ArrayList(0);
        collectItemsWithTag(root, list, "my_group_item");
        return list;
    }

    /**
     * Gets the groups with their belonging members.
     *
     * @param root
     *            the root
     * @return the groups
     */
    public List getBelongMembers(XmlElement root) {
        h.a(root);
        List groups = new ArrayList(0);
        XmlElement returnsXml = root;
        boolean haveChild = true;
        // Same first-child descent to returns as in getGroupMembers.
        while (true) {
            if (returnsXml.getName().toLowerCase().equals("returns")) {
                break;
            }
            if (KunaiCommonUtil.isCollectionEmpty(returnsXml.getChildren())) {
                haveChild = false;
                break;
            }
            returnsXml = (XmlElement) returnsXml.getChildren().get(0);
        }
        if (haveChild) {
            for (Iterator iterator = returnsXml.getChildren().iterator(); iterator.hasNext(); ) {
                XmlElement groupXml = (XmlElement) iterator.next();
                ItemGroup itemGroup = new ItemGroup();
                parseGroupHeader(groupXml, itemGroup);
                if (!KunaiCommonUtil.isCollectionEmpty(groupXml.getChildren())) {
                    List members = new ArrayList(0);
                    for (Iterator iterator1 = groupXml.getChildren().iterator(); iterator1.hasNext(); ) {
                        XmlElement memberXml = (XmlElement) iterator1.next();
                        // Only belong_member children count, and their text is the member value
                        // paired with the group's key.
                        if (memberXml.getName().equals("belong_member")) {
                            NameValue member = new NameValue();
                            member.setName(itemGroup.getId());
                            member.setValue(memberXml.getText());
                            members.add(member);
                        }
                    }
                    // Left unset for a group without children, while the group itself is still
                    // added below.
                    itemGroup.setImages(members);
                }
                groups.add(itemGroup);
            }
        }
        return groups;
    }

    /**
     * Find regions and cities.
     *
     * @param root
     *            the root
     * @return the pairs
     */
    public List getRegionsAndCities(XmlElement root) {
        // Starts with an empty region, so cities that are not inside any region are paired with
        // "".
        List list = new ArrayList();
        collectRegionsCities(root, list, "");
        return list;
    }

    /**
     * Find user items.
     *
     * @param root
     *            the root
     * @return the user items
     */
    public List getUserItems(XmlElement root) {
        h.a(root);

        List list = new ArrayList(0);
        collectUserItems(root, list);
        return list;
    }

    /**
     * Find user list.
     *
     * @param root
     *            the root
     * @return the users list
     */
    public List getUsersList(XmlElement root) {
        h.a(root);

        List list = new ArrayList(0);
        collectUsers(root, list);
        return list;
    }

    /**
     * Collect all items with "name".
     *
     * @param root
     *            the root
     * @param mailAppIdlist
     *            the mail app idlist
     * @param name
     *            the name
     */
    private void collectItemsNamed(XmlElement root, List mailAppIdlist, String name) {
        if (!h.e(root.getName()) && root.getName().equals(name)) {
            ValueHolder holder = new ValueHolder();
            holder.setValue(root.getText());
            mailAppIdlist.add(holder);

        }
        List children = root.getChildren();

        XmlElement ele;
        // The recursive call sits in the loop update and runs on each child right after it is
        // read. This gives a pre-order walk that also descends into matched elements, so nested
        // matches are collected as well.
        for (Iterator iterator = children.iterator(); iterator.hasNext(); collectItemsNamed(ele, mailAppIdlist, name)) {
            ele = (XmlElement) iterator.next();
        }
    }

    /**
     * Collect all "application" included.
     *
     * @param root
     *            the root
     * @param list
     *            the list
     */
    private void collectApplications(XmlElement root, List list) {
        if (!h.e(root.getName())&& root.getName().equals("application")) {
            LinkInfo appItem = new LinkInfo();
            ActiveState activeState;
            XmlAttribute attr;
            for (Iterator iterator = root.getAttributes().iterator(); iterator
                    .hasNext(); ) {
                attr = (XmlAttribute) iterator.next();
                if (attr.getName().equals("code")) {
                    appItem.setUrl(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("status")) {
                    activeState = ActiveState.ACTIVE;
                    // Both sides are lowercased, so "Active" gives "1" and "suspended" gives "0".
                    // Without a status attribute the title stays unset.
                    appItem.setTitle(attr.getValue().toLowerCase().equals(activeState.name().toLowerCase()) ? "1": "0");
                    continue;
                }
            }
            list.add(appItem);
        }
        List children = root.getChildren();
        XmlElement ele;
        for (Iterator iterator = children.iterator(); iterator.hasNext(); collectApplications(ele, list)) {
            ele = (XmlElement) iterator.next();
        }
    }

    /**
     * Parses the group header.
     *
     * @param root
     *            the root
     * @param itemGroup
     *            the item group
     */
    private void parseGroupHeader(XmlElement root, ItemGroup itemGroup) {
        // Maps key to id, name to name, version to label, order to order and description to
        // description, and ignores any other attribute. The id set here becomes the name of every
        // NameValue built for this group.
        XmlAttribute attr;
        for (Iterator iterator = root.getAttributes().iterator(); iterator.hasNext(); ) {
            attr = (XmlAttribute) iterator.next();
            if (attr.getName().equals("key")) {
                itemGroup.setId(attr.getValue());
            } else {
                if (attr.getName().equals("name")) {
                    itemGroup.setName(attr.getValue());
                } else {
                    if (attr.getName().equals("version")) {
                        itemGroup.setLabel(attr.getValue());
                    } else {
                        if (attr.getName().equals("order")) {
                            itemGroup.setOrder(attr.getValue());
                        } else {
                            if (attr.getName().equals("description")) {
                                itemGroup.setDescription(attr.getValue());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the belong facility.
     *
     * @param root
     *            the root
     * @return the belong facility
     */
    public List getBelongFacilities(XmlElement root) {
        h.a(root);
        boolean haveChild = false;
        List belongFacilities = new ArrayList(0);
        XmlElement absenceBelongFacility = root;
        // The flag works the other way round from getGroupMembers: it starts false and turns true
        // only when returns is found, which gives the same result.
        while (true) {
            if (absenceBelongFacility.getName().toLowerCase().equals("returns")) {
                haveChild = true;
                break;
            }

            if (KunaiCommonUtil.isCollectionEmpty(absenceBelongFacility.getChildren())) {
                break;
            }

            absenceBelongFacility = (XmlElement) absenceBelongFacility.getChildren().get(0);
        }

        if (haveChild) {
            List children = absenceBelongFacility.getChildren();
            ItemGroup itemGroup;
            for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
                XmlElement child = (XmlElement) iterator.next();
                itemGroup = new ItemGroup();
                parseGroupHeader(child, itemGroup);

                if (!KunaiCommonUtil.isCollectionEmpty(child.getChildren())) {
                    for (Iterator iterator1 = child.getChildren().iterator(); iterator1.hasNext(); ) {
                        XmlElement xmlElement1 = (XmlElement) iterator1
                                .next();
                        // Unlike the other group readers, this flattens everything into a single
                        // list of (group key, facility text) pairs, and the ItemGroups themselves
                        // are dropped.
                        if (xmlElement1.getName().equals("belong_facility")) {
                            NameValue nameValue = new NameValue();
                            nameValue.setName(itemGroup.getId());
                            nameValue.setValue(xmlElement1.getText());
                            belongFacilities.add(nameValue);
                        }
                    }

                }
            }

        }
        return belongFacilities;
    }

    /**
     * Collect all members of the group node.
     *
     * @param root
     *            the root
     * @param list
     *            the list
     * @param tagName
     *            the tag name
     */
    private void collectItemsWithTag(XmlElement root, List list, String tagName) {
        // Maps id to id, version to label and operation to operation. Serves both my_group_item
        // and organization_item.
        if (!h.e(root.getName())&& root.getName().equals(tagName)) {
            ItemGroup group = new ItemGroup();
            XmlAttribute attr;
            for (Iterator iterator = root.getAttributes().iterator(); iterator
                    .hasNext(); ) {
                attr = (XmlAttribute) iterator.next();
                if (attr.getName().equals("id")) {
                    group.setId(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("version")) {
                    group.setLabel(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("operation")) {
                    group.setOperation(attr.getValue());
                    continue;
                }
            }
            list.add(group);
        }
        List children = root.getChildren();
        XmlElement ele;
        for (Iterator iterator = children.iterator(); iterator.hasNext(); collectItemsWithTag(ele, list, tagName)) {
            ele = (XmlElement) iterator.next();
        }
    }

    /**
     * Collect calendar items.
     *
     * @param root
     *            the root
     * @param list
     *            the list
     */
    public void collectCalendarEvents(XmlElement root,List list) {
        // Public and appending, so results add to whatever the caller's list already holds.
        if (!h.e(root.getName())&& root.getName().equals("calendar_event")) {
            Bookmark item = new Bookmark();
            XmlAttribute attr;
            String value;
            for (Iterator iterator = root.getAttributes().iterator(); iterator
                    .hasNext(); ) {
                attr = (XmlAttribute) iterator.next();
                value = attr.getValue();
                if (attr.getName().equals("date")) {
                    // The date is read in the yyyy-MM-dd pattern and stored as a millisecond count
                    // in decimal text in the url.
                    item.setUrl(String.valueOf(KunaiCommonUtil.parseDateToMillis(value, "yyyy-MM-dd")));
                    continue;
                }
                if (attr.getName().equals("content")) {
                    item.setTitle(value);
                    continue;
                }
                if (attr.getName().equals("type")) {
                    // The type is upper-cased and resolved by Enum.valueOf, so an unknown type
                    // throws IllegalArgumentException out of the walk. The stored position is the
                    // constant's ordinal, so reordering CalendarEventType changes it.
                    item.setPosition(CalendarEventType.valueOf(value.toUpperCase()).ordinal());
                    continue;
                }
            }
            list.add(item);
        }
        List children = root.getChildren();

        XmlElement ele;
        for (Iterator iterator = children.iterator(); iterator.hasNext(); collectCalendarEvents(ele,list)) {
            ele = (XmlElement) iterator.next();
        }
    }

    /**
     * Collect all (<region>, <city>) pairs
     */
    private void collectRegionsCities(XmlElement root, List list, String region) {
        // region is a parameter, so a region's name reaches only its descendants. For <region
        // name="A"><city name="x"/></region><city name="y"/> at top level, this gives (A, x) and
        // ("", y).
        if ("region".equals(root.getName())) {
            for (XmlAttribute attr : (List<XmlAttribute>) root.getAttributes()) {
                if ("name".equals(attr.getName())) {
                    region = attr.getValue();
                }
            }
        }
        if ("city".equals(root.getName())) {
            // A city without a name attribute is still added, carrying only its region.
            PathBuilder pair = new PathBuilder(region);
            for (XmlAttribute attr : (List<XmlAttribute>) root.getAttributes()) {
                String val = attr.getValue();
                if ("name".equals(attr.getName())) {
                    pair.setName(val);
                }
            }
            list.add(pair);
        }
        for (XmlElement ele : (List<XmlElement>) root.getChildren()) {
            collectRegionsCities(ele, list, region);
        }
    }

    /**
     * Collect "user_item" included.
     *
     * @param root
     *            the root
     * @param userItems
     *            the user items
     */
    private void collectUserItems(XmlElement root, List userItems) {
        // Stores id in fax, version in email and operation in mobile. getUserVersions in
        // UserDataService reads fax and email back as id and version.
        if (!h.e(root.getName())&& root.getName().equals("user_item")) {
            ContactInfo userItem = new ContactInfo();
            for (Iterator iterator = root.getAttributes().iterator(); iterator.hasNext(); ) {

                XmlAttribute attr = (XmlAttribute) iterator.next();
                if (attr.getName().equals("id")) {
                    userItem.setFax(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("version")) {
                    userItem.setEmail(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("operation")) {
                    userItem.setMobile(attr.getValue());
                    continue;
                }
            }
            userItems.add(userItem);

        }
        List children = root.getChildren();
        // The next child is read and recursed into inside the loop update, so the loop body is
        // empty.
        for (Iterator iterator1 = children.iterator(); iterator1.hasNext(); collectUserItems((XmlElement) iterator1.next(), userItems)) {
        }
    }

    /**
     * Find organization items.
     *
     * @param root
     *            the root
     * @return the group items
     */
    public List getOrganizationItems(XmlElement root) {
        h.a(root);

        List list = new ArrayList(0);
        collectItemsWithTag(root, list, "organization_item");
        return list;
    }

    /**
     * Collect all "user" included.
     *
     * @param root
     *            the root
     * @param userItems
     *            the user items
     */
    private void collectUsers(XmlElement root, List userItems) {
        // Maps key to fax, version to email, order to phone, name to lastName, status to
        // departmentName, reading to companyName, phone to zipCode, title to city,
        // primary_organization to country, url to state, email to title and description to street.
        // Readers of ContactInfo rely on these pairings, e.g. fax as the user id in
        // getUserVersions.
        if (!h.e(root.getName())&& root.getName().equals("user")) {
            ContactInfo userItem = new ContactInfo();
            XmlAttribute attr;
            for (Iterator iterator = root.getAttributes().iterator(); iterator.hasNext(); ) {
                attr = (XmlAttribute) iterator.next();
                if (attr.getName().equals("key")) {
                    userItem.setFax(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("version")) {
                    userItem.setEmail(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("order")) {
                    userItem.setPhone(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("name")) {
                    userItem.setLastName(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("status")) {
                    userItem.setDepartmentName(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("reading")) {
                    userItem.setCompanyName(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("phone")) {
                    userItem.setZipCode(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("title")) {
                    userItem.setCity(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("primary_organization")) {
                    userItem.setCountry(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("url")) {
                    userItem.setState(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("email")) {
                    userItem.setTitle(attr.getValue());
                    continue;
                }
                if (attr.getName().equals("description")) {
                    userItem.setStreet(attr.getValue());
                    continue;
                }
            }
            userItems.add(userItem);

        }
        List children = root.getChildren();

        XmlElement ele;
        for (Iterator iterator = children.iterator(); iterator.hasNext(); collectUsers(ele, userItems)) {
            ele = (XmlElement) iterator.next();
        }
    }

    public List getFilteredItems(XmlElement root) {
        // Returns null rather than an empty list for a null or childless root; otherwise a list,
        // possibly empty.
        if (root == null || KunaiCommonUtil.isCollectionEmpty(root.getChildren())) {
            return null;
        }
        LinkedList<AppInfo> result = new LinkedList<AppInfo>();
        // Every FilterType is tried on each node, in the order of values().
        collectMatchingNodes(root, result, FilterType.values());
        if (!KunaiCommonUtil.isCollectionEmpty(result)) {
            ArrayList<String> titleHashset = new ArrayList<String>();
            boolean isMailExisted = false;
            boolean isMessageExisted = false;
            boolean isScheduleExisted = false;
            boolean isWorkflowExisted = false;
            boolean isNotificationExisted = false;
            // Walk backwards so removals do not shift unvisited items; keep one item per app type or title
            for (int i = result.size() - 1; i >= 0; --i) {
                AppInfo infoItem = result.get(i);
                // Items without the Kunai tag are removed before any type is considered.
                if (!infoItem.hasKunaiTag()) {
                    result.remove(infoItem);
                    continue;
                }
                String title = infoItem.getTitle();
                // The type checks run in a fixed order, so a title that matches several types
                // counts only toward the first. Walking backwards keeps the last item of each type
                // in document order: with mail items at indexes 1 and 4, index 4 is kept and index
                // 1 is removed.
                if (AppTypeMatcher.isMailApp(title)) {
                    if (isMailExisted) {
                        result.remove(infoItem);
                        continue;
                    }
                    isMailExisted = true;
                    continue;
                }
                if (AppTypeMatcher.isMessageApp(title)) {
                    if (isMessageExisted) {
                        result.remove(infoItem);
                        continue;
                    }
                    isMessageExisted = true;
                    continue;
                }
                if (AppTypeMatcher.isScheduleApp(title)) {
                    if (isScheduleExisted) {
                        result.remove(infoItem);
                        continue;
                    }
                    isScheduleExisted = true;
                    continue;
                }
                if (AppTypeMatcher.isWorkflowApp(title)) {
                    if (isWorkflowExisted) {
                        result.remove(infoItem);
                        continue;
                    }
                    isWorkflowExisted = true;
                    continue;
                }
                if (AppTypeMatcher.isNotificationApp(title)) {
                    if (isNotificationExisted) {
                        result.remove(infoItem);
                        continue;
                    }
                    isNotificationExisted = true;
                    continue;
                }
                // Titles that match no app type are kept once per distinct title, again the last
                // occurrence.
                if (!titleHashset.contains(title)) {
                    titleHashset.add(title);
                    continue;
                }
                result.remove(infoItem);
            }
        }
        return result;
    }

    private void collectMatchingNodes(XmlElement root, LinkedList<AppInfo> mailAppIdlist, FilterType[] designToolItems) {
        // Stop at the first filter that accepts this node
        for (FilterType filter : designToolItems) {
            if (filter.collectIfMatches(root, mailAppIdlist)) break;
        }
        // Children are walked even when a filter accepted this node, so nested matches are also
        // collected.
        for (XmlElement ele : (List<XmlElement>) root.getChildren()) {
            this.collectMatchingNodes(ele, mailAppIdlist, designToolItems);
        }
    }

}
