/*
 * Checks a typed serial code and, only if it passes every check, passes it to the view's listener
 * through onAdd. The click hides the keyboard and reads the input field of the shared
 * EifSelectView. It stops at the first failed check with a message dialog: empty input, a length
 * outside 10 to 12, a non-positive result from the Device check, or a code already in the list.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;

import com.prilalix.adx.Device;
import com.prilalix.util.DialogUtil;
import com.prilalix.xqd.R;

class AddEifClickListener implements View.OnClickListener
{
    final EifSelectView eifView;

    AddEifClickListener(EifSelectView eifView)
    {
        this.eifView = eifView;
    }

    @Override
    public void onClick(View v)
    {
        eifView.hideKeyboard();
        String elfStr = eifView.inputEdit.getText().toString();
        if (elfStr != null && !"".equals(elfStr))
        {
            // The range is inclusive, so a 10- or 12-character code passes, while a 9- or
            // 13-character code gets the length error.
            if (elfStr.length() >= 10 && elfStr.length() <= 12)
            {
                // The Device is created on first use and kept on the view, so later clicks reuse
                // the same object.
                if (eifView.device == null)
                {
                    eifView.device = new Device();
                }
                // 校验序列号
                boolean isPaired = eifView.device.checkSerialNum(elfStr) > 0 ? true : false;

                if (isPaired)
                {
                    // 判断 esn 是否存在于列表中
                    if (eifView.containsEif(eifView.eifList, elfStr))
                    {
                        // The duplicate check ignores case, so "abc1234567" and "ABC1234567" count
                        // as the same code and both get this message.
                        String title = eifView.activity.getResources().getString(R.string.qd_elfmsg3);
                        DialogUtil.showMessage(eifView.activity, title, null);
                    }
                    else
                    {
                        // A new code goes to onAdd with the text. Without a listener nothing
                        // happens.
                        if (eifView.eifListener != null)
                            eifView.eifListener.onAdd(elfStr);
                    }
                }
                else
                {
                    String title = eifView.activity.getResources().getString(R.string.qd_elfmsg4);
                    DialogUtil.showMessage(eifView.activity, title, null);
                }
            }
            else
            {
                // 长度不在10到12位之间时提示用户输入错误
                String title = eifView.activity.getResources().getString(R.string.select_elf_error);
                DialogUtil.showMessage(eifView.activity, title, null);
            }
        }
        else
        {
            // 未输入
            String strTitle = eifView.activity.getResources().getString(R.string.select_elf_nonumber);
            DialogUtil.showMessage(eifView.activity, strTitle, null);
        }

    }
}
