/*
 * Pairs a mutable String value with a boolean flag. The value starts null and the flag false until
 * their setters run.
 */
package com.cybozu.kunailite.schedule.bean;

public class StringFlagBean {
    private String value;

    private boolean flag;

    public String getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setValue( String value ) {
        this.value = value;
    }

    public void setFlag( boolean flag ) {
        this.flag = flag;
    }
}
