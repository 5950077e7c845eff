/*
 * Empty type; ReportServiceConfig takes one in its constructor but never reads it.
 */
package com.cybozu.kunailite.base;

class ReportServiceArgs {
}
