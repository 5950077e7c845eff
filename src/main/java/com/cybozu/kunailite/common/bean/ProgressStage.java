/*
 * Three stages, ALL, START and COMPLETE, tied to the codes 0, 1 and 2.
 */
package com.cybozu.kunailite.common.bean;

public enum ProgressStage {
    ALL(0),
    START(1),
    COMPLETE(2);

    private final int code;

    private ProgressStage(int paramInt) {
        this.code = paramInt;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the values in declaration order and returns the first with a matching code, so
     * fromCode(2) gives COMPLETE and an unknown code such as 5 gives null.
     */
    public static ProgressStage fromCode(int paramInt) {
        ProgressStage[] arrayOfProgressStage = values();
        int i = arrayOfProgressStage.length;
        for (int j = 0; j < i; j++) {
            ProgressStage localProgressStage = arrayOfProgressStage[j];
            if (localProgressStage.code == paramInt) {
                return localProgressStage;
            }
        }
        return null;
    }

}
