/*
 * Wraps one private SharedPreferences file. Each getter reads one key with a fixed default. Each
 * setter writes through apply, which updates memory at once and the disk in the background. Record
 * and per-fact keys are built by slot and fact from numbers, so readers and writers must pass the
 * same table id, rank, divisor and quotient. The short getters such as getTime, getInitials and
 * getCalcCorrect read exactly the keys their getRecord twins read.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, consent, review-prompt counters, time records and per-fact answer
 * counts. Records have ten ranked slots for each table id: -1 for games over all tables, or 1 to 12.
 */
public class PreferenceStore {

    private static final String FILE_NAME = "division_memorizer";

    /**
     * Every instance opened on the same context and FILE_NAME reads and writes the same file.
     */
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String slot(String field, int tableId, int rank) {
        // Example: slot("time", 3, 1) gives "record_time_3_1". The all-tables games use table id
        // -1, giving "record_time_-1_1".
        return "record_" + field + "_" + tableId + "_" + rank;
    }

    private static String fact(String field, int divisor, int quotient) {
        // Example: fact("correct", 3, 4) gives "correct_3_4", the count for 12 ÷ 3 = 4. These keys
        // have no prefix and sit beside the settings keys.
        return field + "_" + divisor + "_" + quotient;
    }

    // Consent

    public void setConsent(boolean given, int version) {
        // Both values go into one edit, so they are stored together.
        prefs.edit().putBoolean("consent", given).putInt("consent_version", version).apply();
    }

    public boolean hasConsent() {
        // False until setConsent(true, ...) is called. ActivityMain uses this to decide between
        // setup and WelcomeDialog.
        return prefs.getBoolean("consent", false);
    }

    public String getAgeId() {
        return prefs.getString("age_id", "AGE_NONE");
    }

    public void setAgeId(String ageId) {
        prefs.edit().putString("age_id", ageId).apply();
    }

    public boolean isFirstBootUp() {
        return prefs.getBoolean("first_boot", true);
    }

    public void setFirstBootUp(boolean firstBoot) {
        prefs.edit().putBoolean("first_boot", firstBoot).apply();
    }

    // Review prompt

    public boolean isOkToPromptForReview() {
        // Defaults to true, so a new install may be prompted once enough starts are counted.
        return prefs.getBoolean("ok_to_prompt", true);
    }

    public void setOkToPromptForReview(boolean ok) {
        prefs.edit().putBoolean("ok_to_prompt", ok).apply();
    }

    public int getNoOfStartups() {
        return prefs.getInt("startups", 0);
    }

    public void setNoOfStartups(int startups) {
        prefs.edit().putInt("startups", startups).apply();
    }

    public int getNoOfStartupsNeeded() {
        // By default ten starts are needed before the review prompt is due.
        return prefs.getInt("startups_needed", 10);
    }

    public void setNoOfStartupsNeeded(int needed) {
        prefs.edit().putInt("startups_needed", needed).apply();
    }

    public void setShowEventCounter(boolean show, int count) {
        prefs.edit().putBoolean("show_event", show).putInt("show_event_counter", count).apply();
    }

    // Settings

    public int getQuestions() {
        // Defaults to 12 questions a round, the number the tests answer.
        return prefs.getInt("questions", 12);
    }

    public void setQuestions(int questions) {
        prefs.edit().putInt("questions", questions).apply();
    }

    public boolean isSpeechPraiseOn() {
        // Speech defaults to off, while sound and vibration below default to on.
        return prefs.getBoolean("speech", false);
    }

    public void setSpeechPraiseOn(boolean on) {
        prefs.edit().putBoolean("speech", on).apply();
    }

    public boolean isSoundPraiseOn() {
        return prefs.getBoolean("sound", true);
    }

    public void setSoundPraiseOn(boolean on) {
        prefs.edit().putBoolean("sound", on).apply();
    }

    public boolean isVibrationOn() {
        return prefs.getBoolean("vibration", true);
    }

    public void setVibrationOn(boolean on) {
        prefs.edit().putBoolean("vibration", on).apply();
    }

    // Per-fact answer counts

    public int getCorrectCount(int divisor, int quotient) {
        return prefs.getInt(fact("correct", divisor, quotient), 0);
    }

    public int getWrongCount(int divisor, int quotient) {
        return prefs.getInt(fact("wrong", divisor, quotient), 0);
    }

    public void incrementCorrect(int divisor, int quotient) {
        // Reads the current count, 0 when the key is missing, and stores one more. So the first
        // correct answer for a fact stores 1.
        prefs.edit().putInt(fact("correct", divisor, quotient), getCorrectCount(divisor, quotient) + 1).apply();
    }

    public void incrementWrong(int divisor, int quotient) {
        prefs.edit().putInt(fact("wrong", divisor, quotient), getWrongCount(divisor, quotient) + 1).apply();
    }

    // Time records

    public long getRecordTime(int tableId, int rank) {
        // -1 when the slot was never filled. The time is in nanoseconds as GamesTest reads it:
        // 10_234_567_890 is shown as 10.235s.
        return prefs.getLong(slot("time", tableId, rank), -1L);
    }

    public long getTime(int tableId, int rank) {
        return getRecordTime(tableId, rank);
    }

    public void setRecordTime(int tableId, int rank, long time) {
        prefs.edit().putLong(slot("time", tableId, rank), time).apply();
    }

    public String getRecordInitials(int tableId, int rank) {
        return prefs.getString(slot("initials", tableId, rank), "");
    }

    public String getInitials(int tableId, int rank) {
        return getRecordInitials(tableId, rank);
    }

    public void setRecordInitials(int tableId, int rank, String initials) {
        prefs.edit().putString(slot("initials", tableId, rank), initials).apply();
    }

    public String getRecordDate(int tableId, int rank) {
        return prefs.getString(slot("date", tableId, rank), "");
    }

    public String getDate(int tableId, int rank) {
        return getRecordDate(tableId, rank);
    }

    public void setRecordDate(int tableId, int rank, String date) {
        prefs.edit().putString(slot("date", tableId, rank), date).apply();
    }

    public int getRecordCorrect(int tableId, int rank) {
        // -1 when no record was saved in this slot, the same as for the attempted count below.
        return prefs.getInt(slot("correct", tableId, rank), -1);
    }

    public int getCalcCorrect(int tableId, int rank) {
        return getRecordCorrect(tableId, rank);
    }

    public void setRecordCorrect(int tableId, int rank, int correct) {
        prefs.edit().putInt(slot("correct", tableId, rank), correct).apply();
    }

    public int getRecordAttempted(int tableId, int rank) {
        return prefs.getInt(slot("attempted", tableId, rank), -1);
    }

    public int getCalcAttempted(int tableId, int rank) {
        return getRecordAttempted(tableId, rank);
    }

    public void setRecordAttempted(int tableId, int rank, int attempted) {
        prefs.edit().putInt(slot("attempted", tableId, rank), attempted).apply();
    }

    public String getLastInitials() {
        // The initials from the last save, which GamesTest expects the next record dialog to show
        // already filled in.
        return prefs.getString("last_initials", "");
    }

    public void setLastInitials(String initials) {
        prefs.edit().putString("last_initials", initials).apply();
    }
}
