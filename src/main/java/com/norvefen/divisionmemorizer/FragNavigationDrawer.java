/*
 * Hosts the navigation drawer's panel list and routes each tap to a navigation id, an outside
 * page, a share sheet, a tutorial dialog or a confirmation dialog. Tapped home, games and settings
 * panels are highlighted, the drawer is closed, and the host's NavigationListener gets the
 * matching id. Setup runs in stages: onCreate builds prefs and records whether state was restored,
 * onActivityCreated binds views and highlights the starting panel, and the host then calls
 * setupDrawer. prefs also decides whether the rate and share panels are shown and whether the
 * drawer opens with the tutorial.
 */
package com.norvefen.divisionmemorizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragNavigationDrawer extends Fragment implements View.OnClickListener {

    /**
     * Ids passed to NavigationListener.onNavigate when the matching panel is tapped; the receiver
     * compares against these strings.
     */
    public static String navIdHome = "nav_ID_0";
    public static String navIdGames = "nav_ID_1";
    public static String navIdSettings = "nav_ID_Settings";

    PreferenceStore prefs;

    // Nav Items
    LinearLayout homePanel;
    LinearLayout gamesPanel;
    LinearLayout settingsPanel;
    LinearLayout ratePanel, recommendPanel, helpPanel, versionPanel, developerPanel;
    private List<LinearLayout> navPanels;
    // Drawer Stuff
    private DrawerLayout drawerLayout;
    /**
     * The drawer child passed to openDrawer on first boot, looked up by id on the host activity in
     * setupDrawer.
     */
    private View contentView;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    private TextView dividerView;

    NavigationListener navigationListener;
    /**
     * True when onCreate got a saved bundle, so a recreated fragment does not open the drawer or
     * tutorial a second time.
     */
    boolean savedState = false;


    /**
     * Returns early until prefs and all three views exist; it is called from both bindViews and
     * setupDrawer so whichever runs later applies the result.
     */
    private void updateAgeVisibility() {
        if (prefs == null || recommendPanel == null || ratePanel == null || dividerView == null)
            return;

        final String ageId = prefs.getAgeId();

        // Only these two exact age ids show the rate panel, share panel and divider; any other id,
        // for example "AGE_UNDER_13", sets all three to GONE.
        final boolean showAdultOnly =
                ageId.equals("AGE_13_17")
                        || ageId.equals("AGE_18");

        final int visibility = showAdultOnly ? View.VISIBLE : View.GONE;

        recommendPanel.setVisibility(visibility);
        ratePanel.setVisibility(visibility);
        dividerView.setVisibility(visibility);
    }

    /**
     * All four arguments are string resource ids. Only the positive button acts, opening the
     * developer page; the negative listener is empty, so that button only dismisses the dialog.
     */
    private void showConfirmDialog(int title, int body, int positive, int negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(title).setMessage(body);

        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDeveloperPage();
            }
        });

        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        AlertDialog confirmDialog = builder.create();

        confirmDialog.show();

    }

    /**
     * Only these two panels take part in highlighting. Passing any other panel to highlightPanel,
     * gamesPanel included, deselects every panel in the list.
     */
    private void initNavPanelList() {
        navPanels = new ArrayList<>();

        navPanels.add(homePanel);
        navPanels.add(settingsPanel);

    }

    /**
     * requireView throws if the view hierarchy does not exist yet, so this runs from
     * onActivityCreated. versionPanel is looked up but gets no click listener.
     */
    private void bindViews() {

        // Panels
        homePanel = requireView().findViewById(R.id.nav_panel_0);
        gamesPanel = requireView().findViewById(R.id.nav_panel_1);
        settingsPanel = requireView().findViewById(R.id.nav_panel_settings);
        ratePanel = requireView().findViewById(R.id.nav_panel_rate);
        recommendPanel = requireView().findViewById(R.id.nav_panel_recommend);
        helpPanel = requireView().findViewById(R.id.nav_panel_help);
        versionPanel = requireView().findViewById(R.id.nav_panel_version);
        developerPanel = requireView().findViewById(R.id.nav_developer_page);

        homePanel.setOnClickListener(this);
        gamesPanel.setOnClickListener(this);
        settingsPanel.setOnClickListener(this);
        ratePanel.setOnClickListener(this);
        recommendPanel.setOnClickListener(this);
        helpPanel.setOnClickListener(this);
        developerPanel.setOnClickListener(this);

        // Dividers
        dividerView = requireView().findViewById(R.id.divider_2);

        // Init List
        initNavPanelList();

        // Applies age visibility as soon as prefs and the views are both present.
        updateAgeVisibility();
    }

    // Open the store page for rating
    private void openRatePage() {
        // The store URI is the rate_page_google string with the package name appended to it.
        final String appPackageName = requireActivity().getPackageName();

        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse(getString(R.string.rate_page_google) + appPackageName));
        startActivity(rateIntent);
    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String shareSubject = getString(R.string.share_subject_1) + " " + getString(R.string.app_name);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

        String shareLink = "Google Playstore\n" + getString(R.string.rate_page_google);

        // The body reads share_body_1, the app name and "!", a blank line, "Google Playstore",
        // then the rate URI prefix followed directly by the package name.
        String shareBody = getString(R.string.share_body_1) + " " + getString(R.string.app_name) + "!\n\n" + shareLink + requireActivity().getPackageName();

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // A chooser titled by share_header_via lets the user pick the receiving app.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_header_via)));
    }

    /**
     * Frag index 0 highlights homePanel, -1 highlights settings, and any other value clears the
     * highlight. The host must be ActivityMain or the cast throws.
     */
    private void selectInitialPanel() {
        // Default drawer selected item
        if (((com.norvefen.divisionmemorizer.ActivityMain) requireActivity()).getCurrentFrag() == 0)
            highlightPanel(homePanel);
        else if (((com.norvefen.divisionmemorizer.ActivityMain) requireActivity()).getCurrentFrag() == -1)
            highlightPanel(settingsPanel);
        else
            highlightPanel(null);
    }

    private void openDeveloperPage() {
        Intent developerPage = new Intent(Intent.ACTION_VIEW);
        developerPage.setData(Uri.parse(getString(R.string.developer_page_google)));
        startActivity(developerPage);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.frag_nav_drawer, container, false);
        return view;
    }

    private void showTutorial() {
        TutorialDialog dialog = new TutorialDialog();
        // Shown through the parent fragment manager under the tag "tutorial".
        dialog.show(getParentFragmentManager(), "tutorial");
    }

    /**
     * Uses prefs, so it must be called after onCreate. The first-boot check also depends on
     * savedState, which is set in onCreate.
     */
    public void setupDrawer(int contentViewId, DrawerLayout drawerRoot, Toolbar toolbar) {
        // The content view is looked up on the activity rather than on this fragment's view.
        contentView = requireActivity().findViewById(contentViewId);
        drawerLayout = drawerRoot;
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(requireActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {

                // Closing the drawer once clears the first-boot flag, so the automatic open below
                // happens only until the user first closes it.
                if (prefs.isFirstBootUp()) {
                    prefs.setFirstBootUp(false);
                }

                super.onDrawerClosed(view);
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Both conditions are needed: on first boot with no restored state, the drawer opens and
        // the tutorial is shown together.
        if (prefs.isFirstBootUp() && !savedState) {
            drawerLayout.openDrawer(contentView);
            showTutorial();
        }

        drawerLayout.addDrawerListener(drawerToggle);

        // syncState is posted so it runs after the drawer layout has restored its open or closed
        // state, keeping the toolbar icon in step with it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        updateAgeVisibility();

    }

    public interface NavigationListener {
        void onNavigate(String id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is set only when the host is ActivityMain, and the cast throws if that
        // activity does not implement NavigationListener.
        if (context instanceof ActivityMain) {
            navigationListener = (NavigationListener) context;
        }
    }

    /**
     * Walks navPanels and sets the selected state on each panel, its icon (child 0) and its label
     * (child 1); the cast throws if a panel lacks an ImageView at index 0 or a TextView at index
     * 1. Example: highlightPanel(settingsPanel) deselects homePanel at index 0 and selects
     * settingsPanel at index 1, while null deselects both. navPanels must already be built by
     * bindViews.
     */
    public void highlightPanel(LinearLayout targetPanel) {

        int i = 0;
        do {
            if (navPanels.get(i) == targetPanel) {
                (navPanels.get(i)).setSelected(true);
                ((ImageView) (navPanels.get(i)).getChildAt(0)).setSelected(true);
                (navPanels.get(i)).setSelected(true);
                ((TextView) (navPanels.get(i)).getChildAt(1)).setSelected(true);
            } else {
                (navPanels.get(i)).setSelected(false);
                ((ImageView) (navPanels.get(i)).getChildAt(0)).setSelected(false);
                (navPanels.get(i)).setSelected(false);
                ((TextView) (navPanels.get(i)).getChildAt(1)).setSelected(false);
            }
            i++;
        } while (i <= navPanels.size() - 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews must come first, because selectInitialPanel needs navPanels and the bound
        // panels.
        bindViews();

        selectInitialPanel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs is created here, before setupDrawer can be called, because the drawer callbacks
        // and the first-boot check read it.
        prefs = new PreferenceStore(requireContext());
        // A DivisionIndex is built with the activity; the instance is not kept.
        new DivisionIndex(requireActivity());

        if (savedInstanceState != null)
            savedState = true;
    }

    @Override
    public void onClick(View v) {

        // Only the three navigation panels highlight and close the drawer. Rate and share leave
        // the drawer open, help closes it after showing the tutorial, and developer asks for
        // confirmation before leaving the app.
        if (v == homePanel) {
            highlightPanel((LinearLayout) v);
            drawerLayout.closeDrawer(Gravity.LEFT);
            navigationListener.onNavigate(navIdHome);
        } else if (v == gamesPanel) {
            highlightPanel((LinearLayout) v);
            drawerLayout.closeDrawer(Gravity.LEFT);
            navigationListener.onNavigate(navIdGames);
        } else if (v == settingsPanel) {
            highlightPanel((LinearLayout) v);
            drawerLayout.closeDrawer(Gravity.LEFT);
            navigationListener.onNavigate(navIdSettings);
        } else if (v == ratePanel) {
            openRatePage();
        } else if (v == recommendPanel) {
            shareApp();
        } else if (v == helpPanel) {
            showTutorial();
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (v == versionPanel) {
            // The version panel has no action
        } else if (v == developerPanel) {
            showConfirmDialog(R.string.dialog_header_developer_page, R.string.dialog_body_developer_page, R.string.yes, R.string.dia_dimiss);
        }
    }
}
