/*
 * Rebuilds a KunaiException from a Parcel by reading the fields in the order writeToParcel writes
 * them; anything not written keeps its default.
 */
package com.cybozu.kunailite.common.exception;

import android.os.Parcel;
import android.os.Parcelable;

final class KunaiExceptionCreator implements Parcelable.Creator
{
	public Object createFromParcel(Parcel in) 
	{
		KunaiException e=new KunaiException();
		// The parcelled value replaces the default code, so it can come back null if null was
		// written.
		e.code=in.readString();
		e.description=in.readString();
        e.reason=in.readString();
        e.suggestion=in.readString();
        e.detail=in.readString();
        e.statusCode=in.readInt();
		return e;
      }

    public Object[] newArray(int size) 
    {
      return new KunaiException[size];
    }        
};
