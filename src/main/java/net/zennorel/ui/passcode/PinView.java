/*
 * Collects up to four digits into the pin string and mirrors it on four dot and text pairs.
 * addDigit appends and calls refreshDigits, which runs updateDigit for slots 0 to 3; a slot inside
 * the pin turns filledColor and, if it is the newest one, flashes its digit for 200 ms before the
 * dot returns. Once the fourth digit arrives the listener is called 200 ms later, and clear
 * empties the pin and paints every dot resetColor.
 */
package net.zennorel.ui.passcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.imageview.ShapeableImageView;

import net.zennorel.R;

public class PinView extends LinearLayout
{
    public static final int ZERO_VALUE = 0;

    /**
     * Entered digits, at most four characters, since addDigit refuses more.
     */
    public String pin;

    public final int emptyColor;
    public final int filledColor;
    public final int resetColor;

    public PinCompleteListener listener;

    public final ShapeableImageView dotImage1, dotImage2, dotImage3, dotImage4;
    public final TextView digitText1, digitText2, digitText3, digitText4;

    public interface PinCompleteListener
    {
        void onPinComplete(@NonNull String pin);
    }

    public PinView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        pin = "";

        // Inflated with no parent and then added, so the root of pin_view becomes this layout's
        // single child.
        View view = View.inflate(getContext(), R.layout.pin_view, null);
        addView(view);

        // storing references to dot fields
        dotImage1 = view.findViewById(R.id.dot_img_1);
        digitText1 = view.findViewById(R.id.digit_text_1);
        dotImage2 = view.findViewById(R.id.dot_img_2);
        digitText2 = view.findViewById(R.id.digit_text_2);
        dotImage3 = view.findViewById(R.id.dot_img_3);
        digitText3 = view.findViewById(R.id.digit_text_3);
        dotImage4 = view.findViewById(R.id.dot_img_4);
        digitText4 = view.findViewById(R.id.digit_text_4);

        emptyColor = ContextCompat.getColor(getContext(), R.color.pinEmptyColor);
        filledColor = ContextCompat.getColor(getContext(), R.color.pinFilledColor);
        resetColor = ContextCompat.getColor(getContext(), R.color.pinResetColor);
    }

    public final void addDigit(char num)
    {
        if (pin.length() < 4)
        {
            pin += num;
            refreshDigits();
            if ((pin.length() == 4) && (listener != null))
            {
                // The lambda reads pin and listener when it runs, not when posted, so what is
                // delivered is whatever the field holds 200 ms later.
                postDelayed(() -> listener.onPinComplete(pin), 200);
            }
        }
    }

    public final void clear()
    {
        if (pin.length() > 0)
        {
            pin = "";
            refreshDigits();
        }
        // Applied after refreshDigits, which sets emptyColor, so resetColor is what shows until
        // the next digit triggers another refresh.
        dotImage1.setBackgroundColor(resetColor);
        dotImage2.setBackgroundColor(resetColor);
        dotImage3.setBackgroundColor(resetColor);
        dotImage4.setBackgroundColor(resetColor);
    }

    public final void updateDigit(ShapeableImageView dot, TextView text, int num)
    {
        // Example: with pin "73", slot 1 gets "3", and since 1 equals the length minus one and its
        // text was empty, that digit is flashed, while slot 0 already held "7" and is only
        // refreshed.
        if ((pin != null) && (num < pin.length()))
        {
            dot.setBackgroundColor(filledColor);
            String digit = String.valueOf(pin.charAt(num));
            String current = text.getText().toString();
            text.setText(digit);

            // if we added one digit then...
            if ((num == (pin.length() - 1)) && (current.length() == 0))
            {
                // ...hide the dot and show the digit
                dot.setVisibility(INVISIBLE);
                text.setVisibility(VISIBLE);
                text.postDelayed(() -> {
                    text.setVisibility(INVISIBLE);
                    dot.setVisibility(VISIBLE);
                }, 200);
            }
        }
        else
        {
            // Slots at or beyond the pin length are blanked, which is how clear resets all four.
            text.setText("");
            text.setVisibility(INVISIBLE);
            dot.setBackgroundColor(emptyColor);
        }
    }

    public final void refreshDigits()
    {
        updateDigit(dotImage1, digitText1, 0);
        updateDigit(dotImage2, digitText2, 1);
        updateDigit(dotImage3, digitText3, 2);
        updateDigit(dotImage4, digitText4, 3);
    }

    public void setListener(PinCompleteListener listener)
    {
        this.listener = listener;
    }
}
