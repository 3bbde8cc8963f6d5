/*
 * Statistics event request that adds an event ID and one or two content strings to the base
 * request bean. The fields are public, so they can be read and written directly as well as through
 * the getters and setters.
 */
package com.dalvanix.screen.bean.request;

import com.dalvanix.screen.bean.BaseRequestBean;

public class StatisticsRequset extends BaseRequestBean {

    /**
     * 	事件ID
     */
    public String eventId;
    /**
     * 	事件内容1
     */
    public String content1;
    /**
     * 	事件内容2
     */
    public String content2;

    /**
     * With this constructor content2 stays null.
     */
    public StatisticsRequset(String eventId, String content1) {
        this.eventId = eventId;
        this.content1 = content1;
    }

    public StatisticsRequset(String eventId, String content1, String content2) {
        this.eventId = eventId;
        this.content1 = content1;
        this.content2 = content2;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }
}
