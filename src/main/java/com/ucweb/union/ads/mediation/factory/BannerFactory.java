package com.ucweb.union.ads.mediation.factory;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;

/** Adapter factory of banner ads. */
public class BannerFactory extends AdAdapterFactory<AdAdapter> {
}
