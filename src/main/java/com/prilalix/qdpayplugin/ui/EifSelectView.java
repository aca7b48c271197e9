/*
 * A view for choosing, adding and removing serial codes. It shows the list as radio buttons inside
 * a collapsible panel, the current code in a text field, and an input box for new codes. The click
 * and check listeners in this package receive this view, read or change its package-private
 * fields, and report through the DialogCallback set with setQdSelectEifTextViewListener. Each
 * radio button's id is its index in eifList, and both the constructor and setEifList keep that
 * true, so a checked id can be used to look up its code.
 */
package com.prilalix.qdpayplugin.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.adx.Device;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.callback.DialogCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

import java.util.ArrayList;
import java.util.List;

public class EifSelectView extends LinearLayout
{
    /**
     * Raw list of String codes; radio ids index into it.
     */
    public List                    eifList;
    /**
     * Static, so it holds the last radio button created by any instance of this view.
     */
    public static RadioButton      currentRadio;
    public Button                  toggleButton;   // 收起展开按钮
    public Button                  addButton;     // 新增按钮
    public TextView                helpText;     // 帮助
    public TextView                selectedText; // 当前选中的esn码
    public EditText                inputEdit;   // 输入esn码的文本框
    public RadioGroup              eifGroup;   // esn列表视图
    public RelativeLayout          listLayout; // esn按钮布局视图，默认隐藏
    private TextView               removeText; // 删除
    QDPayPluginActivity            activity;
    View                           rootView;
    private String                 packageName;
    DialogCallback                 eifListener;   // 回调接口
    /**
     * Created by the add listener the first time a code is checked.
     */
    Device                         device      = null;                               // 配对类对象

    /**
     * 
     * @param context QDPayPluginActivity
     * @param eifList esn列表集合
     */
    public EifSelectView(QDPayPluginActivity context, List eifList)
    {
        super(context);
        this.activity = context;
        this.packageName = context.getPackageName();

        // 获取布局视图
        this.rootView = LayoutInflater.from(context).inflate(R.layout.payplugin_select_elf, null);
        super.addView(rootView);

        // 获取控件
        toggleButton = ((Button) rootView.findViewById(R.id.btn1));
        addButton = (Button) rootView.findViewById(R.id.btn2);
        helpText = (TextView) rootView.findViewById(R.id.textview2);
        this.setRemoveText((TextView) this.rootView.findViewById(R.id.payplugin_select_elf_textview3));
        this.inputEdit = (EditText) this.rootView.findViewById(R.id.input1);
        this.eifGroup = (RadioGroup) this.rootView.findViewById(R.id.eiflist);
        this.selectedText = (TextView) this.rootView.findViewById(R.id.textview3);
        this.listLayout = ((RelativeLayout) this.rootView.findViewById(R.id.layout5));
        // The list panel starts collapsed; the toggle button opens it.
        this.listLayout.setVisibility(GONE);
        this.eifList = eifList;
        if (this.eifList != null && this.eifList.size() > 0)
        {
            for (int i = 0; i < this.eifList.size(); i++)
            {
                currentRadio = new RadioButton(context);
                currentRadio.setTextColor(Color.BLACK);
                LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
                currentRadio.setLayoutParams(param);
                currentRadio.setButtonDrawable(R.drawable.radiobutton);
                currentRadio.setText(((String) this.eifList.get(i)).toString());
                // The id equals the list index, which EifCheckedListener relies on.
                currentRadio.setId(i);
                this.eifGroup.addView(currentRadio);
            }

            // A negative index falls back to the first code: with three codes and a result of -1,
            // code 0 is shown and checked.
            int index = PayPluginHelper.findReqNoIndex();
            if (index < 0)
            {
                index = 0;
            }
            this.selectedText.setText(((String) this.eifList.get(index)).toString());
            // Listeners are bound only after this call, so the initial selection does not reach
            // onSelect.
            this.eifGroup.check(index);
        }
        bindListeners();
    }

