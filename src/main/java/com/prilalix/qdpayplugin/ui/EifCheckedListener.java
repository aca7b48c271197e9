/*
 * Reacts to a choice in the code list: it collapses the list, shows the chosen code and reports it
 * through onSelect.
 */
package com.prilalix.qdpayplugin.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilalix.xqd.R;

class EifCheckedListener implements RadioGroup.OnCheckedChangeListener
{
    final EifSelectView eifView;

    EifCheckedListener(EifSelectView eifView)
    {
        this.eifView = eifView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Radio ids equal list indexes, so a checkedId of 2 looks up the third code in eifList.
        RadioButton tempRadio = (RadioButton) eifView.eifGroup.findViewById(checkedId);
        // Only a button that is found and now checked counts; a null lookup is skipped.
        if (tempRadio != null && tempRadio.isChecked())
        {
            eifView.toggleButton.setText(eifView.activity.getResources().getString(R.string.select_elf_change));
            eifView.listLayout.setVisibility(View.GONE);
            String elfText = (String) eifView.eifList.get(checkedId);
            eifView.selectedText.setText(elfText);
            if (eifView.eifListener != null)
                eifView.eifListener.onSelect(elfText);
        }
    }
}
