// Stand-in for com.jenzz.materialpreference.Preference (not served): a plain android.preference.Preference
// that the preference XML can inflate.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.preference.Preference {

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
