/*
 * Runs the launcher. onCreate either finishes setup at once when consent is stored, or shows
 * WelcomeDialog on a clean start. setupAfterConsent places the drawer, banner and home screen and
 * wires the drawer to the toolbar. Home menu picks and drawer entries then swap screens in
 * R.id.frag_container through showScreen, start a mixed practice, or open ActivityGames. Child
 * screens register themselves through setTablesHolder and registerFragment so that later callbacks
 * can forward to them. Those fields must be set before the matching callbacks arrive.
 */
package com.norvefen.divisionmemorizer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The launcher: a toolbar and drawer over one screen container and the banner. Without stored
 * consent it first shows WelcomeDialog, which calls setupAfterConsent and onConsentGiven.
 */
public class ActivityMain extends PracticeHostActivity implements
        HomeFragment.OnMenuSelectedListener, FragNavigationDrawer.NavigationListener,
        TablesHolderFragment.TablesHostListener, TablesMenuFragment.TableMenuListener,
        FragTimesTablesTable.TableClickListener, StatisticsRowFragment.OnRowProblemSelectedListener,
        TimeRecordsFragment2.OnRecordsPageChangedListener {

    private static final String TAG_DRAWER = "drawer";

    /**
     * The last instances that registered themselves; the table, statistics and records callbacks
     * below forward to them.
     */
    TablesHolderFragment tablesHolder;
    StatisticsHolderFragment statisticsHolder;
    TimeRecordsFragment2 timeRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // With stored consent, setup runs on every creation. The startup count and review prompt
        // run only on a fresh start, so a rotation is not counted as a start. A restore still
        // needs setupFeedback, because sounds and speech are not kept across instances.
        if (prefs.hasConsent()) {
            setupAfterConsent(savedInstanceState);
            if (savedInstanceState == null)
                onConsentGiven();
            else
                setupFeedback();
        } else if (savedInstanceState == null) {
            new WelcomeDialog().show(getSupportFragmentManager(), "welcome");
        }
    }

    /**
     * Adds the drawer, banner and home screen on a fresh start, then joins the drawer to the
     * toolbar.
     */
    public void setupAfterConsent(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FragmentManager fm = getSupportFragmentManager();
        // commitNow rather than commit, so the drawer is attached before findFragmentByTag below
        // looks it up. On a restore the manager already holds it under TAG_DRAWER.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(R.id.drawer_panel, new FragNavigationDrawer(), TAG_DRAWER)
                    .add(R.id.container_frag_banner, new FragSmartBanner(), TAG_BANNER)
                    .add(R.id.frag_container, new HomeFragment())
                    .commitNow();
        }
        ((FragNavigationDrawer) fm.findFragmentByTag(TAG_DRAWER))
                .setupDrawer(R.id.drawer_panel, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
    }

    /**
     * The once-a-start work: counts the start, asks for a review when due, sets up feedback.
     */
    public void onConsentGiven() {
        prefs.setNoOfStartups(prefs.getNoOfStartups() + 1);
        // Example: with the default of 10 needed and prompting allowed, the start that moves the
        // count from 9 to 10 shows RateDialog. Every later start shows it too, until prompting is
        // turned off or the needed count is raised.
        if (prefs.isOkToPromptForReview() && prefs.getNoOfStartups() >= prefs.getNoOfStartupsNeeded())
            new RateDialog().show(getSupportFragmentManager(), "rate");
        setupFeedback();
    }

    /**
     * 0 for home, -1 for settings, 1 for any other screen.
     */
    public int getCurrentFrag() {
        // Decides by the type of fragment now in the container. An empty container also returns 1.
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.frag_container);
        if (screen instanceof HomeFragment)
            return 0;
        if (screen instanceof SettingsFragment)
            return -1;
        return 1;
    }

    @Override
    public void onMenuItemSelected(int menuItem) {
        // Menu numbers 1 to 5 open tables, a mixed practice over all tables, games, statistics and
        // records. Any other number does nothing.
        if (menuItem == 1)
            showScreen(new TablesHolderFragment());
        else if (menuItem == 2)
            startPractice(PracticeFragment.MIXED_PRACTICE, PracticeFragment.NONE);
        else if (menuItem == 3)
            startActivity(new Intent(this, ActivityGames.class));
        else if (menuItem == 4)
            showScreen(new StatisticsHolderFragment());
        else if (menuItem == 5)
            showScreen(new TimeRecordsFragment2());
    }

    @Override
    public void onNavigate(String id) {
        // Home pops the whole back stack, which removes every screen showScreen added and leaves
        // the home screen that setup added without a back stack entry. Settings opens only when it
        // is not already showing, which keeps a second copy off the stack.
        if (id.equals(FragNavigationDrawer.navIdHome))
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        else if (id.equals(FragNavigationDrawer.navIdGames))
            startActivity(new Intent(this, ActivityGames.class));
        else if (id.equals(FragNavigationDrawer.navIdSettings) && getCurrentFrag() != -1)
            showScreen(new SettingsFragment());
    }

    // Tables

    public void setTablesHolder(TablesHolderFragment holder) {
        tablesHolder = holder;
    }

    public void setTable(FragTimesTablesTable table, int pageNumber) {
        // Needs setTablesHolder to have run first.
        tablesHolder.setTable(table, pageNumber);
    }

    @Override
    public void onTableSelected(int tableNumber) {
        // The menu's table number is used directly as the page to show.
        tablesHolder.selectPage(tableNumber);
    }

    @Override
    public void onPracticeClicked(int pageNumber) {
        // Practises only the table on the shown page.
        startPractice(PracticeFragment.TABLE_PRACTICE, pageNumber);
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    public void onTableClicked() {
    }

    // Statistics and records

    public void registerFragment(StatisticsHolderFragment holder) {
        statisticsHolder = holder;
    }

    public void registerFragment(TimeRecordsFragment2 records) {
        timeRecords = records;
    }

    @Override
    public void onProblemSelected(int problemIndex, int tableRow) {
        // Shows the picked problem first, then has the holder refresh every row except tableRow.
        statisticsHolder.showProblem(problemIndex);
        statisticsHolder.refreshOtherRows(tableRow);
    }

    @Override
    public void onRecordsPageChanged() {
    }
}
