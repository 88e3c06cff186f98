package hk.teldato.samico.activity;

import android.app.Activity;
import android.os.Bundle;

import hk.teldato.samicolib.R;

/** The calendar screen the history's calendar icon opens. */
public class CalendarActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows the layout. This activity reads no extras and returns no result.
        setContentView(R.layout.activity_calendar);
    }
}
