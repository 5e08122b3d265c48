/*
 * Stores the context and a provider class, defaulting to the switching provider, in the shared
 * config. It must run before any provider is created, or the factory methods throw.
 */
package com.brinorix.location;

import android.content.Context;
import com.brinorix.location.provider.SwitchingProvider;

public class LocationInitializer {

    public static void initialize(Context context) {
        initialize(context, SwitchingProvider.class);
    }

    public static void initialize(Context context, Class<? extends LocationProvider> providerClass) {
        LocationConfig.getInstance().setContext(context);
        LocationConfig.getInstance().setProviderClass(providerClass);
    }
}
