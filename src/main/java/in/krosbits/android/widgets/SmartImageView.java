/*
 * The image view that the app's layouts use.
 */
package in.krosbits.android.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SmartImageView extends AppCompatImageView {
    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
