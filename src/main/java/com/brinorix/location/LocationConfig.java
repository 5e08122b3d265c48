/*
 * Holds one process-wide context and provider class, filled in by the initializer, and builds
 * providers from them on demand. Both factories throw IllegalArgumentException until a context is
 * set. The custom path also needs the class, and creates it through its public constructor that
 * takes a Context.
 */
package com.brinorix.location;

import android.content.Context;
import com.brinorix.location.provider.SwitchingProvider;

public class LocationConfig {

    private Context context;
    private Class<? extends LocationProvider> providerClass;

    private LocationConfig() {
    }

    /**
     * holder idiom: INSTANCE is built when getInstance first loads this class, and the JVM runs
     * class initialization only once, even under concurrent calls.
     */
    private static class Holder {
       public static final LocationConfig INSTANCE = new LocationConfig();
    }

    public static LocationConfig getInstance() {
        return Holder.INSTANCE;
    }


    void setContext(Context context) {
        this.context = context;
    }

    void setProviderClass(Class<? extends LocationProvider> providerClass) {
        this.providerClass = providerClass;
    }

    // mode 0 selects the built-in provider, any other mode the configured class
    public LocationProvider createProvider(int mode) {
        return mode == 0 ? createDefaultProvider() : createCustomProvider();
    }

    public LocationProvider createDefaultProvider() {
        if (this.context == null) {
            throw new IllegalArgumentException("Not Initialized.");
        }
        return new SwitchingProvider(context);
    }

    public LocationProvider createCustomProvider() {
        if (this.context == null || providerClass == null) {
            throw new IllegalArgumentException("Not Initialized.");
        }
        try {
            // any reflection failure, such as no public Context constructor or an exception inside
            // it, becomes a RuntimeException that carries only a message.
            return (LocationProvider) providerClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new RuntimeException("Please check initialize argument.");
        }
    }

}
