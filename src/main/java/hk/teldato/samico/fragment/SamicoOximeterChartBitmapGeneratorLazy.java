/*
 * Charts one sample series of an oximeter record between two dates and hands the chart back as a
 * bitmap. The chart view is attached to parent so it gets laid out, captured once it has a size,
 * then removed again just before the callback runs, so the result arrives asynchronously.
 */
package hk.teldato.samico.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.database.model.OximeterData;
import hk.teldato.samico.fragment.chart.LineChartView;
import hk.teldato.samicolib.R;

import java.util.Date;

/** Charts one oximeter record's samples in a range: chart 0 pulse rate, 1 SpO2, 2 PI. */
public class SamicoOximeterChartBitmapGeneratorLazy {
    private static final int[] NAMES = {R.string.pr_bpm, R.string.spo2, R.string.pi};

    public interface OximeterLazyGeneratorCallback {
        void onComplete(Bitmap bitmap);
    }

    public static void generateBitmap(Activity activity, final ViewGroup parent, DataPoint dp, int chartType, Date from, Date to, final OximeterLazyGeneratorCallback callback) {
        final LineChartView chart = new LineChartView(activity, from, to, activity.getString(NAMES[chartType]));
        for (OximeterData d : dp.getOximeterDatas()) {
            Date t = d.getDateCreate();
            // Keeps samples with from <= time <= to; both bounds are inclusive.
            if (!t.before(from) && !t.after(to)) {
                chart.add(0, t, chartType == 0 ? d.getBpm() : chartType == 1 ? d.getSpo2() : d.getPi());
            }
        }
        parent.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chart.capture(new LineChartView.OnBitmap() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                parent.removeView(chart);
                callback.onComplete(bitmap);
            }
        });
    }
}
