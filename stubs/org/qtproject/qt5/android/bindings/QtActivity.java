// Stand-in for Qt for Android's runtime activity: the Qt engine that hosts this code is not
// rebuilt here, so the activity is a plain Android activity.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike Qt's, which loads and starts the Qt runtime.
 */
public class QtActivity extends Activity
{
}
