/*
 * Carries a download state and task url; the no-argument form leaves state 0 and url null.
 */
package com.jalnetia.xheducation.bean;

//EventBus下载事件：下载状态及任务url（无参时仅通知刷新）
public class AnyEventType {
    private int state;
    private String url;

    public AnyEventType() {
    }

    public AnyEventType(int state, String url) {
        this.state = state;
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
