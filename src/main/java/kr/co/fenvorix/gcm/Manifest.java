/*
 * Defines the C2D_MESSAGE permission name as a string constant in a nested class.
 */
package kr.co.fenvorix.gcm;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "kr.co.fenvorix.gcmtest.permission.C2D_MESSAGE";
	}
}
