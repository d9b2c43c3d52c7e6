/*
 * Stand-in for com.jhlabs.map.proj.Projection of the Android port of the Java map projection
 * library, which no registry serves: only the members the app calls, handing the work to proj4j.
 */
package com.jhlabs.map.proj;

import com.jhlabs.map.MyPoint;

import org.locationtech.proj4j.ProjCoordinate;

public class Projection {

	private final org.locationtech.proj4j.proj.Projection projection;

	Projection(org.locationtech.proj4j.proj.Projection projection) {
		this.projection = projection;
	}

	/**
	 * Projects src, longitude and latitude in degrees, into dst in metres and returns dst.
	 */
	public MyPoint transform(MyPoint src, MyPoint dst) {
		ProjCoordinate out = projection.project(new ProjCoordinate(src.x, src.y), new ProjCoordinate());
		dst.x = out.x;
		dst.y = out.y;
		return dst;
	}

	/**
	 * Inverse of transform: src in metres, dst in degrees of longitude and latitude.
	 */
	public MyPoint inverseTransform(MyPoint src, MyPoint dst) {
		ProjCoordinate out = projection.inverseProject(new ProjCoordinate(src.x, src.y), new ProjCoordinate());
		dst.x = out.x;
		dst.y = out.y;
		return dst;
	}
}
