/*
 * Plain stand-in for the old AdMob SDK class of the same name: it never delivers an ad.
 */
package com.google.ads;

public interface Ad {
}
