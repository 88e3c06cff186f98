/*
 * Shows the latest reading of one kind of health measurement as a card, with a compact form and a
 * highlighted form. createInstanceByType inflates the layout for a type code from 0 to 6. The
 * caller then sets dataType and calls configReference, which binds that type's views and gathers
 * them into the values, lights and titles lists. updateValuesByDp fills the texts and indicator
 * images from a DataPoint, and highlight and unHighlight switch the form by walking those lists.
 * configReference must run before the other methods, because the lists and view fields stay null
 * until it does.
 */
package hk.teldato.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.database.model.User;
import hk.teldato.samico.model.HealthStandard;
import hk.teldato.samico.model.Utils;
import hk.teldato.samicolib.R;

import java.util.ArrayList;

public class ProfileDataCell extends RelativeLayout {

    private static final String TAG = "ProfileDataCell";
    private TextView 	tvBmi;
    private TextView 	tvWeight;
    private TextView 	tvSys;
    private TextView 	tvDia;
    private TextView 	tvPulse;
    private TextView 	tvGc;
    private TextView 	tvTemp;
    private TextView 	tvSpo2;
    private TextView 	tvBpm;
    private TextView 	tvPi;
    private TextView 	tvDuration;
    private TextView 	tvScore;

    private ImageView	gcLight;
    private ImageView	tempLight;
    private ImageView	bmiLight;
    private ImageView	sysLight;
    private ImageView	diaLight;
    public ImageView	ivIcon;
    public View visibleBg;

    public RelativeLayout container;

    /**
     * Read only by configReference. An int field starts at 0, so if the caller never assigns it,
     * the weight views are bound. A code outside 0 to 6 binds no values or lights, only the icon,
     * container, background and any titles.
     */
    public int dataType;
    /**
     * These three lists are filled by configReference and walked by highlight and unHighlight.
     * Calling either toggle before configReference throws a NullPointerException.
     */
    public ArrayList<View> titles;
    public ArrayList<View> lights;
    public ArrayList<TextView> values;


    /**
     * None of the constructors binds child views. That binding waits for configReference, after
     * inflation and after dataType is set.
     */
    public ProfileDataCell(Context context) {
        super(context);
    }

