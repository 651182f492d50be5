/*
 * Shows the home menu and reports taps to the host activity as a number. onCreateView inflates the
 * layout, onActivityCreated finds the four menu items and the time-records panel and registers
 * this fragment as their click handler, and onClick turns the tapped view into a code from 1 to 5
 * that it passes to the listener captured in onAttach.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class HomeFragment extends Fragment implements View.OnClickListener {

    LinearLayout menuItem1;
    LinearLayout menuItem2;
    LinearLayout menuItem3;
    LinearLayout menuItem4;
    LinearLayout timeRecordsPanel;

    OnMenuSelectedListener listener;

    private void bindViews(){
        menuItem1 = getView().findViewById(R.id.menu_item_1);
        menuItem2 = getView().findViewById(R.id.menu_item_2);
        menuItem3 = getView().findViewById(R.id.menu_item_3);
        menuItem4 = getView().findViewById(R.id.menu_item_4);
        timeRecordsPanel = getView().findViewById(R.id.pnl_home_time_records);

        menuItem1.setOnClickListener(this);
        menuItem2.setOnClickListener(this);
        menuItem3.setOnClickListener(this);
        menuItem4.setOnClickListener(this);
        timeRecordsPanel.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_home_screen, container,false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only stored when the host implements the interface; otherwise the field
        // stays null.
        if (context instanceof OnMenuSelectedListener) {
            listener = (OnMenuSelectedListener) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding waits until here because getView() returns the inflated layout only after
        // onCreateView has run.
        bindViews();
    }

    @Override
    public void onClick(View view) {
        // Menu items 1 to 4 map to codes 1 to 4 and the time-records panel to 5; a view matching
        // none of them keeps 0.
        int selectedItem = 0;
        if(view == menuItem1)
            selectedItem = 1;
        else if (view == menuItem2)
            selectedItem = 2;
        else if (view == menuItem3)
            selectedItem = 3;
        else if (view == menuItem4)
            selectedItem = 4;
        else if (view == timeRecordsPanel)
            selectedItem = 5;

        listener.onMenuItemSelected(selectedItem);
    }


    public interface OnMenuSelectedListener {
        void onMenuItemSelected(int menuItem);
    }

}
