// Stand-in for Google Places (com.google.android.libraries.places), which no registry here serves:
// the members the app calls. The place search is AutocompleteActivity, over a small bundled list.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
