/*
 * Gson target for the log_event reply; Analytics reads data.complete, and treats a missing
 * response or missing data as not complete.
 */
package com.norvetec.models;

public class AnalyticsResponse extends ServerResponse {

    public AnalyticsStatus data;

    public class AnalyticsStatus {
        public boolean complete;

        @Override
        public String toString() {
            return String.format("<AnalyticsStatus: Successful: %b>", complete);
        }
    }

    @Override
    protected Object getData() {
        return data;
    }
}
