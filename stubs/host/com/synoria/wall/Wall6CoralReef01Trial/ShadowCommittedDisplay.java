/*
 * Host fix: Robolectric leaves Display.getCommittedState() unknown, so a wallpaper engine never
 * hears that it became visible. Here it answers getState(), as a device's display does.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.view.Display;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;

@Implements(Display.class)
public class ShadowCommittedDisplay extends ShadowDisplay {

  @RealObject private Display display;

  @Implementation
  protected int getCommittedState() {
    return display.getState();
  }
}
