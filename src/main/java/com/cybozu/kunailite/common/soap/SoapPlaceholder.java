package com.cybozu.kunailite.common.soap;

/**
 * Fragment of an {@link XmlElement}; carries no data.
 *
 */
public class SoapPlaceholder {
}
