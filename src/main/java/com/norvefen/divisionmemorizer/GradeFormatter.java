/*
 * Converts a percentage score into a grade string: a perfect-score string resource at 100 or
 * above, otherwise a letter with a leading plus or minus sign for its band.
 */
package com.norvefen.divisionmemorizer;

import android.app.Activity;

public class GradeFormatter {
    Activity activity;
    public GradeFormatter(Activity activity){
        this.activity = activity;
    }

    public String getGradeLetter(double gradePercent){
        String gradeLetter = "";

        // Bands are checked from the top down. Example: 95.5 gives "A", 89.99 gives "+B" and 54
        // gives "F". Anything below 54, including NaN (every comparison fails), gives "-F".
        if(gradePercent >= 100d){
            gradeLetter = activity.getString(R.string.dialog_results_perfect);
        }else if(gradePercent < 100d && gradePercent >= 97d){
            gradeLetter = "+A";
        }else if(gradePercent < 97d && gradePercent >= 94d){
            gradeLetter = "A";
        }else if(gradePercent < 94d && gradePercent >= 90d){
            gradeLetter = "-A";
        }else if(gradePercent < 90d && gradePercent >= 87d){
            gradeLetter = "+B";
        }else if(gradePercent < 87d && gradePercent >= 84d){
            gradeLetter = "B";
        }else if(gradePercent < 84d && gradePercent >= 80d){
            gradeLetter = "-B";
        }else if(gradePercent < 80d && gradePercent >= 77d){
            gradeLetter = "+C";
        }else if(gradePercent < 77d && gradePercent >= 74d){
            gradeLetter = "C";
        }else if(gradePercent < 74d && gradePercent >= 70d){
            gradeLetter = "-C";
        }else if(gradePercent < 70d && gradePercent >= 67d){
            gradeLetter = "+D";
        }else if(gradePercent < 67d && gradePercent >= 64d){
            gradeLetter = "D";
        }else if(gradePercent < 64d && gradePercent >= 60d){
            gradeLetter = "-D";
        }else if(gradePercent < 60d && gradePercent >= 57d){
            gradeLetter = "+F";
        }else if(gradePercent < 57d && gradePercent >= 54d){
            gradeLetter = "F";
        }else{
            gradeLetter = "-F";
        }


        return gradeLetter;
    }
}
