/*
 * Stores an int chosen on a seek bar as a preference, with the max read from android:max (100 when
 * absent) and the default from the XML's default value. onSetInitialValue sets the starting value,
 * onBindView pushes max and value into the bar of the widget layout, and onProgressChanged keeps
 * field and stored value in step on every move.
 */
package com.ixrolio.beautifulorchidslwp;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int setting chosen with a seek bar. Its max and default come from the XML.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private int max, value;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute is read straight from the XML attributes in the Android namespace.
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		setWidgetLayoutResource(R.layout.seekbar);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, a missing stored value falls back to the current field, which is still 0
		// then.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	/**
	 * The bar takes this preference's max and value with no listener, since both report a change
	 * and a reused view may still be another preference's.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar bar = view.findViewById(R.id.seekbar);
		bar.setOnSeekBarChangeListener(null);
		bar.setMax(max);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		value = progress;
		// Every change is written at once, not only when the touch ends, so the tracking callbacks
		// stay empty.
		persistInt(progress);
	}

	public void onStartTrackingTouch(SeekBar bar) {
	}

	public void onStopTrackingTouch(SeekBar bar) {
	}
}
