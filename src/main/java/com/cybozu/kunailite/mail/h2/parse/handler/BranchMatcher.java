/*
 * Adapts the map-based MapMatcher contract to typed handlers: matches unpacks the element and the
 * target object from the map and lets the subclass decide.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.mail.h2.parse.MapMatcher;

import java.util.Map;

public abstract class BranchMatcher implements MapMatcher {

    @Override
    public boolean matches(Map dataMap) {
        boolean matching = true;
        // A null map or a missing entry counts as no match, so matchTagged never receives null.
        if (dataMap != null) {
            // "true" holds the parsed element, "false" the object to fill
            Object xmlElement = dataMap.get("true");
            Object resultObj = dataMap.get("false");
            if (xmlElement != null && resultObj != null) {
                matching = matchTagged((XmlElement) xmlElement, resultObj);
            } else {
                matching = false;
            }
        } else {
            matching = false;
        }
        return matching;
    }

    public abstract boolean matchTagged(XmlElement xmlElement, Object result);
}
