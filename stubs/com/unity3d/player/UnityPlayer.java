// Stand-in for the Unity engine's UnityPlayer, the host that loads EZTools; the engine is not rebuilt.
// It writes each message to Android's log under the tag "Unity", so tests and the start see what the
// game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
