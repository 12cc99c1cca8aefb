package com.brarador;

import android.graphics.Point;

/**
 * One cell of the board. The value is the fruit's kind, an index into PlayView's FRUIT_RES, or -1
 * once the cell is emptied. The location is the cell's top-left corner on screen.
 */
public class Fruit {
	private int value;
	private Point location;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public int getX() {
		return location.x;
	}

	public int getY() {
		return location.y;
	}
}
