package com.cybozu.kunailite.mail.h2.parse.handler;

/**
 * Base for handlers whose element name is set through setTagName instead of being fixed in code.
 */
public abstract class NamedTagParser extends BranchMatcher
{
    /**
     * Tag name is required to match.
     */
    protected String tagName;

    public void setTagName(String name)
    {
        this.tagName = name;
    }
}
