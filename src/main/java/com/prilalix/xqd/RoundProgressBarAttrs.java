/*
 * Holds the styleable data for a round progress bar. The array lists eight attribute resource ids,
 * and each named constant indexes it the way obtainStyledAttributes returns values;
 * RoundProgressBar_max = 5 selects the sixth id.
 */
package com.prilalix.xqd;

public final class RoundProgressBarAttrs {
    public static final int RoundProgressBar_max = 5;
    public static final int RoundProgressBar_roundColor = 0;
    public static final int RoundProgressBar_roundProgressColor = 1;
    public static final int RoundProgressBar_roundWidth = 2;
    public static final int RoundProgressBar_style = 7;
    public static final int RoundProgressBar_textColor = 3;
    public static final int RoundProgressBar_textIsDisplayable = 6;
    public static final int RoundProgressBar_textSize = 4;
    public static final int RoundProgressBar[] = {2130771968, 2130771969,
			2130771970, 2130771971, 2130771972, 2130771973, 2130771974,
			2130771975 };
}
