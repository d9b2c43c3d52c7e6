/*
 * Stand-in for com.jhlabs.map.proj.ProjectionFactory of the Android port of the Java map
 * projection library, which no registry serves: only the member the app calls, handing the work
 * to proj4j.
 */
package com.jhlabs.map.proj;

import org.locationtech.proj4j.CRSFactory;

public class ProjectionFactory {

	public static Projection fromPROJ4Specification(String[] params) {
		return new Projection(new CRSFactory().createFromParameters(null, params).getProjection());
	}
}
