package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * Company news item from the news site. text is the HTML body of the detail reply.
 */
public class NewsEntity implements Serializable {
    private String id;
    private String title;
    private String date;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
