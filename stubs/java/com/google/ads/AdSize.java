/*
 * Plain stand-in for the old AdMob SDK class of the same name: it never delivers an ad.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
