/*
 * Holds a single status string, which is null until set.
 */
package com.torsatix.model;

public class ServerStatusResponse {

    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
