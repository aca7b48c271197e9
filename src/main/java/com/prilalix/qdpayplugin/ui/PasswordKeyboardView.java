/*
 * Builds a vertical page once in its constructor and afterwards only updates its texts. The
 * KeyboardView reports the typed text through onInput and onDelete; each call replaces password
 * and redraws the dots. updatePayInfo and setElfStatus refresh the other two lines. The PIN stays
 * in this object until confirm passes it to the listener set by setInputPswLitener.
 */
package com.prilalix.qdpayplugin.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.callback.TextConfirmCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

/**
 * The PIN entry page: the card and amount, the PIN shown as dots, the card reader's state, a
 * digit keyboard, and back / confirm. Confirm hands the typed PIN to onConfirmText; back calls
 * onConfirm.
 */
public class PasswordKeyboardView implements KeyboardListener, View.OnClickListener
{
    private QDPayPluginActivity activity;
    private int                 reqType;
    private int                 elfStatus;
    /**
     * Starts empty, so the hint shows until the first key and length checks never see null.
     */
    private String              password = "";
    private String              userNo   = "";
    private String              ticket   = "";
    private String              loc      = "";
    private TextConfirmCallback listener;
    private LinearLayout        rootView;
    private TextView            payInfoText;
    private TextView            passwordText;
    private TextView            statusText;
    private Button              backButton;
    private Button              confirmButton;

    public PasswordKeyboardView(QDPayPluginActivity activity, int reqType)
    {
        this.activity = activity;
        this.reqType = reqType;
        // rootView must exist before addText runs, because addText appends each new line to it.
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(16, 16, 16, 16);
        // The order of these calls sets the on-screen order from top to bottom: payment info,
        // dots, reader status, then the keyboard and the button row.
        payInfoText = addText(18, R.color.framework_text);
        passwordText = addText(24, R.color.framework_text);
        statusText = addText(14, R.color.framework_hint);
        rootView.addView(new KeyboardView(activity, this));
        LinearLayout buttons = new LinearLayout(activity);
        backButton = new Button(activity);
        backButton.setText(R.string.qd_return);
        backButton.setOnClickListener(this);
        confirmButton = new Button(activity);
        confirmButton.setText(R.string.ok);
        confirmButton.setOnClickListener(this);
        // Both buttons have zero width and weight 1, so they split the row in half.
        buttons.addView(backButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rootView.addView(buttons);
    }

    private TextView addText(int sp, int color)
    {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 8, 0, 8);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        // color is a resource id, resolved through the activity's resources.
        view.setTextColor(activity.getResources().getColor(color));
        rootView.addView(view);
        return view;
    }

    public View getPasswordView()
    {
        return rootView;
    }

    public void setInputPswLitener(TextConfirmCallback listener)
    {
        this.listener = listener;
    }

    /**
     * The page's payee number, access token and location, kept with the keyboard.
     */
    public void setUserNo(String userNo)
    {
        this.userNo = userNo;
    }

    public void setTicket(String ticket)
    {
        this.ticket = ticket;
    }

    public void setLoc(String loc)
    {
        this.loc = loc;
    }

    /**
     * 2 reader ready, 1 detecting, anything else not inserted; shown at once.
     */
    public void setElfStatus(int elfStatus)
    {
        // Stored so that updatePasswordDisplay can redraw the same reader state later.
        this.elfStatus = elfStatus;
        int text = R.string.framework_elf_insert;
        if (elfStatus == 2)
            text = R.string.framework_elf_ready;
        else if (elfStatus == 1)
            text = R.string.framework_elf_checking;
        statusText.setText(text);
    }

    /**
     * Shows one dot per typed digit, or the hint when nothing is typed, and the reader state.
     */
    public void updatePasswordDisplay()
    {
        if (password.length() == 0)
        {
            passwordText.setText(R.string.framework_password_hint);
        }
        else
        {
            // For example, a 6-digit PIN becomes six dots; the digits themselves are never shown.
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < password.length(); i++)
                dots.append('●');
            passwordText.setText(dots.toString());
        }
        // Rewrites the status line from the stored elfStatus; the stored value itself does not
        // change.
        setElfStatus(elfStatus);
    }

    /**
     * The masked card number, and the amount when there is one, labelled by request type.
     */
    public void updatePayInfo(int reqType, String cardNo, String amount)
    {
        this.reqType = reqType;
        // The card line is always shown; cardNo goes to maskCardNumber with 6 and 4.
        String info = activity.getString(R.string.framework_card) + "  " + PayPluginHelper.maskCardNumber(cardNo, 6, 4);
        // 0 means no amount line, which is what 602, 606 and any other unlisted type keep.
        int label = 0;
        if (reqType == 601)
            label = R.string.framework_pay_amount;
        else if (reqType == 607)
            label = R.string.framework_transfer_amount;
        else if (reqType == 608)
            label = R.string.framework_repay_amount;
        // The amount is added only for a labelled type with a non-empty amount; for example, 601
        // with "100" adds a second line holding the pay label, the formatted amount and the yuan
        // word.
        if (label != 0 && amount != null && !"".equals(amount))
            info += "\n" + activity.getString(label) + "  " + PayPluginHelper.formatAmount(amount) + " "
                    + activity.getString(R.string.framework_yuan);
        payInfoText.setText(info);
        // Also redraws the PIN line, so the whole page matches the new info.
        updatePasswordDisplay();
    }

    @Override
    public void onInput(String text)
    {
        // The text passed in replaces the stored PIN rather than being appended to it.
        password = text;
        updatePasswordDisplay();
    }

    @Override
    public void onDelete(String text)
    {
        // Same replacement as onInput: the shorter text after a delete becomes the PIN.
        password = text;
        updatePasswordDisplay();
    }

    @Override
    public void onClick(View v)
    {
        // With no listener set, both buttons do nothing.
        if (listener == null)
            return;
        // Both buttons register this object, so every click that is not on confirmButton is
        // treated as back.
        if (v == confirmButton)
            listener.onConfirmText(password);
        else
            listener.onConfirm();
    }
}
