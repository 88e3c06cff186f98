package hk.teldato.samico.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    private static final DateFormatUtil instance = new DateFormatUtil();

    public static DateFormatUtil getInstance() {
        return instance;
    }

    /** {date, time} of d. */
    public String[] format(Date d) {
        // A new SimpleDateFormat on each call, because one shared instance may not be used from
        // several threads at once.
        return new String[]{new SimpleDateFormat("yyyy-MM-dd").format(d), new SimpleDateFormat("HH:mm").format(d)};
    }

    /** Date and time of d to the second. */
    public String oximeterTimeFormat(Date d) {
        // The oximeter CSV rows use this pattern; ReportsTest builds its expected rows with it.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
