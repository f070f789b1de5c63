// Stand-in for the Unity engine's launcher activity, the host that loads EZTools; the engine is not
// rebuilt. It is an empty activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
