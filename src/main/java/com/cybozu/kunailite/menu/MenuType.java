package com.cybozu.kunailite.menu;

public enum MenuType {
    /** Link node */
    Link ("Link"),
    Empty ("Empty"),
    /** Balloon menu node */
    BalloonMenu ("BalloonMenu");


    private String label;

    private MenuType(String label) {
        this.label = label;
    }

    /**
     * ラベルよりEnumを取得します.
     * @param label ラベル
     * @return Enum値 なければEmpty
     */
    public static MenuType fromLabel(String label) {
        for (MenuType t : values()) {
            if (t.label.equals(label)) {
                return t;
            }
        }
        return MenuType.Empty;
    }
}
