/*
 * Provides a Flipper setup entry point that returns immediately without using its context or
 * instance manager.
 */
package com.lorriLor;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    return;
  }
}