    public ProfileDataCell(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ProfileDataCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reverses highlight. Titles become GONE and give up their space, while lights become
     * INVISIBLE and keep theirs. Each value's top margin goes back to 0, its left margin is kept,
     * and its right and bottom margins are also set to 0.
     */
    public void unHighlight() {
        setClickable(false);
        for(View v:titles) v.setVisibility(View.GONE);
        for(View v:lights) v.setVisibility(View.INVISIBLE);
        for(View v:values) {
            RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
            lp.setMargins(lp.leftMargin, 0, 0, 0);
            v.setLayoutParams(lp);
        }
    }

    public void highlight() {
            setClickable(true);
            // Moves this cell to the end of its parent's child order, so it draws over any
            // siblings that overlap it.
            bringToFront();
            for(View v:titles) v.setVisibility(View.VISIBLE);
            for(View v:lights) v.setVisibility(View.VISIBLE);
            for(View v:values) {
                // getDimension returns pixels as a float, and the cast truncates it, so 12.75
                // becomes 12. The value is the same on every pass of the loop.
                int top = (int) getResources().getDimension(R.dimen.cell_highlight_value_margin);
                RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
                Log.d(TAG, "marginstart: " + lp.getMarginStart() + ", leftMargin: " + lp.leftMargin);
                // Setting the params again is what makes the parent lay the view out with the new
                // margin.
                lp.setMargins(lp.leftMargin, top, 0, 0);
                v.setLayoutParams(lp);
            }
    }


    public void configReference(){
        ivIcon = (ImageView) findViewById(R.id.iv_icon);

        container = (RelativeLayout) findViewById(R.id.content_container);

        visibleBg = findViewById(R.id.visible_bg);

        values = new ArrayList<TextView>();
        titles = new ArrayList<View>();
        lights = new ArrayList<View>();

        // A missing view id makes findViewById return null. That null is still added to a list, so
        // a layout that doesn't match dataType fails later, when the list is walked.
        switch (dataType) {
            case 0:
                tvBmi = (TextView) findViewById(R.id.home_bmi);
                tvWeight = (TextView) findViewById(R.id.home_weight);
                values.add(tvBmi);
                values.add(tvWeight);

                bmiLight = (ImageView) findViewById(R.id.cell_bmi_light);
                lights.add(bmiLight);

                break;
            case 1:
                tvSys = (TextView) findViewById(R.id.home_sys);
                tvDia = (TextView) findViewById(R.id.home_dia);
                tvPulse = (TextView) findViewById(R.id.home_pulse);
                values.add(tvSys);
                values.add(tvDia);
                values.add(tvPulse);

                sysLight = (ImageView) findViewById(R.id.cell_sys_light);
                diaLight = (ImageView) findViewById(R.id.cell_dia_light);
                lights.add(sysLight);
                lights.add(diaLight);

                break;
            case 2:
                // Glucose reuses the gc layout, so this case swaps in the glucose icon and title
                // and then takes type 3's bindings.
                ivIcon.setImageResource(R.drawable.home_glu);
                TextView tvTitle = (TextView) findViewById(R.id.cell_title_1);
                tvTitle.setText(R.string.glucose);
                // falls through: glucose shares the gc cell views
            case 3:
                tvGc = (TextView) findViewById(R.id.home_gc);
                values.add(tvGc);

                gcLight = (ImageView) findViewById(R.id.cell_gc_light);
                lights.add(gcLight);



                break;
            case 4:
                tvTemp = (TextView) findViewById(R.id.home_temp);
                values.add(tvTemp);

                tempLight = (ImageView) findViewById(R.id.cell_temp_light);
                lights.add(tempLight);

                break;
            // Types 5 and 6 add no lights, so for these cells highlight changes only the titles
            // and value margins.
            case 5:
                tvSpo2 = (TextView) findViewById(R.id.home_spo2);
                tvBpm = (TextView) findViewById(R.id.home_bpm);
                tvPi = (TextView) findViewById(R.id.home_pi);
                values.add(tvSpo2);
                values.add(tvBpm);
                values.add(tvPi);

                break;
            case 6:
                tvDuration = (TextView) findViewById(R.id.home_duration);
                tvScore = (TextView) findViewById(R.id.home_score);
                values.add(tvDuration);
                values.add(tvScore);

                break;
        }

        View title1 = findViewById(R.id.cell_title_1);
        View title3 = findViewById(R.id.cell_title_3);
        View title2 = findViewById(R.id.cell_title_2);

        // Titles absent from the layout are skipped. The list therefore holds only the titles that
        // exist, in the order 1, 3, 2.
        if(title1 != null) titles.add(title1);
        if(title3 != null) titles.add(title3);
        if(title2 != null) titles.add(title2);
    }

    /**
     * Type codes 2 and 3 share the gc layout, and any unknown code falls back to the weight
     * layout. This method does not set dataType, so the caller must set it before calling
     * configReference.
     */
    public static ProfileDataCell createInstanceByType(int type, LayoutInflater layoutInflater) {
        int resId;
        switch (type) {
            case 0:
                resId = R.layout.profile_data_cell_weight;
                break;
            case 1:
                resId = R.layout.profile_data_cell_pulse;
                break;
            case 3:
            case 2:
                resId = R.layout.profile_data_cell_gc;
                break;
            case 4:
                resId = R.layout.profile_data_cell_temp;
                break;
            case 5:
                resId = R.layout.profile_data_cell_oximeter;
                break;
            case 6:
                resId = R.layout.profile_data_cell_toothbrush;
                break;
            default:
                resId = R.layout.profile_data_cell_weight;
        }

        // With a null parent, the root's layout_* attributes get no LayoutParams until the cell is
        // added to a parent. The cast holds only if each layout's root element is a
        // ProfileDataCell.
        return (ProfileDataCell) layoutInflater.inflate(resId, null);
    }

    /**
     * Chooses by dp.getType() rather than dataType, so the fields it writes must have been bound
     * by configReference for that same type.
     */
    public void updateValuesByDp(DataPoint dp, User u) {
        switch (dp.getType()) {
            case 0:
                tvWeight.setText(Utils.convertedMassWithUnitString(dp));
                // String.format uses the device's default locale, so the decimal separator can be
                // a comma. For example, a BMI of 22.46 shows as "22.5".
                tvBmi.setText(String.format("%.1f", dp.getBmi()));

                bmiLight.setImageResource(HealthStandard.indicatorForBmi(dp.getBmi()));

                break;
            case 1:
                // Math.round rounds half up to a whole number, so 119.5 shows as 120 and 119.4
                // shows as 119.
                tvSys.setText(Long.toString(Math.round(dp.getSys())));
                tvDia.setText(Long.toString(Math.round(dp.getDia())));
                tvPulse.setText(Long.toString(Math.round(dp.getPulse())));
                // Each light is set from its own value.
                sysLight.setImageResource(HealthStandard.indicatorForBloodPressureWithSys(dp.getSys()));
                diaLight.setImageResource(HealthStandard.indicatorForBloodPressureWithDia(dp.getDia()));
                break;
            case 2:
                tvGc.setText(Utils.convertedGlucoseWithUnitString(dp.getGlucose()));

                // A glucoseType of 1 selects the fasting thresholds. Every other value, including
                // 0, selects the postprandial ones.
                if(dp.getGlucoseType() == 1){
                    gcLight.setImageResource(HealthStandard.indicatorForFastingGlucose(dp.getGlucose()));
                } else {
                    gcLight.setImageResource(HealthStandard.indicatorForPostprandialGlucose(dp.getGlucose()));
                }
                break;
            case 3:
                tvGc.setText(Utils.convertedCholesterolWithUnitString(dp.getCholesterol()));
                gcLight.setImageResource(HealthStandard.indicatorForCholesterol(dp.getCholesterol()));
                break;
            case 4:
                tvTemp.setText(Utils.convertedTemperatureWithUnitString(dp.getTemperature()));
                break;
            case 5:
                tvSpo2.setText(Utils.spo2AvgString(dp.getSpo2Avg()));
                tvBpm.setText(Utils.bpmAvgString(dp.getBpmAvg()));
                tvPi.setText(Utils.piAvgString(dp.getPiAvg()));
                break;
            case 6:
                tvDuration.setText(Utils.toothbrushDurationString(dp.getToothbrushDuration()));
                // The score uses the same one-decimal, locale-dependent format as BMI.
                tvScore.setText(String.format("%.1f", dp.getToothbrushScore()));
                break;
        }
    }
}
