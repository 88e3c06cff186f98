/*
 * Lets the user pick a start and an end day, then builds and emails reports of the current user's
 * records for the types passed in its "types" argument. send first checks that at least one record
 * of a charted type (0 to 6) falls in the range, then renders a chart PDF. When the types include
 * oximeter (5) and such a record exists, it goes on to render the newest oximeter record's own PDF
 * and CSV. Each step runs in the previous step's callback and adds to one list of file URIs, and
 * the last step opens an email chooser with all of them attached.
 */
package hk.teldato.samico.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import hk.teldato.samico.OximeterCsvRenderer;
import hk.teldato.samico.OximeterPdfRenderer;
import hk.teldato.samico.PdfRenderer;
import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.database.model.OximeterData;
import hk.teldato.samico.database.model.User;
import hk.teldato.samico.model.DateFormatUtil;
import hk.teldato.samico.model.Model;
import hk.teldato.samicolib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Picks a date range and emails the chart report of the history's types (plus the newest oximeter session's files). */
public class EmailFragment extends BaseFragment {
    /**
     * Both calendars start at the current time.
     */
    private final Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
    private Button btnFrom, btnTo;

    {
        // Runs before the constructor body, moving from back 30 days so the default range is the
        // last 30 days up to today.
        from.add(Calendar.DATE, -30);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_email, container, false);
        btnFrom = (Button) view.findViewById(R.id.email_from);
        btnTo = (Button) view.findViewById(R.id.email_to);
        btnFrom.setOnClickListener(dateLis);
        btnTo.setOnClickListener(dateLis);
        view.findViewById(R.id.email_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        showDates();
        return view;
    }

    private void showDates() {
        btnFrom.setText(DateFormatUtil.getInstance().format(from.getTime())[0]);
        btnTo.setText(DateFormatUtil.getInstance().format(to.getTime())[0]);
    }

    /**
     * One listener serves both buttons: comparing the clicked view to btnFrom picks which calendar
     * the picker edits, and the dialog opens on that calendar's date.
     */
    private final View.OnClickListener dateLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Calendar c = v == btnFrom ? from : to;
            new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int day) {
                    // The picker's month is 0-based like Calendar's, so it is set as given; the
                    // hour and minute already in the calendar stay, and day() replaces them later.
                    c.set(year, month, day);
                    showDates();
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    /**
     * Works on a copy so from and to keep their own time; end true gives 23:59:59.999 and false
     * gives 00:00:00.000 of that day, so the range covers both picked days in full.
     */
    private static Date day(Calendar c, boolean end) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
        d.set(Calendar.MINUTE, end ? 59 : 0);
        d.set(Calendar.SECOND, end ? 59 : 0);
        d.set(Calendar.MILLISECOND, end ? 999 : 0);
        return d.getTime();
    }

    @SuppressWarnings("unchecked")
    private void send() {
        final Activity activity = getActivity();
        final User user = Model.getInstance().getCurrentUser();
        // The list is read back from the fragment's arguments, where the creator stored it as a
        // Serializable; the cast is unchecked.
        final List<Integer> types = (List<Integer>) getArguments().getSerializable("types");
        final Date start = day(from, false), end = day(to, true);
        List<Integer> charted = new ArrayList<>();
        for (int t : types) {
            // Type 7 (tape) and any other value above 6 take no part in the record check.
            if (t <= 6) {
                charted.add(t);
            }
        }
        // Asks for at most one record (limit 1) only to learn whether any exists in range; no
        // user, no charted type or no record shows a toast and stops before anything is rendered.
        if (user == null || charted.isEmpty() || user.getAllDataPoints(charted, start, end, false, 0, 1).isEmpty()) {
            Toast.makeText(activity, R.string.email_no_records, Toast.LENGTH_SHORT).show();
            return;
        }
        final ArrayList<Uri> files = new ArrayList<>();
        // The full types list, tape included, is handed to the PDF renderer.
        new PdfRenderer(activity).render(user, types, start, end, new PdfRenderer.PdfRendererCallback() {
            @Override
            public void onComplete(String path) {
                // A null path means the chart PDF produced no file, and the send stops with no
                // email.
                if (path == null) {
                    return;
                }
                files.add(Uri.fromFile(new File(path)));
                // Descending order with limit 1 picks the newest oximeter record in range; only
                // that record gets its own PDF and CSV.
                List<DataPoint> ox = types.contains(5) ? user.getAllDataPoints(Arrays.asList(5), start, end, false, 0, 1) : new ArrayList<DataPoint>();
                if (ox.isEmpty()) {
                    email(activity, files);
                } else {
                    sendOximeter(activity, user, ox.get(0), types, files);
                }
            }
        });
    }

    private void sendOximeter(final Activity activity, final User user, final DataPoint dp, List<Integer> types, final ArrayList<Uri> files) {
        List<OximeterData> samples = dp.getOximeterDatas();
        // The oximeter reports span the session's first to last sample; with no samples both
        // bounds fall back to the record's creation time.
        final Date start = samples.isEmpty() ? dp.getDateCreate() : samples.get(0).getDateCreate();
        final Date end = samples.isEmpty() ? start : samples.get(samples.size() - 1).getDateCreate();
        new OximeterPdfRenderer(activity).render(user, dp, types, start, end, new OximeterPdfRenderer.OximeterPdfRendererCallback() {
            @Override
            public void onComplete(String path) {
                // Here a null path just leaves that file out, and the email still goes once the
                // CSV step finishes.
                if (path != null) {
                    files.add(Uri.fromFile(new File(path)));
                }
                new OximeterCsvRenderer().render(user, dp, start, end, new OximeterCsvRenderer.OximeterCsvRendererCallback() {
                    @Override
                    public void onComplete(String path) {
                        if (path != null) {
                            files.add(Uri.fromFile(new File(path)));
                        }
                        email(activity, files);
                    }
                });
            }
        });
    }

    private static void email(Activity activity, ArrayList<Uri> files) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The message/rfc822 type asks the chooser for email apps; ACTION_SEND_MULTIPLE carries
        // the whole file list in EXTRA_STREAM.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.email_chooser)));
    }
}
