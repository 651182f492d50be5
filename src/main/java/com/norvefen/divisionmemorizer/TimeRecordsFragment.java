/*
 * Shows one page of up to ten stored time records in a RecyclerView. onCreate reads the page index
 * from the arguments under "pagePosition" and builds the PreferenceStore. onActivityCreated finds
 * the list, sets its layout manager, loads slots 1 to 10 for that page into TimeRecord objects and
 * hands them to a TimeRecordAdapter. Records are read once, when the view is set up.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TimeRecordsFragment extends Fragment {

    private int pagePosition;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    private TimeRecordAdapter adapter;

    private PreferenceStore prefs;

    private List<TimeRecord> records;

    // Divides by 1,000,000, rounding half up.
    private long roundToMillis(long nanoseconds){
        // tenths counts tenths of a millisecond, and its last digit decides the rounding. For
        // example, 1,560,000 ns gives tenths 15 and millis 1, so 15 - 10 = 5 rounds up to 2;
        // 1,234,567 ns gives 12 - 10 = 2 and stays 1.
        long tenths = nanoseconds/100_000L;
        long millis = nanoseconds/1_000_000L;
        if(tenths - (millis * 10L) >= 5)
            return millis + 1L;
        else
            return millis;
    }

    private void loadRecords(){
        records = new ArrayList<>();
        for(int i = 1; i <= 10; i++){
            String time;
            long nanoseconds = prefs.getTime(pagePosition,i);
            // A value of -1 marks an empty slot, shown as a dash; otherwise, for example, 12,345
            // ms becomes "12.345s".
            if(nanoseconds != -1){
                long timeRounded = roundToMillis(nanoseconds);
                time = Double.toString(timeRounded/ 1000.0) + "s";
            }
            else
                time = "-";
            // Counts are stored as strings, so a count of -1 becomes "-1", which the adapter
            // treats as no score.
            records.add(
                    new TimeRecord(
                            prefs.getInitials(pagePosition,i),// initials
                            time,// time
                            prefs.getDate(pagePosition,i),// date
                            Integer.toString(prefs.getCalcCorrect(pagePosition,i)),// number of questions correct
                            Integer.toString(prefs.getCalcAttempted(pagePosition,i)),// number of questions asked
                            false// showingScore
                    )
            );
        }
    }

    private void setupAdapter(){
        adapter = new TimeRecordAdapter(getActivity(),records);
        recyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager(){
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void findRecyclerView(){
        recyclerView = getView().findViewById(R.id.rv_interval_list);
    }

    private void initList(){
        setupLayoutManager();
        // Records must be loaded before the adapter is made, because the adapter keeps the list it
        // is given.
        loadRecords();
        setupAdapter();
    }

    private void setupList(){
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.infl_page_time_rec,container,false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findRecyclerView();
        setupList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whoever creates this fragment must supply arguments with this key; a missing key reads
        // as page 0.
        pagePosition = getArguments().getInt("pagePosition");
        prefs = new PreferenceStore(getContext());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
