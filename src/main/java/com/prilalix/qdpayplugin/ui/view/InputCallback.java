package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.ui.KeyboardListener;

/**
 * The keypad passes the full new text, so the field is replaced and the cursor moved to the end.
 */
class InputCallback implements KeyboardListener{

		final ElfNumInputView c;
		
	InputCallback(ElfNumInputView sys) {
		this.c = sys;
	}

	@Override
	public void onInput(String text) {
		c.et_ElfName.setText(text);
		c.et_ElfName.setSelection(text.length());
	}

	@Override
	public void onDelete(String text) {
		
		c.et_ElfName.setText(text);
		c.et_ElfName.setSelection(text.length());
		
	}
}
