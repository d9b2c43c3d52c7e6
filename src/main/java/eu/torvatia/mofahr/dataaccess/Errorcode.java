/*
 * Negative integer codes that tell network, EFA and unspecified failures apart.
 */
package eu.torvatia.mofahr.dataaccess;

public class Errorcode {
	
	public static final int NETWORK = -2;
	public static final int UNKNOW = -1;
	public static final int EFAERROR = -3;

}
