/*
 * Turns stored metric values into the unit chosen in preferences and formats them as display
 * strings. The choice is read again on every call, so a changed setting applies to the next string
 * without a restart. It also formats the oximeter and toothbrush summaries, and turns any Drawable
 * into a Bitmap.
 */
package hk.teldato.samico.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import hk.teldato.samico.database.model.DataPoint;

/** Values in the unit chosen in the default preferences ("unit" = "imperial"; metric when none). */
public class Utils {

    /**
     * Any stored value other than exactly "imperial", including a missing one, counts as metric.
     */
    private static boolean isMetric() {
        return !"imperial".equals(PreferenceManager.getDefaultSharedPreferences(Model.applicationContext)
                .getString("unit", "metric"));
    }

    public static String massUnitString() {
        return isMetric() ? "kg" : "lb";
    }

    public static String concentrationUnitString() {
        return isMetric() ? "mmol/L" : "mg/dL";
    }

    public static String temperatureUnitString() {
        return isMetric() ? "°C" : "°F";
    }

    /**
     * For example, 70 kg becomes 154.32 lb, 5.5 mmol/L of glucose becomes 99 mg/dL, 5.2 mmol/L of
     * cholesterol becomes 201.08 mg/dL, and 37 °C becomes 98.6 °F.
     */
    public static double convertedMass(double kg) {
        return isMetric() ? kg : kg * 2.20462;
    }

    public static double convertedGlucose(double mmol) {
        return isMetric() ? mmol : mmol * 18;
    }

    public static double convertedCholesterol(double mmol) {
        return isMetric() ? mmol : mmol * 38.67;
    }

    public static double convertedTemperature(double celsius) {
        return isMetric() ? celsius : celsius * 9 / 5 + 32;
    }

    public static String convertedMassWithUnitString(double kg) {
        // Uses one decimal place in the default locale, so 70 kg shows as "154.3 lb" under
        // imperial and "70.0 kg" under metric.
        return String.format("%.1f %s", convertedMass(kg), massUnitString());
    }

    public static String convertedMassWithUnitString(DataPoint dp) {
        return convertedMassWithUnitString(dp.getWeight());
    }

    public static String convertedGlucoseWithUnitString(double mmol) {
        return String.format("%.1f %s", convertedGlucose(mmol), concentrationUnitString());
    }

    public static String convertedCholesterolWithUnitString(double mmol) {
        return String.format("%.1f %s", convertedCholesterol(mmol), concentrationUnitString());
    }

    public static String convertedTemperatureWithUnitString(double celsius) {
        return String.format("%.1f %s", convertedTemperature(celsius), temperatureUnitString());
    }

    /** Minutes and seconds, such as "2:05". */
    public static String toothbrushDurationString(int seconds) {
        // Seconds are zero-padded, so 59 gives "0:59" and 600 gives "10:00".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static String spo2AvgString(double spo2) {
        // Rounds to a whole number, so 96.5 gives "97%".
        return Math.round(spo2) + "%";
    }

    public static String bpmAvgString(double bpm) {
        return Math.round(bpm) + " bpm";
    }

    public static String piAvgString(double pi) {
        // The doubled percent sign prints a literal %, so 2.25 gives "2.3%".
        return String.format("%.1f%%", pi);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new ARGB
        // bitmap at its intrinsic size. That size is -1 when the drawable has none, so each side
        // is raised to at least 1, because createBitmap rejects sizes that are zero or negative.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
