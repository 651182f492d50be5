/*
 * Hosts a pager of 13 time-record pages with a strip of 13 tabs above it, one for all records and
 * one for each of tables 1 to 12. A tab click only moves the pager; onPageSelected then restyles
 * the old and new tabs, stores the table in selectedTable and tells the listener. selectedTable is
 * -1 for the all-records page and equals the page position otherwise, and it is saved and restored
 * under "tableId". Each page is a TimeRecordsFragment built by RecordsPagerAdapter with a
 * "pagePosition" argument that follows the same -1 convention.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class TimeRecordsFragment2 extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set in onAttach only when the host context implements OnRecordsPageChangedListener;
     * onPageSelected calls it on every page change.
     */
    OnRecordsPageChangedListener listener;

    public interface OnRecordsPageChangedListener {
         void onRecordsPageChanged();
    }

    private RecordsPagerAdapter pagerAdapter;
    private ViewPager pager;
    /**
     * -1 means the all-records tab on page 0; values 1 to 12 match both page positions and tabs.
     */
    private int selectedTable = -1;

    /**
     * Tabs in page order: allRecordsView is page 0, and record1View to record12View are pages 1 to
     * 12.
     */
    TextView
            allRecordsView,
            record1View,
            record2View,
            record3View,
            record4View,
            record5View,
            record6View,
            record7View,
            record8View,
            record9View,
            record10View,
            record11View,
            record12View;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_time_records, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRecordsPageChangedListener) {
            listener = (OnRecordsPageChangedListener) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActivityMain) getActivity()).registerFragment(this);
        bindViews();
        // The pager is built here rather than in onCreate because it needs the inflated view.
        setupPager();
        // Highlights the tab for selectedTable, which onCreate restores from saved state when present.
        highlightTab(getSelectedView());
    }

    private void bindViews() {
        allRecordsView = getView().findViewById(R.id.pnl_time_rec_all);
        record1View = getView().findViewById(R.id.pnl_time_rec_1);
        record2View = getView().findViewById(R.id.pnl_time_rec_2);
        record3View = getView().findViewById(R.id.pnl_time_rec_3);
        record4View = getView().findViewById(R.id.pnl_time_rec_4);
        record5View = getView().findViewById(R.id.pnl_time_rec_5);
        record6View = getView().findViewById(R.id.pnl_time_rec_6);
        record7View = getView().findViewById(R.id.pnl_time_rec_7);
        record8View = getView().findViewById(R.id.pnl_time_rec_8);
        record9View = getView().findViewById(R.id.pnl_time_rec_9);
        record10View = getView().findViewById(R.id.pnl_time_rec_10);
        record11View = getView().findViewById(R.id.pnl_time_rec_11);
        record12View = getView().findViewById(R.id.pnl_time_rec_12);

        allRecordsView.setOnClickListener(this);
        record1View.setOnClickListener(this);
        record2View.setOnClickListener(this);
        record3View.setOnClickListener(this);
        record4View.setOnClickListener(this);
        record5View.setOnClickListener(this);
        record6View.setOnClickListener(this);
        record7View.setOnClickListener(this);
        record8View.setOnClickListener(this);
        record9View.setOnClickListener(this);
        record10View.setOnClickListener(this);
        record11View.setOnClickListener(this);
        record12View.setOnClickListener(this);
    }

    private void setupPager() {
        // The child fragment manager makes the pages children of this fragment.
        pagerAdapter = new RecordsPagerAdapter(getChildFragmentManager());
        pager = getView().findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PreferenceStore(getActivity());
        // On first creation selectedTable stays -1, so the all-records tab is the one highlighted.
        if (savedInstanceState != null) {
            selectedTable =  savedInstanceState.getInt("tableId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tableId", selectedTable);
    }

    @Override
    public void onClick(View view) {
        // allRecordsView and any unmatched view both select page 0.
        int indexToSelect = 0;
        if (view == allRecordsView) {
            indexToSelect = 0;
        }
        else if (view == record1View) {
            indexToSelect = 1;
        }
        else if (view == record2View) {
            indexToSelect = 2;
        }
        else if (view == record3View) {
            indexToSelect = 3;
        }
        else if (view == record4View) {
            indexToSelect = 4;
        }
        else if (view == record5View) {
            indexToSelect = 5;
        }
        else if (view == record6View) {
            indexToSelect = 6;
        }
        else if (view == record7View) {
            indexToSelect = 7;
        }
        else if (view == record8View) {
            indexToSelect = 8;
        }
        else if (view == record9View) {
            indexToSelect = 9;
        }
        else if (view == record10View) {
            indexToSelect = 10;
        }
        else if (view == record11View) {
            indexToSelect = 11;
        }
        else if (view == record12View) {
            indexToSelect = 12;
        }

        // Clicks only move the pager; tab styling and the listener call happen in onPageSelected, not
        // here.
        pager.setCurrentItem(indexToSelect, true);
    }

    @Override
    public void onPageSelected(int position) {
        /* reset the previously selected tab */
        resetTabStyle(getSelectedView());

        // Page 0 maps back to -1, so getSelectedView and the saved state use the same convention
        // as onCreate.
        selectedTable = (position == 0) ? -1 : position;

        // Runs after selectedTable is updated, so the new tab gets the white background and
        // primary-coloured text.
        highlightTab(getSelectedView());
        listener.onRecordsPageChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Any value other than 1 to 12, including -1, maps to allRecordsView.
     */
    private TextView getSelectedView() {
        if (selectedTable == 1) { return record1View; }
        else if (selectedTable == 2) { return record2View; }
        else if (selectedTable == 3) { return record3View; }
        else if (selectedTable == 4) { return record4View; }
        else if (selectedTable == 5) { return record5View; }
        else if (selectedTable == 6) { return record6View; }
        else if (selectedTable == 7) { return record7View; }
        else if (selectedTable == 8) { return record8View; }
        else if (selectedTable == 9) { return record9View; }
        else if (selectedTable == 10) { return record10View; }
        else if (selectedTable == 11) { return record11View; }
        else if (selectedTable == 12) { return record12View; }
        else { return allRecordsView; }
    }

    /**
     * Restores the default selector background and the text colour state list.
     */
    private void resetTabStyle(final TextView tabView) {
        tabView.setBackgroundResource(R.drawable.slctr_times_table_practice_default);
        tabView.setTextColor(getResources().getColorStateList(R.drawable.tx_slctr_times_table_practice_default));
    }

    /**
     * Plain colours replace the selectors, so the tab keeps this look in every pressed state until
     * resetTabStyle runs.
     */
    private void highlightTab(final TextView tabView) {
        tabView.setBackgroundColor(getResources().getColor(R.color.white));
        tabView.setTextColor(getResources().getColor(R.color.primary));
    }

    class RecordsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * 13 pages: page 0 for all records and pages 1 to 12 for the tables, matching the 13 tabs.
         */
        private int pageCount = 13;

        public RecordsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the
            // other pages go no further than started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // so each call builds a new page.
            Fragment timeRecordsPage = new TimeRecordsFragment();
            Bundle pageArgs = new Bundle();
            // Page 0 gets -1, the same value selectedTable uses for all records.
            pageArgs.putInt("pagePosition", (position == 0) ? -1 : position);
            timeRecordsPage.setArguments(pageArgs);

            return timeRecordsPage;
        }
    }
}
