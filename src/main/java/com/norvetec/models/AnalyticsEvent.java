/*
 * Plain event record that Analytics fills in and JsonServer serializes with Gson as a POST body;
 * toString prints "<None>" when arguments is absent.
 */
package com.norvetec.models;

import java.util.Map;

public class AnalyticsEvent {
    public String name;

    public long duration;

    public Map<String, Object> arguments;

    @Override
    public String toString() {
        return String.format("<AnalyticsEvent: name: %s; duration: %d; arguments: %s>",
                this.name, this.duration, this.arguments == null ? "<None>" : this.arguments.toString());
    }
}
