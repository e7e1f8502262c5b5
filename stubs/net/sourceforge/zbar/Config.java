/*
 * Stand-in for the ZBar SDK (net.sourceforge.zbar), served only as an Android AAR whose JNI
 * scanner cannot load here. Only the members ScanVin calls; decoding is done by ZXing.
 */
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