    /**
     * 判断指定list中是否包含指定esn
     */
    final boolean containsEif(List eifList, String eifNo)
    {
        // The match ignores case, and a null list gives false; eifNo must not be null, since
        // equalsIgnoreCase is called on it.
        boolean result = false;
        for (int i = 0; eifList != null && i < eifList.size(); i++)
        {
            String eifText = (String) eifList.get(i);
            if (eifNo.equalsIgnoreCase(eifText))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 判断esn集合是否存在指定的esn码
     */
    private boolean hasEif(List elf_list, String elf)
    {
        // Same match as containsEif, but called on each list entry, so a null elf gives false
        // instead of throwing.
        boolean result = false;
        for (int i = 0; elf_list != null && i < elf_list.size(); i++)
        {
            String str = (String) elf_list.get(i);
            if (str.equalsIgnoreCase(elf))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard()
    {
        // Uses the window token of the activity's decor view, so the keyboard is hidden whichever
        // field has focus.
        InputMethodManager manager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 获取esn列表布局视图
     */
    public RelativeLayout getListLayout()
    {
        return this.listLayout;
    }

    /**
     * 获取esn码的集合
     */
    public List getList()
    {
        return this.eifList;
    }

    /**
     * 获取监听回调
     */
    public DialogCallback getQdSelectEifTextViewListener()
    {
        return this.eifListener;
    }

    /**
     * 获取当前esn按钮显示的文本控件
     */
    public TextView getSelectedText()
    {
        return this.selectedText;
    }

    /**
     * 获取删除按钮的文本控件
     */
    public TextView getRemoveText()
    {
        return this.removeText;
    }

    /**
     * 添加esn码，已在列表中时不重复添加
     */
    public void setEifList(String eifNo)
    {

        // 判定esn码是否已经包含
        if (this.hasEif(eifList, eifNo))
        {
            // A code that matches an entry ignoring case is only logged, and nothing in the view
            // changes.
            PayPluginHelper.logDebug(eifNo + " is allery in list");
        }
        else
        {
            // 如果不包含则添加
            PayPluginHelper.logDebug(eifNo + " is not in list will be add");
            // A new code gets a radio button, becomes the checked one and is shown as selected,
            // and the input field is cleared.
            currentRadio = new RadioButton(getContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            currentRadio.setLayoutParams(param);
            currentRadio.setButtonDrawable(R.drawable.radiobutton);
            currentRadio.setTextColor(Color.BLACK);
            currentRadio.setText(eifNo);
            // A null or empty list is replaced by a new ArrayList, so a list passed in by the
            // caller stops receiving codes from then on.
            if (this.eifList != null && this.eifList.size() > 0)
            {
                this.eifList.add(eifNo);
            }
            else
            {
                this.eifList = new ArrayList();
                this.eifList.add(eifNo);
            }
            // After the add, size minus one is the new code's index, which keeps id equal to
            // index.
            currentRadio.setId(this.eifList.size() - 1);
            this.eifGroup.addView(currentRadio);
            this.inputEdit.setText("");
            // Checking a button inside the group goes through the group's change listener, so
            // EifCheckedListener collapses the list and reports the code through onSelect when a
            // listener is set.
            currentRadio.setChecked(true);
            this.selectedText.setText(eifNo);
        }
    }

    /**
     * 设置esn列表布局视图
     */
    public void setListLayout(RelativeLayout layout)
    {
        this.listLayout = layout;
    }

    /**
     * 设置esn列表集合
     */
    public void setList(List list)
    {
        this.eifList = list;
    }

    /**
     * 设置esn回调接口
     */
    public void setQdSelectEifTextViewListener(DialogCallback listener)
    {
        this.eifListener = listener;
    }

    /**
     * 设置当前选中的esn码显示入口
     */
    public void setSelectedText(TextView textView)
    {
        this.selectedText = textView;
    }

    /**
     * 设置删除按钮的文本控件
     */
    public void setRemoveText(TextView textView)
    {
        this.removeText = textView;
    }

    // 绑定事件监听
    public void bindListeners()
    {
        // Each listener gets this view and works on its fields directly; the constructor calls
        // this method once, at its end.
        this.toggleButton.setOnClickListener(new ToggleEifListClickListener(this));
        this.addButton.setOnClickListener(new AddEifClickListener(this));
        this.helpText.setOnClickListener(new HelpClickListener(this));
        this.removeText.setOnClickListener(new RemoveEifClickListener(this));
        this.eifGroup.setOnCheckedChangeListener(new EifCheckedListener(this));
    }
}
