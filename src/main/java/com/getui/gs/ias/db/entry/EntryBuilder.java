package com.getui.gs.ias.db.entry;

public class EntryBuilder {

    long createdAt;
    String type;
    String key;
    long expiresAt;
    String data;
    String tag;
    String owner;

    public PageEvent build() {
        return new PageEvent(this);
    }

    public EntryBuilder setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public EntryBuilder setType(String type) {
        this.type = type;
        return this;
    }


    public EntryBuilder setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
        return this;
    }

    public EntryBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public EntryBuilder setData(String data) {
        this.data = data;
        return this;
    }

    public EntryBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }


    public EntryBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }
}
