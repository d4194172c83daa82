/*
 * One queued track row: its _id and stored JSON text, both shown by toString.
 */
package com.galravex.lib.db.track;

public class TrackLogEntity {
    private final long id;
    private final String paramJson;

    public TrackLogEntity(long id, String paramJson) {
        this.id = id;
        this.paramJson = paramJson;
    }

    public String getParamJson() {
        return paramJson;
    }

    @Override
    public String toString() {
        return "TrackLogEntity{id=" + id + ", paramJson=" + paramJson + "}";
    }
}
