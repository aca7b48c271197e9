/*
 * Vertical, horizontally centred block of three rows: a centred row holding the swipe image, a
 * 16sp status line, and a hint-coloured purpose line. showStatus sets the status text, its colour
 * and the image together from one code and a highlight flag, while setShow_eif_msg sets only the
 * purpose line. Callers may hide the image row through getImagelinearLayout.
 */
package com.prilalix.qdpayplugin.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.xqd.R;

/**
 * The card reader status block of the swipe pages: a swipe picture (its row can be hidden), the
 * status line, and a line naming what the swipe is for.
 */
public class CardBrushStatusLayout extends LinearLayout
{
    private LinearLayout imageLayout;
    private ImageView    swipeImage;
    private TextView     statusText;
    private TextView     eifMsgText;

    public CardBrushStatusLayout(Activity activity)
    {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageLayout = new LinearLayout(activity);
        imageLayout.setGravity(Gravity.CENTER);
        swipeImage = new ImageView(activity);
        swipeImage.setImageResource(R.drawable.framework_swipe_off);
        imageLayout.addView(swipeImage);
        addView(imageLayout);
        statusText = new TextView(activity);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(statusText);
        eifMsgText = new TextView(activity);
        eifMsgText.setGravity(Gravity.CENTER);
        eifMsgText.setTextColor(getResources().getColor(R.color.framework_hint));
        addView(eifMsgText);
        // Starts in the not-inserted state: code 0 with no highlight shows the insert prompt in
        // the normal text colour with the swipe-off image.
        showStatus(false, 0);
    }

    /**
     * Returns the row that wraps the image rather than the ImageView itself, so setting it to GONE
     * also frees the row's space.
     */
    public LinearLayout getImagelinearLayout()
    {
        return imageLayout;
    }

    /**
     * Names the swipe's purpose for the request type (601, 602, 606, 607, 608); other types clear
     * the line.
     */
    public void setShow_eif_msg(int reqType)
    {
        // Holds a string resource id, which is passed to setText(int) below.
        int text;
        switch (reqType)
        {
        case 601:
            text = R.string.framework_eif_601;
            break;
        case 602:
            text = R.string.framework_eif_602;
            break;
        case 606:
            text = R.string.framework_eif_606;
            break;
        case 607:
            text = R.string.framework_eif_607;
            break;
        case 608:
            text = R.string.framework_eif_608;
            break;
        default:
            // Cleared and returned early, so an unlisted type such as 603 leaves no stale purpose
            // text from an earlier call.
            eifMsgText.setText("");
            return;
        }
        eifMsgText.setText(text);
    }

    /**
     * Codes: 0 insert the reader, 1 detecting, 2 ready / 4 waiting for the swipe, 6 reading the
     * reader's serial, 13 reader error, -5 two-way reader on a one-way driver. highlight marks a
     * step where the user should act; for 2 and 4 a false one means card data is arriving.
     */
    public void showStatus(boolean highlight, int code)
    {
        int text;
        switch (code)
        {
        case 1:
            text = R.string.framework_status_checking;
            break;
        case 2:
        case 4:
            // For example, showStatus(true, 4) shows the swipe prompt, while showStatus(false, 4)
            // shows the reading text.
            text = highlight ? R.string.framework_status_swipe : R.string.framework_status_reading;
            break;
        case 6:
            text = R.string.framework_status_serial;
            break;
        case 13:
            text = R.string.framework_status_error;
            break;
        case -5:
            text = R.string.framework_status_oneway;
            break;
        default:
            // Code 0 and every unlisted code, such as -21 or 3, land here and show the insert
            // prompt.
            text = R.string.framework_status_insert;
            break;
        }
        statusText.setText(text);
        // Colour and image follow highlight alone and never the code, so an error code passed with
        // highlight true still gets the highlight colour and the swipe-on image.
        statusText.setTextColor(getResources().getColor(highlight ? R.color.framework_highlight : R.color.framework_text));
        swipeImage.setImageResource(highlight ? R.drawable.framework_swipe_on : R.drawable.framework_swipe_off);
    }
}
