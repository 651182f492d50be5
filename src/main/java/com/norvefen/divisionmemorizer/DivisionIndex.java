/*
 * Maps between the 156 problem indexes and (divisor, quotient) pairs with plain arithmetic. The
 * constructors keep no state, so every instance gives the same results. For indexes 0 to 155,
 * stepsTo is the inverse of groupOf together with offsetInGroup.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;

/**
 * Numbers the 156 division problems. Table t (divisor 1 to 12) holds 13 problems with quotients 0
 * to 12, so problem (t-1)*13 + q is "t*q ÷ t = q".
 */
public class DivisionIndex {

    /**
     * One theme colour for each app in AdBannerManager's logos, in the same order.
     */
    public static int[] themeColors = {
            R.color.theme_math_domain,
            R.color.theme_counter_keeper,
            R.color.theme_my_interval_timer,
            R.color.theme_memorizer_multiplication,
            R.color.theme_memorizer_addition,
            R.color.theme_memorizer_subtraction,
            R.color.theme_long_subtraction,
            R.color.theme_randomizer,
            R.color.theme_audiume,
            R.color.theme_division_memorizer,
            R.color.theme_winnings,
            R.color.theme_long_addition };

    public DivisionIndex() {
    }

    public DivisionIndex(Context context) {
    }

    /**
     * The index of the problem at offset (the quotient) in row (the divisor).
     */
    public int stepsTo(int row, int offset) {
        // Example: row 3, offset 4 gives 2*13+4 = 30, which is 12 ÷ 3 = 4. Table 1 starts at 0 and
        // table 12 ends at 11*13+12 = 155.
        return (row - 1) * 13 + offset;
    }

    /**
     * The divisor of a problem.
     */
    public int groupOf(int index) {
        // Example: 30/13 = 2, plus 1 gives divisor 3. Indexes outside 0 to 155 give divisors
        // outside 1 to 12 without any check.
        return index / 13 + 1;
    }

    /**
     * The quotient of a problem.
     */
    public int offsetInGroup(int index) {
        // Example: 30 % 13 = 4.
        return index % 13;
    }
}
