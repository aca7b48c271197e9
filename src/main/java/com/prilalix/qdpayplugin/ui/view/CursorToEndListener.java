package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

/**
 * Setting the same text again and moving the selection keeps the cursor at the end, where the
 * keypad edits.
 */
class CursorToEndListener implements View.OnClickListener{

		final ElfNumInputView c;
		
	CursorToEndListener(ElfNumInputView sys) {
			this.c = sys;
		}

		@Override
		public void onClick(View v) {
			String text = this.c.et_ElfName.getText().toString();
			this.c.et_ElfName.setText(text);
			this.c.et_ElfName.setSelection(text.length());
		}
}
