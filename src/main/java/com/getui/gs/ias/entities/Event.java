package com.getui.gs.ias.entities;

import org.json.JSONObject;

/**
 * 一条埋点事件 (表 e 的一行). type: 1 点击, 13/15 自定义, 14 用户属性
 */
public class Event {
    private int id;
    private String eventId;
    private long beginTime;
    private long endTime;
    private int type = -1;
    private int category = -1;
    private JSONObject jsonObject;
    private String data;
    private String qudao;
    private String version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setQudao(String qudao) {
        this.qudao = qudao;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
