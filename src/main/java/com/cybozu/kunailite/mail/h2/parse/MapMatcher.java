/*
 * Contract for handlers that test an input map and report a match.
 */
package com.cybozu.kunailite.mail.h2.parse;

import java.util.Map;

public interface MapMatcher {
    
    boolean matches(Map dataMap);
}
