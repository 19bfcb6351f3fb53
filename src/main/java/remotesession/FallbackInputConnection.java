package remotesession;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * The input connection a NonPredictiveEditText hands the input method when its own gives none:
 * a full editor over the view's text, so typed text still reaches the field.
 */
public final class FallbackInputConnection extends BaseInputConnection {
    public FallbackInputConnection(View view) {
        super(view, true);
    }
}
