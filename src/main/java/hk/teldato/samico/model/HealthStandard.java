/*
 * Rates a health reading by returning the drawable id of a green, amber or red light, and shows
 * the written bands in a dialog. Blood pressure, glucose and cholesterol all go through one shared
 * two-threshold rule. BMI has its own rule because both its low and its high values are amber.
 */
package hk.teldato.samico.model;

import android.app.Activity;
import android.app.AlertDialog;

import hk.teldato.samicolib.R;

/** The bands a reading is rated by: a green, amber or red light. */
public class HealthStandard {
    private static final int GREEN = R.drawable.light_green;
    private static final int AMBER = R.drawable.light_amber;
    private static final int RED = R.drawable.light_red;

    /**
     * BMI is amber under 18.5, green from 18.5 up to 25, amber again from 25 up to 30, and red at
     * 30 or above. For example, 24.9 is green and 30.0 is red.
     */
    public static int indicatorForBmi(double bmi) {
        if (bmi < 18.5) return AMBER;
        if (bmi < 25) return GREEN;
        return bmi < 30 ? AMBER : RED;
    }

    public static int indicatorForBloodPressureWithSys(double sys) {
        return band(sys, 120, 140);
    }

    public static int indicatorForBloodPressureWithDia(double dia) {
        return band(dia, 80, 90);
    }

    public static int indicatorForFastingGlucose(double glucose) {
        return band(glucose, 5.6, 7.0);
    }

    public static int indicatorForPostprandialGlucose(double glucose) {
        return band(glucose, 7.8, 11.1);
    }

    public static int indicatorForCholesterol(double cholesterol) {
        return band(cholesterol, 5.2, 6.2);
    }

    /**
     * Each lower bound is inclusive. For example, a systolic reading of 128.4 against (120, 140)
     * is amber, and a diastolic reading of 92 against (80, 90) is red.
     */
    private static int band(double value, double amberFrom, double redFrom) {
        if (value < amberFrom) return GREEN;
        return value < redFrom ? AMBER : RED;
    }

    /** A dialog with the bands of type 0 (BMI), 1 (blood pressure), 2 (glucose) or 3 (cholesterol). */
    public static void showHealthStandard(Activity activity, int type) {
        String[] standards = activity.getResources().getStringArray(R.array.health_standards);
        // An index outside the string array shows no dialog.
        if (type < 0 || type >= standards.length) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.health_standard)
                .setMessage(standards[type]).setPositiveButton(android.R.string.ok, null).show();
    }
}
