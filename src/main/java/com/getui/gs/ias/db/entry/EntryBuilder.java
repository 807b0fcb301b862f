/*
 * Collects page-visit fields through chained setters, each returning this builder, and hands the
 * builder itself to the PageEvent constructor in build().
 */
package com.getui.gs.ias.db.entry;

public class EntryBuilder {

    /**
     * Fields are package-private, so code in this package such as the PageEvent constructor can
     * read them directly; time fields left unset stay 0.
     */
    long exitTime;
    String fromPage;
    String pageName;
    long enterTime;
    String title;
    String webViewTitle;
    /**
     * Stays null unless setExitFlag is called, as do the other String fields.
     */
    String exitFlag;

    /**
     * Each call constructs a new PageEvent from the fields as they are at that moment.
     */
    public PageEvent build() {
        return new PageEvent(this);
    }

    public EntryBuilder setExitTime(long exitTime) {
        this.exitTime = exitTime;
        return this;
    }

    public EntryBuilder setFromPage(String fromPage) {
        this.fromPage = fromPage;
        return this;
    }


    public EntryBuilder setEnterTime(long enterTime) {
        this.enterTime = enterTime;
        return this;
    }

    public EntryBuilder setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public EntryBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public EntryBuilder setWebViewTitle(String webViewTitle) {
        this.webViewTitle = webViewTitle;
        return this;
    }


    public EntryBuilder setExitFlag(String exitFlag) {
        this.exitFlag = exitFlag;
        return this;
    }
}
