/*
 * Hosts the games screen: a fresh start adds the table menu in games styling and the banner, and
 * every creation prepares the feedback sounds and speech. A picked table, or the header with -1,
 * goes through onTableSelected into a timed practice that PracticeHostActivity builds and shows.
 * The practice reports times back here, but the record dialog does the saving.
 */
package com.norvefen.divisionmemorizer;

import android.os.Bundle;

/**
 * The games screen: a table menu in games styling that starts timed practice of the picked
 * table, or of all tables from its header.
 */
public class ActivityGames extends PracticeHostActivity implements
        TablesMenuFragment.TableMenuListener, PracticeFragment.TimeListener,
        DialogNewRecord.RecordDialogHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);
        // On a restore the fragment manager re-adds the saved menu and banner, so adding them
        // again would stack a second copy of each.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_container, new TablesMenuFragment(true))
                    .add(R.id.container_frag_banner, new FragSmartBanner(), TAG_BANNER)
                    .commit();
        }
        // This runs on restores too, because the ToneGenerator and speech engine belong to each
        // new activity instance and are not saved.
        setupFeedback();
    }

    /**
     * -1, the header, starts the game over all tables.
     */
    @Override
    public void onTableSelected(int tableNumber) {
        startPractice(PracticeFragment.TIMED_PRACTICE, tableNumber);
    }

    /**
     * DialogNewRecord saves the time.
     */
    @Override
    public void onTimeRecorded(long time) {
    }
}
