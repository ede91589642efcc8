package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * Times are primitive longs, so an unset start or end reads as 0 rather than null.
 */
public class Session {
    private long endTime;
    private String label;
    private String note;
    private long startTime;

    public long getEndTime() {
        return this.endTime;
    }

    public String getLabel() {
        return this.label;
    }

    public String getNote() {
        return this.note;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
