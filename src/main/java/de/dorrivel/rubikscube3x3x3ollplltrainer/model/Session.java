package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * The id and duration are primitive longs, so an unset one reads as 0 rather than null.
 */
public class Session {
    private long duration;
    private String notice;
    private String algorithm;
    private long id;

    public long getDuration() {
        return this.duration;
    }

    public String getNotice() {
        return this.notice;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public long getId() {
        return this.id;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setId(long id) {
        this.id = id;
    }
}
