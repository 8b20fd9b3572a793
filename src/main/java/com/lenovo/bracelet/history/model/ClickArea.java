/*
 * Pairs a rectangle with an index; the empty constructor leaves rectF null and index 0.
 */
package com.lenovo.bracelet.history.model;

import android.graphics.RectF;

public class ClickArea {
	public RectF rectF;
	public int index;
	
	public ClickArea(RectF rectF, int index) {
		this.rectF = rectF;
		this.index = index;
	}
	
	public ClickArea() {
	}
}
