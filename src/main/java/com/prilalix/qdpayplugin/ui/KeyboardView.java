/*
 * Builds a digit keypad from a fixed layout and wires ten digit keys and one delete key to small
 * listeners. Those listeners share this view's package-private fields: they edit inputBuffer, read
 * key labels from digitButtons and pass the whole text to listener after each change, so the
 * callback sees strings, never single presses.
 */
package com.prilalix.qdpayplugin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilalix.xqd.R;

/**
 * 数字键盘，将输入内容回调给 KeyboardListener
 */
public class KeyboardView extends LinearLayout {
    Context context;
    KeyboardListener listener;
    /**
     * Shared typed text; ClearLongClickListener may swap in a new instance, so read it through
     * this field each time.
     */
    StringBuilder inputBuffer;

    private Button digit0Button;
    private Button digit1Button;
    private Button digit2Button;
    private Button digit3Button;
    private Button digit4Button;
    private Button digit5Button;
    private Button digit6Button;
    private Button digit7Button;
    private Button digit8Button;
    private Button digit9Button;
    /**
     * Slot i holds the key with id buttonIds[i]; the digit listeners store that index.
     */
    Button[] digitButtons;
    private Button deleteButton;

    private View rootView;
    private String packageName;
    private boolean inputMark = false;
    private int[] buttonIds;

    public KeyboardView(Context context, KeyboardListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        packageName = context.getPackageName();
        // Inflated without a parent, then added as this view's child, so setupButtons can find
        // keys in rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.payplugin_keyboard_layout_v3, null);
        super.addView(rootView);
        setupButtons();
    }

    private void setupButtons() {
        inputBuffer = new StringBuilder();
        // The slots start as the unset private fields and are filled by the loop below.
        digitButtons = new Button[]{
                digit0Button,
                digit1Button,
                digit2Button,
                digit3Button,
                digit4Button,
                digit5Button,
                digit6Button,
                digit7Button,
                digit8Button,
                digit9Button
        };
        buttonIds = new int[]{
                R.id.btn_0,
                R.id.btn_1, R.id.btn_2, R.id.btn_3,
                R.id.btn_4, R.id.btn_5,
                R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9
        };

        // The bound comes from buttonIds, so it must not outgrow digitButtons.
        for (int i = 0; i < buttonIds.length; i++) {
            digitButtons[i] = (Button) rootView.findViewById(buttonIds[i]);
            digitButtons[i].setOnClickListener(new DigitClickListener(this, i));
            digitButtons[i].setOnTouchListener(new DigitTouchListener(this, i));
        }
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        deleteButton.setOnLongClickListener(new ClearLongClickListener(this));
    }

    public void setInputMark(boolean flag) {
        this.inputMark = flag;
    }

}
