/*
 * Checks the reports of one user through the app's real screens and renderers. Records go into the
 * database through TestData before MainBaseActivity starts. The email path is driven by menu and
 * button clicks, and the files attached to the chooser intent are read back as PDFs and CSV. The
 * chart and oximeter renderers are also called directly, and the tests check their page counts and
 * the values their callbacks report. All rendering finishes asynchronously, so every step is
 * followed by a fixed run of the main looper.
 */
package hk.teldato.samico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.teldato.ILApplication;
import hk.teldato.samico.activity.MainBaseActivity;
import hk.teldato.samico.database.model.User;
import hk.teldato.samico.model.DateFormatUtil;
import hk.teldato.samico.model.Model;
import hk.teldato.samicolib.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The email report as the history screen starts it, and the page rules of the chart report. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private long user;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The user must exist before the activity starts, because Model.getCurrentUser falls back
        // to the first user when no id is saved.
        user = TestData.user("Ann Lee");
        activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        idle();
    }

    /**
     * Moves the main looper forward in 60 steps of 20 ms, 1.2 seconds in all, so that delayed
     * posts and render callbacks get to run before the test reads their results.
     */
    private static void idle() {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** History's email menu, then Send on the email screen: the files attached to the email chooser. */
    private List<File> sendFromHistory() {
        shadowOf(activity).clickMenuItem(R.id.menu_email);
        idle();
        activity.getSupportFragmentManager().findFragmentByTag("email").getView().findViewById(R.id.email_send).performClick();
        idle();
        // The chooser wraps a SEND_MULTIPLE intent. Each stream URI is a file path, and the file
        // must exist when the chooser starts.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        List<File> files = new ArrayList<>();
        for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            files.add(new File(uri.getPath()));
            assertTrue(uri.getPath(), files.get(files.size() - 1).exists());
        }
        return files;
    }

    private int pages(List<Integer> types, Date from, Date to) throws Exception {
        // The anonymous callback cannot assign a local variable, so the path goes into a one-slot
        // array. If the callback never runs, the slot stays null and opening the PDF fails.
        final String[] path = new String[1];
        new PdfRenderer(activity).render(Model.getInstance().getCurrentUser(), types, from, to, new PdfRenderer.PdfRendererCallback() {
            @Override
            public void onComplete(String filepath) {
                path[0] = filepath;
            }
        });
        idle();
        return new PdfReader(path[0]).getNumberOfPages();
    }

    /** Every answer that the chart report and the newest oximeter session's report give, in order. */
    private List<String> answers(List<Integer> types, Date from) {
        final List<String> answers = new ArrayList<>();
        User u = Model.getInstance().getCurrentUser();
        new PdfRenderer(activity).render(u, types, from, new Date(), new PdfRenderer.PdfRendererCallback() {
            @Override
            public void onComplete(String filepath) {
                answers.add(filepath);
            }
        });
        idle();
        // The session passed in is the first point that getAllDataPoints returns for type 5. Both
        // renderers add to the same list, so its order and length show how many times each
        // callback ran.
        new OximeterPdfRenderer(activity).render(u, u.getAllDataPoints(Arrays.asList(5), null, null, false, 0, 1).get(0), types, from, new Date(), new OximeterPdfRenderer.OximeterPdfRendererCallback() {
            @Override
            public void onComplete(String filepath) {
                answers.add(filepath);
            }
        });
        idle();
        return answers;
    }

    private static String text(File pdf, int page) throws Exception {
        return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(page);
    }

    @Test
    public void sendMailsChartReportOfHistoryTypes() throws Exception {
        // Two weight records and two blood pressure records should give one PDF of three pages:
        // the user's name on page 1, then one chart page per type in the order shown.
        TestData.point(user, 0, TestData.daysAgo(3), "weight", 63.0, "body_fat", 21.0);
        TestData.point(user, 0, TestData.daysAgo(1), "weight", 64.5, "body_fat", 22.5);
        TestData.point(user, 1, TestData.daysAgo(2), "sys", 118.0, "dia", 78.0, "pulse", 66.0);
        TestData.point(user, 1, TestData.daysAgo(0), "sys", 135.0, "dia", 88.0, "pulse", 74.0);
        List<File> files = sendFromHistory();
        assertEquals(1, files.size());
        assertEquals(3, new PdfReader(files.get(0).getPath()).getNumberOfPages());
        assertTrue(text(files.get(0), 1).contains("Ann Lee"));
        assertTrue(text(files.get(0), 2).contains(activity.getString(R.string.weight_and_body_fat)));
        assertTrue(text(files.get(0), 3).contains(activity.getString(R.string.blood_pressure)));
    }

    @Test
    public void sendAddsNewestOximeterSessionPdfAndCsv() throws Exception {
        // This older session has its own sample, but only the newer session's samples may appear
        // in the CSV.
        long old = TestData.point(user, 5, TestData.daysAgo(6), "bpm_avg", 80.0, "spo2_avg", 94.0, "pi_avg", 3.0);
        TestData.sample(old, TestData.daysAgo(6), 80, 94, 3.0);
        Date start = TestData.daysAgo(2);
        long session = TestData.point(user, 5, start, "bpm_avg", 71.5, "spo2_avg", 96.5, "pi_avg", 2.25);
        List<String> rows = new ArrayList<>(Arrays.asList("Datetime,BPM,SPO2(%),PI(%)"));
        for (int i = 0; i < 4; i++) {
            Date t = new Date(start.getTime() + i * 60000L);
            TestData.sample(session, t, 70 + i, 95 + i, 1.5 + i * 0.5);
            // Each expected row uses the same time format and the same arithmetic as the samples.
            // For example, i = 1 gives "…,71,96,2.0", so beats per minute and SpO2 are expected as
            // whole numbers and PI as a decimal.
            rows.add(DateFormatUtil.getInstance().oximeterTimeFormat(t) + "," + (70 + i) + "," + (95 + i) + "," + (1.5 + i * 0.5));
        }
        List<File> files = sendFromHistory();
        // The three files are the chart PDF, the one-page session PDF with its three plotted
        // measures, and the CSV.
        assertEquals(3, files.size());
        assertEquals(1, new PdfReader(files.get(0).getPath()).getNumberOfPages());
        assertTrue(text(files.get(0), 1).contains(activity.getString(R.string.oximeter)));
        assertEquals(1, new PdfReader(files.get(1).getPath()).getNumberOfPages());
        assertTrue(text(files.get(1), 1).matches("(?s).*Pulse rate \\(bpm\\).*SpO2 \\(%\\).*PI \\(%\\).*"));
        assertEquals(rows, Files.readAllLines(files.get(2).toPath()));
    }

    @Test
    public void toothbrushOver75DaysTakesAPagePer30Days() throws Exception {
        // Fifteen records, 74, 69, … 4 days ago. Over a 75-day range, a page per 30 days needs
        // three pages.
        for (int d = 74; d >= 0; d -= 5) {
            TestData.point(user, 6, TestData.daysAgo(d), "toothbrush_duration", 90 + d, "toothbrush_score", 80.0);
        }
        assertEquals(3, pages(Arrays.asList(6), TestData.daysAgo(75), new Date()));
    }

    @Test
    public void typeWithNoRecordInRangeAddsNoPage() throws Exception {
        TestData.point(user, 0, TestData.daysAgo(2), "weight", 63.0, "body_fat", 21.0);
        TestData.point(user, 3, TestData.daysAgo(40), "cholesterol", 5.0);
        // Type 3 has a record only 40 days back, outside the 10-day range, and type 4 has none.
        // Only type 0 adds a chart page after the first page, so the total is 2.
        assertEquals(2, pages(Arrays.asList(3, 0, 4), TestData.daysAgo(10), new Date()));
    }

    @Test
    public void reportWithNoChartOrNoWritableFileAnswersNullOnce() {
        Date from = TestData.daysAgo(10);
        TestData.point(user, 0, TestData.daysAgo(2), "weight", 63.0, "body_fat", 21.0);
        long session = TestData.point(user, 5, TestData.daysAgo(2), "bpm_avg", 71.0, "spo2_avg", 96.0, "pi_avg", 2.0);
        TestData.sample(session, TestData.daysAgo(2), 71, 96, 2.0);
        // With only type 7 asked for, each renderer answers null. The two-null list shows that
        // each answered exactly once.
        assertEquals(Arrays.asList(null, null), answers(Arrays.asList(7), from));
        File dir = ILApplication.getStorageFile();
        // Directories with the report file names block the PDFs from being written, so both
        // renderers must again answer null once each.
        assertTrue(new File(dir, "report.pdf").mkdir());
        assertTrue(new File(dir, "report_" + new SimpleDateFormat("yyyy-MM-dd").format(from) + ".pdf").mkdir());
        assertEquals(Arrays.asList(null, null), answers(Arrays.asList(0, 5), from));
    }
}
