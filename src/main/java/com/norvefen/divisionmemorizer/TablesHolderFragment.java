/*
 * Hosts a ViewPager of 13 pages: page 0 is a TablesMenuFragment and pages 1 to 12 each hold a
 * FragTimesTablesTable for that number. It registers itself with ActivityMain and keeps references
 * to the table fragments so the current table's answers can be toggled. A practice floating button
 * is hidden on the menu page and shown on table pages. Button clicks and page changes go to the
 * activity through TablesHostListener.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TablesHolderFragment extends  Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{

    FloatingActionButton practiceButton;
    TablesHostListener hostListener;
    ViewPager pager;
    /**
     * References to the twelve table pages, filled by getItem when the adapter builds a page or by
     * setTable. setCurrentTableEnabled reads them.
     */
    FragTimesTablesTable tableOne, tableTwo, tableThree, tableFour, tableFive, tableSix, tableSeven, tableEight, tableNine, tableTen, tableEleven, tableTwelve;

    class TablesPagerAdapter extends FragmentStatePagerAdapter{

        public TablesPagerAdapter(FragmentManager fm){
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
            // state; neighbouring pages stop at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // One menu page plus tables 1 through 12.
            return 13;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // The page number equals the table number, so position 7 builds the table for 7 and
            // stores it in tableSeven. A position outside 0 to 12 returns null.
            if(position == 0){
                fragment = new TablesMenuFragment();
            }else if(position == 1){
                tableOne = new FragTimesTablesTable(position);
                fragment = tableOne;
            }else if(position == 2){
                tableTwo = new FragTimesTablesTable(position);
                fragment = tableTwo;
            }else if(position == 3){
                tableThree = new FragTimesTablesTable(position);
                fragment = tableThree;
            }else if(position == 4){
                tableFour = new FragTimesTablesTable(position);
                fragment = tableFour;
            }else if(position == 5){
                tableFive = new FragTimesTablesTable(position);
                fragment = tableFive;
            }else if(position == 6){
                tableSix = new FragTimesTablesTable(position);
                fragment = tableSix;
            }else if(position == 7){
                tableSeven = new FragTimesTablesTable(position);
                fragment = tableSeven;
            }else if(position == 8){
                tableEight = new FragTimesTablesTable(position);
                fragment = tableEight;
            }else if(position == 9){
                tableNine = new FragTimesTablesTable(position);
                fragment = tableNine;
            }else if(position == 10){
                tableTen = new FragTimesTablesTable(position);
                fragment = tableTen;
            }else if(position == 11){
                tableEleven = new FragTimesTablesTable(position);
                fragment = tableEleven;
            }else if(position == 12){
                tableTwelve = new FragTimesTablesTable(position);
                fragment = tableTwelve;
            }


            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_times_tables_holder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActivityMain)getActivity()).setTablesHolder(this);
        // The button is bound first because page-change callbacks and the check below both use
        // practiceButton.
        bindPracticeButton();
        setupPager();
        // ViewPager does not call onPageSelected for its starting item, so the menu page's
        // hidden-button state is applied here directly.
        if(pager.getCurrentItem() == 0){
            hidePracticeButton();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // hostListener stays null when the activity does not implement TablesHostListener.
        if(context instanceof TablesHostListener){
            hostListener = (TablesHostListener) context;
        }
    }

    public interface TablesHostListener{
        void onPracticeClicked(int pageNumber);
        void onPageChanged(int position);
    }

    private void bindPracticeButton(){
        practiceButton = getView().findViewById(R.id.btn_practice);
        practiceButton.setOnClickListener(this);
    }

    private void setupPager(){
        pager = getView().findViewById(R.id.pager);
        pager.setAdapter(new TablesPagerAdapter(getChildFragmentManager()));
        pager.addOnPageChangeListener(this);
    }

    private void hidePracticeButton(){
        practiceButton.hide();
    }

    private void showPracticeButton(){
        practiceButton.show();
    }

    /**
     * Replaces the stored reference for pages 1 to 12; any other number, including the menu page
     * 0, is ignored.
     */
    public void setTable(FragTimesTablesTable table, int pageNumber){
        if(pageNumber == 1){
            tableOne = table;
        }else if(pageNumber == 2){
            tableTwo = table;
        }else if(pageNumber == 3){
            tableThree = table;
        }else if(pageNumber == 4){
            tableFour = table;
        }else if(pageNumber == 5){
            tableFive = table;
        }else if(pageNumber == 6){
            tableSix = table;
        }else if(pageNumber == 7){
            tableSeven = table;
        }else if(pageNumber == 8){
            tableEight = table;
        }else if(pageNumber == 9){
            tableNine = table;
        }else if(pageNumber == 10){
            tableTen = table;
        }else if(pageNumber == 11){
            tableEleven = table;
        }else if(pageNumber == 12){
            tableTwelve = table;
        }
    }

    /**
     * Finds the fragment for the current page and passes isEnabled to its setAnswersVisible.
     * Nothing happens on the menu page, before the pager exists, or while that page's reference is
     * still null.
     */
    public void setCurrentTableEnabled(boolean isEnabled){
        int pageNumber = getCurrentPage();
        FragTimesTablesTable table = null;
        if(pageNumber == 1){
            if(tableOne != null){
                table = tableOne;
            }
        }else if(pageNumber == 2){
            if(tableTwo != null){
                table = tableTwo;
            }
        }else if(pageNumber == 3){
            if(tableThree != null){
                table = tableThree;
            }
        }else if(pageNumber == 4){
            if(tableFour != null){
                table = tableFour;
            }
        }else if(pageNumber == 5){
            if(tableFive != null){
                table = tableFive;
            }
        }else if(pageNumber == 6){
            if(tableSix != null){
                table = tableSix;
            }
        }else if(pageNumber == 7){
            if(tableSeven != null){
                table = tableSeven;
            }
        }else if(pageNumber == 8){
            if(tableEight != null){
                table = tableEight;
            }
        }else if(pageNumber == 9){
            if(tableNine != null){
                table = tableNine;
            }
        }else if(pageNumber == 10){
            if(tableTen != null){
                table = tableTen;
            }
        }else if(pageNumber == 11){
            if(tableEleven != null){
                table = tableEleven;
            }
        }else if(pageNumber == 12){
            if(tableTwelve != null){
                table = tableTwelve;
            }
        }

        if(table != null){
            table.setAnswersVisible(isEnabled);
        }
    }

    /**
     * Ignored until setupPager has run.
     */
    public void selectPage(int pageNumber){
        if(pager != null){
            pager.setCurrentItem(pageNumber);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: moving to page 0 hides the floating button and moving to any table page shows
        // it; the host is told of every selection.
        if(position == 0){
            hidePracticeButton();
        }else{
            showPracticeButton();
        }
        hostListener.onPageChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Sends the current page as the table to practise; this is 1 to 12 whenever the button is
        // visible.
        if(v == practiceButton){
            hostListener.onPracticeClicked(pager.getCurrentItem());
        }
    }

    public int getCurrentPage(){
        // Returns 0, the menu page, before the pager exists.
        if(pager != null){
            return pager.getCurrentItem();
        }
        return 0;
    }
}
