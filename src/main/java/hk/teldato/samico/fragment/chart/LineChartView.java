/*
 * Draws one or more series of (time, value) points as connected dots over a fixed time span, with
 * a grid, three value labels, three date or time labels and a colored legend. Callers add points
 * by line index, attach the view to a parent, then call capture, which waits for the first layout
 * with a non-zero size and renders the view at twice its size into a bitmap. The value axis is
 * fitted to the points on each draw; the time axis comes from the from and to given at
 * construction.
 */
package hk.teldato.samico.fragment.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewTreeObserver;

import hk.teldato.samico.model.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Lines of values over dates, with axes, three labels on each axis and a legend; drawn into a bitmap once laid out. */
public class LineChartView extends View {
    /**
     * Line colors by index; a fourth line would reuse the first color.
     */
    private static final int[] COLORS = {0xFF1565C0, 0xFFC62828, 0xFF2E7D32};
    private final String[] names;
    /**
     * One list per name, each holding {time in ms, value} pairs in the order they were added;
     * points are drawn in that order, not sorted.
     */
    private final List<List<double[]>> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long from, to;

    public interface OnBitmap {
        void onBitmap(Bitmap bitmap);
    }

    public LineChartView(Context context, Date from, Date to, String... names) {
        super(context);
        this.from = from.getTime();
        // to is kept at least 1 ms after from, so the time span used as a divisor in onDraw is
        // never zero.
        this.to = Math.max(to.getTime(), this.from + 1);
        this.names = names;
        for (int i = 0; i < names.length; i++) {
            lines.add(new ArrayList<double[]>());
        }
        setBackgroundColor(Color.WHITE);
    }

    /**
     * line must be an index below the number of names given to the constructor.
     */
    public void add(int line, Date date, double value) {
        lines.get(line).add(new double[]{date.getTime(), value});
    }

    public void capture(final OnBitmap callback) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes before the view has a size are ignored; the listener stays
                // registered until a sized pass arrives.
                if (getWidth() == 0 || getHeight() == 0) {
                    return;
                }
                // Removed straight away so later layouts do not capture again.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Posted so the drawing runs after the current layout pass has finished.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is twice the view in each dimension and the canvas is scaled
                        // by 2, giving a sharper image of the same drawing; e.g. a 360x216 view
                        // becomes 720x432.
                        Bitmap bitmap = Bitmap.createBitmap(getWidth() * 2, getHeight() * 2, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.scale(2, 2);
                        draw(canvas);
                        callback.onBitmap(bitmap);
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        // Height is 3/5 of the width, capped by the parent's limit when one is given; e.g. width
        // 500 gives height 300.
        int h = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? w * 3 / 5 : Math.min(MeasureSpec.getSize(heightSpec), w * 3 / 5);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        // Margins in dp, scaled by density, leave room for value labels on the left, the legend on
        // top and date labels at the bottom.
        float left = 44 * d, right = getWidth() - 16 * d, top = 30 * d, bottom = getHeight() - 20 * d;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (List<double[]> line : lines) {
            for (double[] p : line) {
                min = Math.min(min, p[1]);
                max = Math.max(max, p[1]);
            }
        }
        // With no points at all min stays above max, so the axis falls back to 0..1.
        if (min > max) {
            min = 0;
            max = 1;
        }
        // Pads by 10% of the range, or by 1 when all values are equal, clamping the bottom at 0
        // when no value is negative; e.g. 60..80 gives 58..82, a single 5 gives 4..6, and 0..10
        // gives 0..11.
        double pad = max > min ? (max - min) * 0.1 : 1;
        min = min >= 0 ? Math.max(0, min - pad) : min - pad;
        max += pad;
        // Spans of one day or less label the time axis with element 1 of the formatted date,
        // longer spans with element 0.
        boolean oneDay = to - from <= 24L * 3600 * 1000;
        paint.setTextSize(11 * d);
        paint.setStrokeWidth(d);
        // i = 0, 1, 2 are the bottom or left edge, the middle and the top or right edge; edge
        // lines are dark grey and the inner ones light grey, and each step also draws the value
        // label at that height and the date label at that x.
        for (int i = 0; i < 3; i++) {
            float y = bottom - (bottom - top) * i / 2;
            float x = left + (right - left) * i / 2;
            paint.setColor(i == 0 ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawLine(left, y, right, y, paint);
            canvas.drawLine(x, top, x, bottom, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format(Locale.US, "%.1f", min + (max - min) * i / 2), left - 4 * d, y + 4 * d, paint);
            paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == 1 ? Paint.Align.CENTER : Paint.Align.RIGHT);
            // The three date labels are at from, the midpoint and to.
            String[] s = DateFormatUtil.getInstance().format(new Date(from + (to - from) * i / 2));
            canvas.drawText(oneDay ? s[1] : s[0], x, bottom + 14 * d, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = left;
        for (int k = 0; k < lines.size(); k++) {
            paint.setColor(COLORS[k % COLORS.length]);
            canvas.drawRect(legendX, 8 * d, legendX + 10 * d, 18 * d, paint);
            canvas.drawText(names[k], legendX + 14 * d, 17 * d, paint);
            // The next legend entry starts after this name's width plus 30 dp.
            legendX += paint.measureText(names[k]) + 30 * d;
            float px = 0, py = 0;
            List<double[]> line = lines.get(k);
            for (int i = 0; i < line.size(); i++) {
                // x maps time linearly from [from, to] onto [left, right] and y maps value from
                // [min, max] onto [bottom, top]; e.g. a point halfway between from and to sits at
                // the horizontal middle.
                float x = left + (float) ((line.get(i)[0] - from) / (to - from)) * (right - left);
                float y = bottom - (float) ((line.get(i)[1] - min) / (max - min)) * (bottom - top);
                paint.setStrokeWidth(2 * d);
                // Each point after the first is joined to the previous one, so a line with one
                // point is a single dot.
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                canvas.drawCircle(x, y, 3 * d, paint);
                px = x;
                py = y;
            }
        }
    }
}
