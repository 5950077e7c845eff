package com.cybozu.kunailite.common.provider;

/** Marker interface */
public interface Marker
{
}
