/*
 * Shows a menu of twelve table labels; a tap reports the table number to the activity through
 * TableMenuListener. When built with fromGames true, the header also becomes clickable and reports
 * -1, and the header and labels get italic text and games backgrounds. The mode flag is saved
 * under "isFromGaming" and restored in onCreate, so a recreated fragment keeps its styling.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class TablesMenuFragment extends Fragment implements  View.OnClickListener{

    TextView menuHeader, tableLabelOne, tableLabelTwo,tableLabelThree,
            tableLabelFour, tableLabelFive,
            tableLabelSix, tableLabelSeven,
            tableLabelEight, tableLabelNine,
            tableLabelTen, tableLabelEleven,
            tableLabelTwelve;

    TableMenuListener menuListener;

    /**
     * Chooses games styling and header handling; it is set only by the one-argument constructor or
     * restored from saved state.
     */
    boolean fromGaming = false;

    /**
     * The framework uses this empty constructor when it recreates the fragment, which is why
     * fromGaming must also travel through the saved state.
     */
    public TablesMenuFragment(){
    }

    public TablesMenuFragment(boolean fromGames){
        this.fromGaming = fromGames;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_times_tables_menu, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof TableMenuListener){
            // menuListener stays null when the activity does not implement TableMenuListener.
            menuListener = (TableMenuListener) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here, after onCreateView, because every lookup needs getView.
        bindViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            // This runs before onActivityCreated, so bindViews sees the restored mode; the key
            // must match the one written in onSaveInstanceState.
            fromGaming = savedInstanceState.getBoolean("isFromGaming");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFromGaming", fromGaming);
    }

    public interface TableMenuListener{
        void onTableSelected(int tableNumber);
    }

    private void bindViews(){
        tableLabelOne = getView().findViewById(R.id.table_1);
        tableLabelTwo = getView().findViewById(R.id.table_2);
        tableLabelThree = getView().findViewById(R.id.table_3);
        tableLabelFour = getView().findViewById(R.id.table_4);
        tableLabelFive = getView().findViewById(R.id.table_5);
        tableLabelSix = getView().findViewById(R.id.table_6);
        tableLabelSeven = getView().findViewById(R.id.table_7);
        tableLabelEight = getView().findViewById(R.id.table_8);
        tableLabelNine = getView().findViewById(R.id.table_9);
        tableLabelTen = getView().findViewById(R.id.table_10);
        tableLabelEleven = getView().findViewById(R.id.table_11);
        tableLabelTwelve = getView().findViewById(R.id.table_12);

        tableLabelOne.setOnClickListener(this);
        tableLabelTwo.setOnClickListener(this);
        tableLabelThree.setOnClickListener(this);
        tableLabelFour.setOnClickListener(this);
        tableLabelFive.setOnClickListener(this);
        tableLabelSix.setOnClickListener(this);
        tableLabelSeven.setOnClickListener(this);
        tableLabelEight.setOnClickListener(this);
        tableLabelNine.setOnClickListener(this);
        tableLabelTen.setOnClickListener(this);
        tableLabelEleven.setOnClickListener(this);
        tableLabelTwelve.setOnClickListener(this);

        // In games mode only, the header is looked up and made clickable; otherwise menuHeader
        // stays null.
        if(fromGaming){
            menuHeader = getView().findViewById(R.id.table_menu_header);
            menuHeader.setOnClickListener(this);
            setupMenuHeader();
        }
    }

    /**
     * Changes the header text, then italicizes the header and all twelve labels and gives them the
     * games selector backgrounds. It relies on every label already being bound.
     */
    private void setupMenuHeader(){
        menuHeader.setText(getString(R.string.tables_menu_header_gaming));
        applyItalicTypeface();
        applyMenuStyles();
    }

    private void applyItalicTypeface(){
        // Passing null with ITALIC makes each view use the default typeface in its italic style.
        menuHeader.setTypeface(null, Typeface.ITALIC);
        tableLabelOne.setTypeface(null, Typeface.ITALIC);
        tableLabelTwo.setTypeface(null, Typeface.ITALIC);
        tableLabelThree.setTypeface(null, Typeface.ITALIC);
        tableLabelFour.setTypeface(null, Typeface.ITALIC);
        tableLabelFive.setTypeface(null, Typeface.ITALIC);
        tableLabelSix.setTypeface(null, Typeface.ITALIC);
        tableLabelSeven.setTypeface(null, Typeface.ITALIC);
        tableLabelEight.setTypeface(null, Typeface.ITALIC);
        tableLabelNine.setTypeface(null, Typeface.ITALIC);
        tableLabelTen.setTypeface(null, Typeface.ITALIC);
        tableLabelEleven.setTypeface(null, Typeface.ITALIC);
        tableLabelTwelve.setTypeface(null, Typeface.ITALIC);

    }

    private void applyMenuStyles(){
        menuHeader.setBackgroundResource(R.drawable.slctr_games_table_menu_header);
        menuHeader.setTextColor(getResources().getColorStateList(R.drawable.tx_slctr_games_table_menu));
        applyButtonBackground(tableLabelOne);
        applyButtonBackground(tableLabelTwo);
        applyButtonBackground(tableLabelThree);
        applyButtonBackground(tableLabelFour);
        applyButtonBackground(tableLabelFive);
        applyButtonBackground(tableLabelSix);
        applyButtonBackground(tableLabelSeven);
        applyButtonBackground(tableLabelEight);
        applyButtonBackground(tableLabelNine);
        applyButtonBackground(tableLabelTen);
        applyButtonBackground(tableLabelEleven);
        applyButtonBackground(tableLabelTwelve);
    }

    private void applyButtonBackground(View v){
        v.setBackgroundResource(R.drawable.slctr_games_table_menu);
    }

    /**
     * Maps the tapped view to a number: -1 for the header, 1 to 12 for the labels and 0 if nothing
     * matches. Example: tapping tableLabelEight reports 8.
     */
    @Override
    public void onClick(View v) {
        int tableNumber = 0;
        // In normal mode menuHeader is null, so no clicked view matches it and -1 is never
        // reported.
        if(v == menuHeader){
            tableNumber = -1;
        }else if(v == tableLabelOne){
            tableNumber = 1;
        }else if(v == tableLabelTwo){
            tableNumber = 2;
        }else if(v == tableLabelThree){
            tableNumber = 3;
        }else if(v == tableLabelFour){
            tableNumber = 4;
        }else if(v == tableLabelFive){
            tableNumber = 5;
        }else if (v == tableLabelSix){
            tableNumber = 6;
        }else if (v == tableLabelSeven){
            tableNumber = 7;
        }else if(v == tableLabelEight){
            tableNumber = 8;
        }else if(v == tableLabelNine){
            tableNumber = 9;
        }else if(v == tableLabelTen){
            tableNumber = 10;
        }else if(v == tableLabelEleven){
            tableNumber = 11;
        }else if (v == tableLabelTwelve){
            tableNumber = 12;
        }

        // Both branches make the same call, so the mode does not change what is reported.
        if(fromGaming){
            menuListener.onTableSelected(tableNumber);
        }else{
            menuListener.onTableSelected(tableNumber);
        }
    }
}
