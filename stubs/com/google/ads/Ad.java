/*
 * Stand-in for the legacy AdMob SDK, an ad service that no registry serves: an ad.
 */
package com.google.ads;

public interface Ad {
}
