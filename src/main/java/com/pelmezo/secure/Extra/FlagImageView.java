/*
 * Resolves the flag by resource name at run time rather than by a compiled id.
 */
package com.pelmezo.secure.Extra;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Locale;

/**
 * Shows a country's flag, the drawable named flag_ and the lower case ISO code, such as flag_de.
 */
public class FlagImageView extends AppCompatImageView {

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryCode(String countryCode) {
        // Locale.ROOT keeps the lower-casing the same on every device, so DE always gives flag_de;
        // getIdentifier returns 0 when no such drawable exists.
        setImageResource(getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ROOT), "drawable", getContext().getPackageName()));
    }
}
