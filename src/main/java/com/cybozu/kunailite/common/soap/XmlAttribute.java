package com.cybozu.kunailite.common.soap;

import com.cybozu.kunailite.common.bean.NameValue;

/**
 * An attribute of an {@link XmlElement}: a name and value pair.
 */
public class XmlAttribute extends NameValue {
}
