// Stand-in for the Places SDK, served only in versions built on Compose: it keeps the key and
// locale it is given and calls no service.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public class Places {
    public static String apiKey;
    public static Locale locale;

    public static void initialize(Context context, String apiKey, Locale locale) {
        Places.apiKey = apiKey;
        Places.locale = locale;
    }
}
