/*
 * Filter values ALL, SUCCESS and FAIL, tied to the codes 0 to 2.
 */
package com.cybozu.kunailite.common.bean;

public enum ResultFilter {
    ALL(0),
    SUCCESS(1),
    FAIL(2);

    private final int code;

    private ResultFilter(int paramInt) {
        this.code = paramInt;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over values(): fromCode(1) returns SUCCESS, and any code outside 0 to 2
     * returns null, so callers must handle null.
     */
    public static ResultFilter fromCode(int paramInt) {
        ResultFilter[] arrayOfResultFilter = values();
        int i = arrayOfResultFilter.length;
        for (int j = 0; j < i; j++) {
            ResultFilter localResultFilter = arrayOfResultFilter[j];
            if (localResultFilter.code == paramInt) {
                return localResultFilter;
            }
        }
        return null;
    }

}
