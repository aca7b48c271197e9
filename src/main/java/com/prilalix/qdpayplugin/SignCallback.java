/*
 * Receives a finished signature: cleared strokes, the -1,-1-terminated point array and the saved
 * image path.
 */
package com.prilalix.qdpayplugin;

import com.prilalix.sign.SignData;

public abstract interface SignCallback {
	public abstract void onSignCompleted(SignData signData, int[] points, String imagePath);
}
