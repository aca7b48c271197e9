/*
 * Rewrites the field's own text and moves the caret after the last character whenever the field is
 * tapped, so the caret always sits at the end.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

class CursorToEndListener implements View.OnClickListener{

		final ElfNumInputView view;
		
	CursorToEndListener(ElfNumInputView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			String text = this.view.et_ElfName.getText().toString();
			this.view.et_ElfName.setText(text);
			this.view.et_ElfName.setSelection(text.length());
		}
}
