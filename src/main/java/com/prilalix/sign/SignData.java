/*
 * Collects int[] runs in a raw list. addStroke appends one, and getStrokes returns them as an
 * Object[] whose elements the caller casts back to int[].
 */
package com.prilalix.sign;

import java.util.ArrayList;
import java.util.List;

/**
 * The point runs a signer wiped off the pad before submitting. Each run is an int[] of x,y pairs
 * ending in -1,-1, and runs are kept in the order they were added.
 */
public class SignData {
	private List strokes;

	/**
	 * @param capacity how many runs room is made for at first; more can still be added
	 */
	public SignData(int capacity) {
		strokes = new ArrayList(capacity);
	}

	public void addStroke(int[] points) {
		strokes.add(points);
	}

	/**
	 * Each element is one run's int[].
	 */
	public Object[] getStrokes() {
		return strokes.toArray();
	}
}
