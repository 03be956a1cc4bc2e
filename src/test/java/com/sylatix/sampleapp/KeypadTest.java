/*
 * Checks the amount keypad of MainActivity under Robolectric. Digit buttons append to the amount
 * field, a click on del drops the last digit, and a long click on del empties the field.
 */
package com.sylatix.sampleapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    @Test
    public void digitsDeleteAndLongPressClear() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView amount = activity.findViewById(R.id.amount);
        activity.findViewById(R.id.one).performClick();
        activity.findViewById(R.id.two).performClick();
        activity.findViewById(R.id.three).performClick();
        assertEquals("123", amount.getText().toString());
        activity.findViewById(R.id.del).performClick();
        assertEquals("12", amount.getText().toString());
        // A long click clears the whole entry, so "12" becomes "" rather than "1".
        activity.findViewById(R.id.del).performLongClick();
        assertEquals("", amount.getText().toString());
    }
}
