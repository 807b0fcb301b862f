/*
 * Plain data holder for one page visit: the page and the page it came from, enter and exit times,
 * titles and an exit flag. It also carries rowId, which PageEventDao fills when reading a row so
 * the same object can later be deleted by that id.
 */
package com.getui.gs.ias.db.entry;

public class PageEvent {

    private long rowId; // db insert row id
    private String fromPage; // from 页面
    private long exitTime; // 离开时间
    private String pageName; // 页面名
    private long enterTime; // 进入时间
    private String title; // 界面title
    private String webViewTitle; // webview title
    /**
     * Stored and read back as is in column p, unlike the text fields, which PageEventDao passes
     * through cipher.
     */
    private String exitFlag;

    /**
     * Used by PageEventDao when reading a row, which then fills each field through the setters.
     */
    public PageEvent() {

    }

    /**
     * Copies every field from the builder except rowId, which stays 0 until a database read sets
     * it.
     */
    public PageEvent(EntryBuilder builder) {
        this.exitTime = builder.exitTime;
        this.fromPage = builder.fromPage;
        this.pageName = builder.pageName;
        this.enterTime = builder.enterTime;
        this.title = builder.title;
        this.webViewTitle = builder.webViewTitle;
        this.exitFlag = builder.exitFlag;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public String getFromPage() {
        return fromPage;
    }

    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getExitTime() {
        return exitTime;
    }

    public void setWebViewTitle(String webViewTitle) {
        this.webViewTitle = webViewTitle;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setExitFlag(String exitFlag) {
        this.exitFlag = exitFlag;
    }

    public String getTitle() {
        return title;
    }

    public String getWebViewTitle() {
        return webViewTitle;
    }

    public String getExitFlag() {
        return exitFlag;
    }

}
