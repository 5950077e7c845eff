/*
 * Declares five event actions as a plain enum with no fields or methods.
 */
package com.cybozu.kunailite.ui.schedule;

enum EventAction {Edit, Leave, Delete, Map, Phone};
