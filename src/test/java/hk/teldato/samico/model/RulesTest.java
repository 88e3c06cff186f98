/*
 * Checks the rules that screens rely on. These are the light chosen for BMI, blood pressure,
 * glucose and cholesterol values on each side of their band bounds, and how values are formatted
 * in metric and imperial units. They also include which stored user is current and how a user's
 * records are filtered by type, date and position. Records and users are made through TestData,
 * and the unit and current user are switched by writing default shared preferences.
 */
package hk.teldato.samico.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import hk.teldato.samico.TestData;
import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.database.model.User;
import hk.teldato.samicolib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The rules the screens rest on: health bands, units, and which records a user's queries give. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Short names for the three light drawables, so the expected lists read in order.
     */
    private static final int G = R.drawable.light_green, A = R.drawable.light_amber, X = R.drawable.light_red;

    @Test
    public void healthBandsChangeLightAtTheirBounds() {
        // BMI: 18.4 amber, 18.5 to 24.9 green, 25 to 29.9 amber, 30 red.
        assertEquals(Arrays.asList(A, G, G, A, A, X), Arrays.asList(HealthStandard.indicatorForBmi(18.4),
                HealthStandard.indicatorForBmi(18.5), HealthStandard.indicatorForBmi(24.9), HealthStandard.indicatorForBmi(25),
                HealthStandard.indicatorForBmi(29.9), HealthStandard.indicatorForBmi(30)));
        // Systolic 119 is green, 120 turns amber, 140 turns red.
        assertEquals(Arrays.asList(G, A, X), Arrays.asList(HealthStandard.indicatorForBloodPressureWithSys(119),
                HealthStandard.indicatorForBloodPressureWithSys(120), HealthStandard.indicatorForBloodPressureWithSys(140)));
        assertEquals(Arrays.asList(G, A, X), Arrays.asList(HealthStandard.indicatorForFastingGlucose(5.5),
                HealthStandard.indicatorForFastingGlucose(5.6), HealthStandard.indicatorForFastingGlucose(7.0)));
        assertEquals(Arrays.asList(G, A, X), Arrays.asList(HealthStandard.indicatorForPostprandialGlucose(7.7),
                HealthStandard.indicatorForPostprandialGlucose(7.8), HealthStandard.indicatorForPostprandialGlucose(11.1)));
        assertEquals(Arrays.asList(G, A, X), Arrays.asList(HealthStandard.indicatorForCholesterol(5.1),
                HealthStandard.indicatorForCholesterol(5.2), HealthStandard.indicatorForCholesterol(6.2)));
    }

    @Test
    public void valuesFollowTheChosenUnits() {
        // With no "unit" preference stored, values come out in metric.
        assertEquals("63.0 kg", Utils.convertedMassWithUnitString(63));
        assertEquals("5.5 mmol/L", Utils.convertedGlucoseWithUnitString(5.5));
        assertEquals("36.6 °C", Utils.convertedTemperatureWithUnitString(36.6));
        // commit writes the preference synchronously, so the calls that follow already see
        // "imperial".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("unit", "imperial").commit();
        // 63 kg × about 2.2046 = 138.9 lb.
        assertEquals("138.9 lb", Utils.convertedMassWithUnitString(63));
        // 5.5 mmol/L × 18 = 99.0 mg/dL.
        assertEquals("99.0 mg/dL", Utils.convertedGlucoseWithUnitString(5.5));
        // 5 mmol/L × about 38.67 = 193.4 mg/dL.
        assertEquals("193.4 mg/dL", Utils.convertedCholesterolWithUnitString(5));
        // 36.6 × 9/5 + 32 = 97.88, shown as 97.9 °F.
        assertEquals("97.9 °F", Utils.convertedTemperatureWithUnitString(36.6));
        // 125 s is 2 minutes and 5 seconds, with the seconds padded to two digits.
        assertEquals("2:05", Utils.toothbrushDurationString(125));
    }

    @Test
    public void recordsOfTheCurrentUserByTypeDateAndLimit() {
        // With no user stored, there is no current user.
        assertNull(Model.getInstance().getCurrentUser());
        long ann = TestData.user("Ann");
        long bob = TestData.user("Bob");
        TestData.point(ann, 0, TestData.daysAgo(3), "weight", 60);
        TestData.point(ann, 0, TestData.daysAgo(1), "weight", 61);
        TestData.point(ann, 1, TestData.daysAgo(2), "sys", 120);
        TestData.point(bob, 0, TestData.daysAgo(2), "weight", 80);
        // With no "current_user_id" stored, the current user is Ann, the first one made.
        assertEquals("Ann", Model.getInstance().getCurrentUser().getName());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("current_user_id", bob).commit();
        assertEquals("Bob", Model.getInstance().getCurrentUser().getName());

        User user = User.find(ann);
        // By default the newest record comes first; passing true gives oldest first.
        assertEquals(Arrays.asList(61.0, 60.0), weights(user.getAllDataPoints(Arrays.asList(0))));
        assertEquals(Arrays.asList(60.0, 61.0), weights(user.getAllDataPoints(Arrays.asList(0), true)));
        // Ann's weight and blood pressure records together count 3; Bob's weight is not included.
        assertEquals(3, user.getAllDataPoints(Arrays.asList(0, 1)).size());
        // With two days ago as the third argument, only the weight from three days ago is left.
        assertEquals(Arrays.asList(60.0), weights(user.getAllDataPoints(Arrays.asList(0), null, TestData.daysAgo(2), false, 0, 0)));
        // The last two numbers, 1 and 2, leave only the older of Ann's two weights.
        assertEquals(Arrays.asList(60.0), weights(user.getAllDataPoints(Arrays.asList(0), null, null, false, 1, 2)));
    }

    @Test
    public void deletingARecordRemovesItsSamples() {
        long ann = TestData.user("Ann");
        // A type 5 record with no values; the returned id is the one its oximeter sample is
        // attached to.
        long session = TestData.point(ann, 5, TestData.daysAgo(1));
        TestData.sample(session, TestData.daysAgo(1), 70, 98, 1.5);
        DataPoint dp = User.find(ann).getAllDataPoints(Arrays.asList(5)).get(0);
        assertEquals(1, dp.getOximeterDatas().size());
        dp.delete();
        // Deleting the record also removes its oximeter samples, and the user has no type 5
        // records left.
        assertEquals(0, dp.getOximeterDatas().size());
        assertEquals(0, User.find(ann).getAllDataPoints(Arrays.asList(5)).size());
    }

    /**
     * Keeps the list order, so the assertions check ordering as well as the values.
     */
    private static List<Double> weights(List<DataPoint> dps) {
        Double[] w = new Double[dps.size()];
        for (int i = 0; i < w.length; i++) {
            w[i] = dps.get(i).getWeight();
        }
        return Arrays.asList(w);
    }
}
