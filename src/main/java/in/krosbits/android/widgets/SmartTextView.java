/*
 * The text view that the app's layouts use.
 */
package in.krosbits.android.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SmartTextView extends AppCompatTextView {
    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
