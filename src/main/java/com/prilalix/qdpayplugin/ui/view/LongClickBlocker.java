/*
 * Returns true for every long press, consuming it so the field opens no selection menu.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

class LongClickBlocker implements View.OnLongClickListener {


		final ElfNumInputView view;
		
		LongClickBlocker(ElfNumInputView view) {		
			this.view = view;
		}

		@Override
		public boolean onLongClick(View v) {
			return true;
		}
		
}
