/*
 * Base for a constraint widget that holds child widgets and measures them. It can mark every held
 * child, and it measures a single child through a measurer. That measurer is taken from the
 * nearest parent container when none is set. Width and height behaviours and sizes go into one
 * reused measure object, and the measurer's results are copied back onto the child.
 */
package widget;

import androidx.constraintlayout.widget.ConstraintLayout;

import measure.BasicMeasure;

public class HelperLayout extends HelperWidget {

    public int insetTop = 0;

    public int insetBottom = 0;

    public int insetLeft = 0;

    public int insetRight = 0;

    public int insetStart = 0;

    public int insetEnd = 0;

    public boolean needsMeasure = false;

    public int measuredWidth = 0;

    public int measuredHeight = 0;

    public final BasicMeasure.Measure measure = new BasicMeasure.Measure();

    public BasicMeasure.Measurer measurer = null;

    // Marks every child widget held by this layout.
    @Override
    public final void a() {
        // Only the first t0 slots of s0 are visited, and empty slots are skipped.
        for (int i = 0; i < t0; i++) {
            ConstraintWidget constraintWidget = s0[i];
            if (constraintWidget != null) {
                constraintWidget.H = true;
            }
        }
    }

    public final void measure(ConstraintWidget constraintWidget, ConstraintWidget.a_2 widthBehavior, int width, ConstraintWidget.a_2 heightBehavior, int height) {
        BasicMeasure.Measurer measurer;
        // Takes the measurer of the parent container until one is set.
        while (true) {
            measurer = this.measurer;
            if (measurer != null) {
                break;
            }
            // When no measurer is set, the parent's w0 is cached in this.measurer and the loop
            // checks it again. The parent must be a WidgetGroup for this cast to succeed.
            ConstraintWidget parent = W;
            if (parent == null) {
                break;
            }
            this.measurer = ((WidgetGroup) parent).w0;
        }
        // This one measure object is shared by every call, so each call overwrites the previous
        // inputs and results.
        BasicMeasure.Measure measure = this.measure;
        measure.a = widthBehavior;
        measure.b = heightBehavior;
        measure.c = width;
        measure.d = height;
        ((ConstraintLayout.b_2) measurer).b(constraintWidget, measure);
        // The measurer has written its results into fields e, f, h and g of the measure object.
        // Each one is now applied to the measured widget.
        constraintWidget.P(measure.e);
        constraintWidget.M(measure.f);
        constraintWidget.F_3 = measure.h;
        constraintWidget.J(measure.g);
    }

    /**
     * Does nothing here. Because the method is not final, a subclass can override it.
     */
    public void onMeasure(int widthMode, int widthSize, int heightMode, int heightSize) {
    }
}
