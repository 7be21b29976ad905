/*
 * An empty subclass of Activity that adds no behaviour or state.
 */
package cn.com.telnoto.bike;

import android.app.Activity;

public class BaseActivity extends Activity {
}
