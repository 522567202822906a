/*
 * Stand-in for the ad network's wall, which is not rebuilt: a plain screen that says what it is.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdWall extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView text = new TextView(this);
    text.setText("Ad wall (stand-in)");
    setContentView(text);
  }
}
