// Stand-in for MaterialStepperView's vertical stepper (moe.feng.common.stepperview), which no
// registry here serves: one numbered title a step, the current step's summary under its title, or
// its error text where one is set. Only the calls the remote-control request screen makes.
package moe.feng.common.stepperview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerticalStepperView extends LinearLayout {
    private IStepperAdapter adapter;
    private int currentStep;
    private CharSequence[] errors = new CharSequence[0];

    public VerticalStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setStepperAdapter(IStepperAdapter adapter) {
        this.adapter = adapter;
        errors = new CharSequence[adapter.size()];
        show();
    }

    public void setCurrentStep(int step) {
        currentStep = step;
        show();
    }

    /** Shows [text] in place of the step's summary; null takes it away. */
    public void setErrorText(int step, CharSequence text) {
        errors[step] = text;
        show();
    }

    private void show() {
        removeAllViews();
        for (int i = 0; i < adapter.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText((i + 1) + ". " + adapter.getTitle(i));
            title.setTextColor(i <= currentStep ? Color.BLACK : Color.GRAY);
            addView(title);
            if (i == currentStep || errors[i] != null) {
                TextView summary = new TextView(getContext());
                summary.setText(errors[i] != null ? errors[i] : adapter.getSummary(i));
                summary.setTextColor(errors[i] != null ? Color.RED : Color.DKGRAY);
                addView(summary);
            }
        }
    }
}
