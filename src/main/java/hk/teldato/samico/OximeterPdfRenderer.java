/*
 * Builds one PDF report of a data point's oximeter charts: the user's name and the date range,
 * then a title and a chart image for each chart, flowing on without page breaks. Charts are drawn
 * one at a time by an asynchronous generator, and each finished image leads to the next
 * renderForIndex call. The document and filepath fields are set at the first step and used by
 * every later one, so an instance should build one report at a time. The callback gets the file
 * path once all charts are added, or null if opening the writer or adding a chart fails.
 */
package hk.teldato.samico;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import hk.teldato.ILApplication;
import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.database.model.User;
import hk.teldato.samico.fragment.SamicoOximeterChartBitmapGeneratorLazy;
import hk.teldato.samico.model.DateFormatUtil;
import hk.teldato.samico.model.Model;
import hk.teldato.samicolib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OximeterPdfRenderer {
    private static final String logtag = OximeterPdfRenderer.class.getSimpleName();

    private Activity mActivity;
    private Document document;
    private String filepath;

    public OximeterPdfRenderer(Activity activity){
        mActivity = activity;
    }

    /**
     * Indexed by chart type, so the types 0 to 2 produced by chartTypesFromSelectedTypes must stay
     * within these three entries.
     */
    private static final int[] titleIds = {
            R.string.pr_bpm,
            R.string.spo2,
            R.string.pi
    };

    /**
     * Only selection 5 yields charts; without it the chain ends at once and the callback receives
     * the null filepath.
     */
    public void render(User user, DataPoint dataPoint, List<Integer> selectedTypes, Date fromDate, Date toDate, OximeterPdfRendererCallback callback){
        List<Integer> bitmapTypes = chartTypesFromSelectedTypes(selectedTypes);
        renderForIndex(0, user, dataPoint, bitmapTypes, fromDate, toDate, callback);
    }

    private void renderForIndex(final int index, final User user, final DataPoint dp, final List<Integer> chartTypes, final Date fromDate, final Date toDate, final OximeterPdfRendererCallback callback){
        // The chain ends here. Closing the document finishes the PDF before its path is passed on;
        // with no chart the document was never made, and the null path reports that.
        if(index >= chartTypes.size()){
            if(document != null) document.close();
            callback.onComplete(filepath);
        }
        else{
            // Index 0 creates the file and opens the document; later steps reuse the fields it
            // sets.
            if(index == 0){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The name holds only the start day, so a second report starting on the same day
                // overwrites the first.
                filepath = ILApplication.getStorageFile().getAbsolutePath() + "/report_"+sdf.format(fromDate)+".pdf";
                File file = new File(filepath);
                if(!file.exists()){
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                document = new Document();
                try {
                    PdfWriter.getInstance(document, new FileOutputStream(file));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onComplete(null);
                    return;
                }
                document.open();
            }
            Window window = mActivity.getWindow();
            final ViewGroup parent = new LinearLayout(mActivity);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // chart container is screen width wide and half as tall
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels, (int)(displayMetrics.widthPixels * 0.5));
            // The container is attached to the activity's window so the generator has a laid-out
            // view to draw into; on a 1080-pixel-wide screen it is 1080 by 540.
            window.addContentView(parent, params);

            final int chartType = chartTypes.get(index);
            SamicoOximeterChartBitmapGeneratorLazy.generateBitmap(mActivity, parent, dp, chartType, fromDate, toDate, new SamicoOximeterChartBitmapGeneratorLazy.OximeterLazyGeneratorCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    try {
                        Font f = new Font(Font.HELVETICA, 12, Font.BOLD);
                        Paragraph p = new Paragraph(user.getName(), f);
                        // The name and date range are written once, above the first chart only.
                        if(index == 0) {
                            document.add(p);
                            String from = DateFormatUtil.getInstance().oximeterTimeFormat(fromDate);
                            String to = DateFormatUtil.getInstance().oximeterTimeFormat(toDate);
                            String fromTo = String.format(Model.applicationContext.getString(R.string.from_to), from, to);
                            Paragraph p2 = new Paragraph(fromTo);
                            document.add(p2);
                        }
                        Font f2 = new Font(Font.HELVETICA, 18, Font.NORMAL);
                        Paragraph p3 = new Paragraph(Model.applicationContext.getString(titleIds[chartType]), f2);
                        p3.setSpacingBefore(30);
                        document.add(p3);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        Image img = Image.getInstance(stream.toByteArray());
                        img.setAlignment(Image.ALIGN_CENTER);
                        // The chart may use the full page width but at most 0.7 / 3.5 = 0.2 of the
                        // page height, about 168 points on an A4 page of 842, so several charts
                        // share one page.
                        img.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight() * 0.7f / 3.5f);
                        document.add(img);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure reports null and stops the chain, so no later chart is added.
                        callback.onComplete(null);
                        return;
                    }

                    // The next chart starts only after this one is written, which keeps the charts
                    // in order in the document.
                    renderForIndex(index + 1, user, dp, chartTypes, fromDate, toDate, callback);
                }
            });

        }
    }

    /**
     * Maps selections to chart types: 5 gives types 0, 1 and 2 in that order, every other value is
     * ignored, and a repeated 5 repeats all three charts.
     */
    private List<Integer> chartTypesFromSelectedTypes(List<Integer> selTypes){
        List<Integer> bmpTypes = new ArrayList<>();

        for(int selType : selTypes){
            switch (selType){
                case 5:
                    bmpTypes.add(0);
                    bmpTypes.add(1);
                    bmpTypes.add(2);
                    break;
                default:
                    break;
            }
        }
        return bmpTypes;
    }

    public interface OximeterPdfRendererCallback{
        void onComplete(String filepath);
    }

}
