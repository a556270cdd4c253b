// Stand-in for the Cocos2d-x engine's activity, which runs the game's native code on a phone:
// here a plain Activity, so that the game's Java side starts under Robolectric.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
