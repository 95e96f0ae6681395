/*
 * A ShapeDrawable that fills its shape with one colour and then draws its text over it. The nested
 * Builder only chooses the shape, a circle or a rounded rectangle, and passes the text and colour
 * on to the private constructor. Text size and position are recomputed from the current bounds on
 * every draw, so one instance renders correctly at any size.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Arrays;

/**
 * A letter icon: its text painted in white, centred on a shape filled with the given colour.
 */
public class LetterIconBuilder extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LetterIconBuilder(Shape shape, String text, int color) {
        super(shape);
        // No intrinsic size, so that an ImageView stretches the icon over its bounds.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        this.text = text;
        // getPaint is the shape's fill paint; the text has its own paint so the two colours stay
        // separate.
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // Half the shorter side: bounds of 96 by 64 give 32 px text.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // drawText takes a baseline and ascent is negative, so subtracting the mean of descent and
        // ascent centres the glyphs vertically; ascent -30 and descent 8 put the baseline 11 px
        // below the centre.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    public static class Builder {

        /**
         * A circle.
         */
        public LetterIconBuilder build(String text, int color) {
            return new LetterIconBuilder(new OvalShape(), text, color);
        }

        /**
         * A rectangle whose corners are rounded by the radius.
         */
        public LetterIconBuilder build(String text, int color, int radius) {
            // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
            // equal entries; the null inset and inner radii give a solid rectangle.
            float[] radii = new float[8];
            Arrays.fill(radii, radius);
            return new LetterIconBuilder(new RoundRectShape(radii, null, null), text, color);
        }
    }
}
