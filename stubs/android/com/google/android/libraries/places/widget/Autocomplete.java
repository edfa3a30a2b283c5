// Stand-in for Google Places (com.google.android.libraries.places): see Places. The intent opens
// AutocompleteActivity; its result carries the place found, or an error status.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String NAME = "place_name", LAT = "place_lat", LON = "place_lon", STATUS = "place_status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent data) {
        return new Place(data.getStringExtra(NAME),
                new LatLng(data.getDoubleExtra(LAT, 0), data.getDoubleExtra(LON, 0)));
    }

    public static Status getStatusFromIntent(Intent data) {
        return data.getParcelableExtra(STATUS);
    }

    public static class IntentBuilder {
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
