/*
 * Stand-in for com.jhlabs.map.MyPoint of the Android port of the Java map projection library,
 * which no registry serves: only the members the app calls.
 */
package com.jhlabs.map;

public class MyPoint {

	public double x;
	public double y;

	public MyPoint() {
	}

	public MyPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
