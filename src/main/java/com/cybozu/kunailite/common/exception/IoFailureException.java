/*
 * Marker subclass of IOException with no members of its own.
 */
package com.cybozu.kunailite.common.exception;

import java.io.IOException;

public class IoFailureException extends IOException
{

}
