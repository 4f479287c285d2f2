/*
 * Stand-in for the Java side of the native FMOD sound engine (not served here). The voices are
 * made in Java by com.funlab.voicechanger.MainActivity, so there is nothing to start or stop.
 */
package org.fmod;

import android.content.Context;

public class FMOD {

    public static void init(Context context) {
    }

    public static void close() {
    }
}
