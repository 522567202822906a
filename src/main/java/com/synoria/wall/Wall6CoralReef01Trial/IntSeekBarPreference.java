/*
 * Dialog preference for an int from 0 to 100. Each opening builds a new seek bar set to the cached
 * value, and only a positive close whose value the change listener accepts updates the cache and
 * persists it.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int setting from 0 to 100, picked on a seek bar in a dialog.
 */
@SuppressWarnings("deprecation")
public class IntSeekBarPreference extends DialogPreference {

  private SeekBar seekBar;
  private int value = 0;

  public IntSeekBarPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected View onCreateDialogView() {
    // onDialogClosed reads this field, so it always sees the bar of the dialog just closed.
    seekBar = new SeekBar(getContext());
    seekBar.setMax(100);
    seekBar.setProgress(value);
    return seekBar;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // Cancelling, or a listener that returns false, leaves both the cached and the stored value as
    // they were.
    if (positiveResult && callChangeListener(seekBar.getProgress())) {
      value = seekBar.getProgress();
      persistInt(value);
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return a.getInt(index, 0);
  }

  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    // When restoring, the cached value is the fallback if nothing is stored; otherwise the default
    // that onGetDefaultValue read from the XML is used.
    value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
  }
}
