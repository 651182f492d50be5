/*
 * Holds one row of ready-formatted text for a records list. All fields are final, so a row changes
 * only by building a new instance.
 */
package com.norvefen.divisionmemorizer;

/**
 * One row of a time records page, as TimeRecordAdapter shows it.
 */
public class TimeRecord {

    final String initials;
    final String time;
    final String date;
    /**
     * correct and attempted make up the score shown in place of the date.
     */
    final String correct;
    final String attempted;
    /**
     * True when the row shows the score in place of the date.
     */
    final boolean showingScore;

    public TimeRecord(String initials, String time, String date, String correct, String attempted, boolean showingScore) {
        this.initials = initials;
        this.time = time;
        this.date = date;
        this.correct = correct;
        this.attempted = attempted;
        this.showingScore = showingScore;
    }
}
