// Stand-in for the 360 game-center SDK's screen (login, pay, quit): an empty activity; Matrix
// gives the answers.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
