/*
 * Vertical list built once in the constructor from the given pairs; no rows are added or removed
 * afterwards. Each row is horizontal, with a hint-coloured 15sp name and a text-coloured 15sp
 * value.
 */
package com.prilalix.qdpayplugin.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.xqd.R;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * The request summary: one row per pair, the name as the label on the left and the value on the
 * right, from row index start on.
 */
public class InfoListLayout extends LinearLayout
{
    public InfoListLayout(Activity activity, List<NameValuePair> items, int start)
    {
        super(activity);
        setOrientation(VERTICAL);
        // When start is at or past items.size(), the list stays empty; for example, 5 pairs with
        // start 2 give rows for indexes 2, 3 and 4.
        for (int i = start; i < items.size(); i++)
        {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(HORIZONTAL);
            // Padding is in pixels: 6 above and 6 below each row.
            row.setPadding(0, 6, 0, 6);
            TextView label = new TextView(activity);
            label.setTextColor(getResources().getColor(R.color.framework_hint));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            label.setText(items.get(i).getName());
            TextView value = new TextView(activity);
            value.setTextColor(getResources().getColor(R.color.framework_text));
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            value.setText(items.get(i).getValue());
            row.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Zero width with weight 1 gives the value all the width the label leaves free.
            row.addView(value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
