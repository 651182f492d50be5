/*
 * Feeds a RecyclerView with time records, one row per record, showing rank, initials, time and
 * either the date or the score. onBindViewHolder fills a row from the list and attaches a click
 * handler that flips that row between date and score. The flip is kept by replacing the record in
 * the list with a copy whose showingScore is inverted, so a row bound again later shows the same
 * face. The list passed to the constructor is used and changed in place, so it must support set.
 */
package com.norvefen.divisionmemorizer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class TimeRecordAdapter extends RecyclerView.Adapter<TimeRecordAdapter.TimeRecordViewHolder> {

    List<TimeRecord> records = Collections.emptyList();

    TimeRecordAdapter(Activity activity, List<TimeRecord> records){
        this.records = records;
    }

    /**
     * Parses both counts and returns the score as a percentage; for example, "9" of "12" gives
     * 75.0. A total of 0 gives 0 instead of dividing, and non-numeric text makes Integer.parseInt
     * throw.
     */
    private double computePercent(String score,String of){
        int scoreValue = Integer.parseInt(score);
        int ofValue = Integer.parseInt(of);
        double percent;
        if(ofValue == 0)
            percent = 0;
        else
            percent = scoreValue * 100.0 / ofValue;

        return percent;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(TimeRecordViewHolder holder, final int position) {
        // Rank is the position plus one, so the first record shows 1.
        holder.rankText.setText(Integer.toString(position + 1));
        holder.initialsText.setText(records.get(position).initials);
        holder.timeText.setText(records.get(position).time);

        if(records.get(holder.getAdapterPosition()).showingScore){
            String score = records.get(holder.getAdapterPosition()).correct;
            String of = records.get(holder.getAdapterPosition()).attempted;
            String percent;
            // A count of -1 in either field marks a record with no score and shows a dash;
            // otherwise, for example, 9 of 12 reads "75.0% (9/12)".
            if(score.equals(Integer.toString(-1)) || of.equals(Integer.toString(-1)))
                percent = "-";
            else
                percent = String.format("%.1f%%",computePercent(score,of)) + " (" + score + "/" + of + ")";
            holder.dateText.setText(percent);
        }
        else
            holder.dateText.setText(records.get(holder.getAdapterPosition()).date);


        holder.panel.setOnClickListener(new View.OnClickListener() {
            // Toggles between showing the date and the score of the record.
            @Override
            public void onClick(View view) {
                // The text is hidden while it is rewritten and shown again at the end of the
                // handler.
                holder.dateText.setVisibility(View.INVISIBLE);
                // The record's current flag decides the new face: false switches to the score and
                // true switches back to the date.
                if(!records.get(holder.getAdapterPosition()).showingScore){
                    String score = records.get(holder.getAdapterPosition()).correct;
                    String of = records.get(holder.getAdapterPosition()).attempted;
                    String percent;
                    if(score.equals(Integer.toString(-1)) || of.equals(Integer.toString(-1)))
                        percent = "-";
                    else
                        percent = String.format("%.1f%%",computePercent(score,of)) + " (" + score + "/" + of + ")";
                    holder.dateText.setText(percent);
                    // The record is replaced with an identical copy carrying showingScore true,
                    // because the flag is only set through the constructor.
                    records.set(holder.getAdapterPosition(),
                            new TimeRecord(records.get(holder.getAdapterPosition()).initials,
                                    records.get(holder.getAdapterPosition()).time,
                                    records.get(holder.getAdapterPosition()).date,
                                    records.get(holder.getAdapterPosition()).correct,
                                    records.get(holder.getAdapterPosition()).attempted,
                                    true));
                }
                else{
                    holder.dateText.setText(records.get(holder.getAdapterPosition()).date);
                    records.set(holder.getAdapterPosition(),
                            new TimeRecord(records.get(holder.getAdapterPosition()).initials,
                                    records.get(holder.getAdapterPosition()).time,
                                    records.get(holder.getAdapterPosition()).date,
                                    records.get(holder.getAdapterPosition()).correct,
                                    records.get(holder.getAdapterPosition()).attempted,
                                    false));
                }
                holder.dateText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public TimeRecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.infl_time_record, viewGroup, false);
        return new TimeRecordViewHolder(v);
    }

    public static class TimeRecordViewHolder extends RecyclerView.ViewHolder{

        LinearLayout panel;
        TextView initialsText;
        TextView timeText;
        TextView dateText;
        TextView rankText;

        /**
         * Looks up the row views once, so binding does not repeat findViewById.
         */
        public TimeRecordViewHolder(View itemView){
            super(itemView);

            panel = itemView.findViewById(R.id.pnl_time_record);
            initialsText = itemView.findViewById(R.id.txt_initials);
            rankText = itemView.findViewById(R.id.txt_rank_number);
            timeText = itemView.findViewById(R.id.txt_time);
            dateText = itemView.findViewById(R.id.txt_date);
        }
    }
}
