package com.ucweb.union.ads.mediation.factory;

import com.ucweb.union.ads.mediation.adapter.NativeAdapter;

/** Adapter factory of native ads. */
public class NativeFactory extends AdAdapterFactory<NativeAdapter> {
}
