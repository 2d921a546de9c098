/*
 * Stand-in (see SimpleArcDialog): the loader's look. The stand-in draws the platform's progress
 * wheel, so there is nothing to configure.
 */
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {

    public ArcConfiguration(Context context) {
    }
}
