/*
 * Mirrors the keypad text into the page, with onInput and onDelete behaving the same. When text
 * remains, phoneText shows it and the empty hint is hidden; when it is empty, the hint shows and
 * phoneText is hidden.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

import com.prilalix.qdpayplugin.ui.KeyboardListener;

class PhoneTextListener implements KeyboardListener {
	final PhoneNumberView page;

	PhoneTextListener(PhoneNumberView phoneNumberView) {
		this.page = phoneNumberView;
	}


	@Override
	public void onInput(String text) {
		if (text.length() > 0) {
			page.phoneText.setText(text);
			page.emptyHintLayout.setVisibility(View.GONE);
			page.phoneText.setVisibility(View.VISIBLE);
		} else {
			page.emptyHintLayout.setVisibility(View.VISIBLE);
			page.phoneText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDelete(String s) {
		if (s.length() > 0) {
			page.phoneText.setText(s);
			page.emptyHintLayout.setVisibility(View.GONE);
			page.phoneText.setVisibility(View.VISIBLE);
		} else {
			page.emptyHintLayout.setVisibility(View.VISIBLE);
			page.phoneText.setVisibility(View.GONE);
		}
	}
}
