// Stand-in for the Crashlytics kit, which no registry serves: a kit that Fabric keeps.
package com.crashlytics.android;

public class Crashlytics {
}
