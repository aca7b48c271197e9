/*
 * Copies the keypad's whole current text into the field on both input and delete, then puts the
 * caret at the end. The keypad holds the text, so this never edits it piecemeal.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.ui.KeyboardListener;

class InputCallback implements KeyboardListener{

		final ElfNumInputView view;
		
	InputCallback(ElfNumInputView view) {
		this.view = view;
	}

	@Override
	public void onInput(String text) {
		view.et_ElfName.setText(text);
		view.et_ElfName.setSelection(text.length());
	}

	@Override
	public void onDelete(String text) {
		
		view.et_ElfName.setText(text);
		view.et_ElfName.setSelection(text.length());
		
	}
}
