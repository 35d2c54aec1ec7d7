/*
 * Holds a title and a web URI as a plain mutable pair; each setter stores its value as given and
 * each getter returns it unchanged.
 */
package com.briroza.findplug.tool.help;

public class HelpBean {
    private String mTitle;
    private String mWebUri;

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setWebUri(String webUri) {
        this.mWebUri = webUri;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getWebUri() {
        return mWebUri;
    }
}
