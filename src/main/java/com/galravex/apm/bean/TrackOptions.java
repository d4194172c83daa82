/*
 * Pairs a user id with a server id, both given to the constructor.
 */
package com.galravex.apm.bean;

public class TrackOptions {
    public String userId;
    public String serverId;

    public TrackOptions(String userId, String serverId) {
        this.userId = userId;
        this.serverId = serverId;
    }
}
