/*
 * Empty interface used as the type of the date-time dialog's listener.
 */
package com.cybozu.kunailite.common.ui;

public interface OnDateTimeSetListener {}
