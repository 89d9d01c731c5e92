package com.ucweb.union.ads.mediation.factory;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;

/** Adapter factory of interstitial ads. */
public class InterstitialFactory extends AdAdapterFactory<AdAdapter> {
}
