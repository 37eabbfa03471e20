// Stand-in for the game engine's activity, which hosts the Lua plug-ins. A plain Activity.
package org.love2d.android;

import android.app.Activity;

public class GameActivity extends Activity {
}
