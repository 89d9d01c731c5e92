package com.ucweb.union.ads.mediation.factory;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;

/** Adapter factory of start-up (splash) ads. */
public class StartUpFactory extends AdAdapterFactory<AdAdapter> {
}
