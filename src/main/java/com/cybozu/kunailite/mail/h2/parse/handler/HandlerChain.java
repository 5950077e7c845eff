/*
 * Holds an ordered list of matchers and a shared two-entry input map; callers set the element and
 * target with setTrueValue and setFalseValue, then call dispatch, which offers the map to each
 * handler in insertion order and stops at the first that reports a match.
 */
package com.cybozu.kunailite.mail.h2.parse.handler;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.h2.parse.MapMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class HandlerChain
{
    protected List handlers = new ArrayList();

    // "true" holds the parsed element, "false" the object to fill
    protected HashMap values = new HashMap();

    protected void addHandler(MapMatcher handler)
    {
        // Null handlers are dropped so dispatch never calls through a null.
        if (handler != null) {
            this.handlers.add(handler);
        }
    }

    public void setFalseValue(Object value)
    {
        this.values.put("false", value);
    }

    public boolean dispatch()
    {
        boolean result = false;
        if (!KunaiCommonUtil.isCollectionEmpty(this.handlers)) {
            Iterator iterator = this.handlers.iterator();
            while (iterator.hasNext()) {
                MapMatcher handler = (MapMatcher) iterator.next();
                // First match wins: a handler added earlier for the same tag shadows any later
                // one.
                if (handler.matches(this.values)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void setTrueValue(Object xmlElm)
    {
        this.values.put("true", xmlElm);
    }
}
