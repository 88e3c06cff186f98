/*
 * Builds a line chart of the current user's records of one record type over a date range and
 * returns it as a bitmap through a callback. Callers set the range and the chart type first, since
 * generateBitmap reads both. BitmapType names each chart and the record type it reads. names and
 * values give, per chart type, the line labels and each record's values in the same order, so
 * value i always lands on line i. The chart view is added to parent so it lays out, and
 * LineChartView.capture delivers the bitmap once it has a size.
 */
package hk.teldato.samico.fragment.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.database.model.User;
import hk.teldato.samico.model.Model;
import hk.teldato.samico.model.Utils;
import hk.teldato.samicolib.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Charts the current user's records of one type in a date range; the bitmap is null when there is none. */
public class SamicoChartBitmapGenerator2 {
    private final ViewGroup parent;
    private Date from, to;
    private BitmapType type;

    public interface BitmapCallback {
        void onComplete(Bitmap bitmap);
    }

    public enum BitmapType {
        /**
         * Some chart types share a record type: Weight and WeightMisc read type 0, Glucose and
         * GlucoseMulti read type 2.
         */
        Weight(R.string.weight, 0), WeightMisc(R.string.weight_and_body_fat, 0), BloodPressure(R.string.blood_pressure, 1),
        Cholesterol(R.string.cholesterol, 3), Glucose(R.string.glucose, 2), GlucoseMulti(R.string.fasting_post_glucose, 2),
        Temperature(R.string.temp, 4), Oximeter(R.string.oximeter, 5), Toothbrush(R.string.toothbrush, 6);

        /**
         * titleId gives the chart's heading string; dataType is the record type the query asks
         * for.
         */
        public final int titleId;
        final int dataType;

        BitmapType(int titleId, int dataType) {
            this.titleId = titleId;
            this.dataType = dataType;
        }
    }

    public SamicoChartBitmapGenerator2(ViewGroup parent) {
        this.parent = parent;
    }

    public void setDateRange(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public void setChartType(BitmapType type) {
        this.type = type;
    }

    public void generateBitmap(final BitmapCallback callback) {
        User user = Model.getInstance().getCurrentUser();
        // Ascending order so each line runs left to right in time; limit 0 means every record in
        // range is charted.
        List<DataPoint> dps = user == null ? null : user.getAllDataPoints(Arrays.asList(type.dataType), from, to, true, 0, 0);
        // No user, or no record in range, calls back at once with null and adds no view.
        if (dps == null || dps.isEmpty()) {
            callback.onComplete(null);
            return;
        }
        LineChartView chart = new LineChartView(parent.getContext(), from, to, names(parent.getContext()));
        for (DataPoint dp : dps) {
            double[] v = values(dp);
            for (int i = 0; i < v.length; i++) {
                // NaN marks a value that does not belong on that line and is skipped, so each line
                // only gets points from records that have it.
                if (!Double.isNaN(v[i])) {
                    chart.add(i, dp.getDateCreate(), v[i]);
                }
            }
        }
        parent.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chart.capture(new LineChartView.OnBitmap() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                callback.onComplete(bitmap);
            }
        });
    }

    private String[] names(Context c) {
        // Unit suffixes come from Utils, matching the Utils conversions in values, so labels and
        // plotted numbers agree.
        String mass = " (" + Utils.massUnitString() + ")";
        String conc = " (" + Utils.concentrationUnitString() + ")";
        switch (type) {
            case Weight: return new String[]{c.getString(R.string.weight) + mass};
            case WeightMisc: return new String[]{c.getString(R.string.weight) + mass, c.getString(R.string.chart_body_fat)};
            case BloodPressure: return new String[]{c.getString(R.string.chart_sys), c.getString(R.string.chart_dia), c.getString(R.string.chart_pulse)};
            case Cholesterol: return new String[]{c.getString(R.string.cholesterol) + conc};
            case Glucose: return new String[]{c.getString(R.string.glucose) + conc};
            case GlucoseMulti: return new String[]{c.getString(R.string.chart_fasting) + conc, c.getString(R.string.chart_after_meal) + conc};
            case Temperature: return new String[]{c.getString(R.string.temp) + " (" + Utils.temperatureUnitString() + ")"};
            case Oximeter: return new String[]{c.getString(R.string.pr_bpm), c.getString(R.string.spo2), c.getString(R.string.pi)};
            // default covers Toothbrush, the one constant not named above.
            default: return new String[]{c.getString(R.string.chart_brushing)};
        }
    }

    private double[] values(DataPoint dp) {
        switch (type) {
            case Weight: return new double[]{Utils.convertedMass(dp.getWeight())};
            case WeightMisc: return new double[]{Utils.convertedMass(dp.getWeight()), dp.getBodyFat()};
            case BloodPressure: return new double[]{dp.getSys(), dp.getDia(), dp.getPulse()};
            case Cholesterol: return new double[]{Utils.convertedCholesterol(dp.getCholesterol())};
            case Glucose: return new double[]{Utils.convertedGlucose(dp.getGlucose())};
            case GlucoseMulti:
                double g = Utils.convertedGlucose(dp.getGlucose());
                // Splits glucose records by glucose_type: type 1 goes on the first (fasting) line,
                // any other type on the second (after meal) line; e.g. a record with glucose_type
                // 2 gives {NaN, g}.
                return dp.getGlucoseType() == 1 ? new double[]{g, Double.NaN} : new double[]{Double.NaN, g};
            case Temperature: return new double[]{Utils.convertedTemperature(dp.getTemperature())};
            case Oximeter: return new double[]{dp.getBpmAvg(), dp.getSpo2Avg(), dp.getPiAvg()};
            // Toothbrush charts brushing duration, stored as an integer and widened to double
            // here.
            default: return new double[]{dp.getToothbrushDuration()};
        }
    }
}
