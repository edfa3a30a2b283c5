// Stand-in for Google Places (com.google.android.libraries.places): see Places.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
