// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (play-services-ads), which the registry
// does not serve. Only its class is used, as the key of the network extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
