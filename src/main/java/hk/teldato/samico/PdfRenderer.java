/*
 * Builds a multi-page PDF health report for the user's selected measurement types, one chart per
 * page. render turns the selections into chart types and then into PageInfo entries with their own
 * date ranges. renderPage walks that list asynchronously: it attaches a temporary view to the
 * activity window, lets a chart generator draw into it, writes the image to the document, removes
 * the view and calls itself for the next page. The document and filepath fields are set at the
 * first page and used by every later step, so an instance should build one report at a time. The
 * callback gets the path when all pages are done, or null on failure.
 */
package hk.teldato.samico;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import hk.teldato.ILApplication;
import hk.teldato.samico.database.model.User;
import hk.teldato.samico.fragment.chart.SamicoChartBitmapGenerator2;
import hk.teldato.samico.model.DateFormatUtil;
import hk.teldato.samico.model.Model;
import hk.teldato.samicolib.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PdfRenderer {
    private static final String logtag = PdfRenderer.class.getSimpleName();

    private Activity mActivity;
    private Document document;
    private String filepath;

    public PdfRenderer(Activity activity){
        mActivity = activity;
    }

    private static final int[] titleIds = {
            R.string.weight,
            R.string.weight_and_body_fat,
            R.string.blood_pressure,
            R.string.cholesterol,
            R.string.glucose,
            R.string.fasting_post_glucose,
            R.string.temp,
            R.string.oximeter,
            R.string.toothbrush
    };

    /**
     * Example: selections [0, 6] over 75 days give Weight, WeightMisc and three Toothbrush pages,
     * five pages in all.
     */
    public void render(User user, List<Integer> selectedTypes, Date fromDate, Date toDate, PdfRendererCallback callback){
        List<SamicoChartBitmapGenerator2.BitmapType> bitmapTypes = bitmapTypesFromSelectedTypes(selectedTypes);
        List<PageInfo> pageInfo = getPageInfo(bitmapTypes, fromDate, toDate);
        renderPage(0, pageInfo, user, callback);
    }

    /**
     * Each call handles the entry at index, and the next call is made only from the generator's
     * callback, so pages are written strictly in list order.
     */
    private void renderPage(final int index, final List<PageInfo> pageInfo, final User user, final PdfRendererCallback callback){
        if(index >= pageInfo.size()){
            // With no page at all the document was never made, and the null path reports that.
            if(document != null) document.close();
            callback.onComplete(filepath);
        }
        else{
            if(index == 0){
                // The fixed name means each report replaces the previous report.pdf in storage.
                filepath = ILApplication.getStorageFile().getAbsolutePath() + "/report.pdf";
                document = new Document();
                try {
                    PdfWriter.getInstance(document, new FileOutputStream(filepath));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onComplete(null);
                    return;
                }
                document.open();
            }
            else{
                // Every page after the first starts a new PDF page, so each chart gets a page of
                // its own.
                document.newPage();
            }
            Window window = mActivity.getWindow();
            final ViewGroup parent = new LinearLayout(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The full-size container is added to the window so the generator has a laid-out view
            // to draw the chart in.
            window.addContentView(parent, params);

            // The window's content frame now holding the container; the container is its last
            // child, which the removeViewAt calls below rely on, so no view may be added to that
            // frame while a chart is being drawn.
            final ViewGroup chartParent = (ViewGroup) parent.getParent();

            final SamicoChartBitmapGenerator2 bitmapGenerator = new SamicoChartBitmapGenerator2(parent);
            PageInfo info = pageInfo.get(index);
            final SamicoChartBitmapGenerator2.BitmapType chartType = info.bitmapType;
            final Date fromDate = info.startDate;
            final Date toDate = info.endDate;
            // Range and type must be set before generateBitmap, which draws with them.
            bitmapGenerator.setDateRange(info.startDate, info.endDate);
            bitmapGenerator.setChartType(chartType);
            // Read before the asynchronous call, from the chart type's own titleId.
            final String title = Model.applicationContext.getString(chartType.titleId);
            bitmapGenerator.generateBitmap(new SamicoChartBitmapGenerator2.BitmapCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    // A null bitmap means this page gets no chart; its view is removed and nothing
                    // is written for it before moving on.
                    if(bitmap == null){
                        chartParent.removeViewAt(chartParent.getChildCount() - 1);
                        renderPage(index + 1, pageInfo, user, callback);
                    }
                    else{
                        try {
                            Font f = new Font(Font.HELVETICA, 12, Font.BOLD);
                            // Every page repeats the user's name and its own date range, so a
                            // Toothbrush page shows its 30-day slice rather than the whole report
                            // range.
                            Paragraph p = new Paragraph(user.getName(), f);
                            document.add(p);
                            // Only the first element of each formatted date is shown in the range
                            // line.
                            String[] fromS = DateFormatUtil.getInstance().format(fromDate);
                            String[] toS = DateFormatUtil.getInstance().format(toDate);
                            String fromTo =  String.format(Model.applicationContext.getString(R.string.from_to), fromS[0] , toS[0]);
                            Paragraph p2 = new Paragraph(fromTo);
                            document.add(p2);
                            Font f2 = new Font(Font.HELVETICA, 18, Font.NORMAL);
                            Paragraph p3 = new Paragraph(title, f2);
                            document.add(p3);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            Image img = Image.getInstance(stream.toByteArray());
                            img.setAlignment(Image.ALIGN_CENTER);
                            // The image fits within the page width and 70% of the page height.
                            img.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight() * 0.7f);
                            document.add(img);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onComplete(null);
                            // A failed write ends the report: its temporary view is removed and
                            // no page follows.
                            chartParent.removeViewAt(chartParent.getChildCount() - 1);
                            return;
                        }

                        // The temporary view is removed and the next page starts.
                        chartParent.removeViewAt(chartParent.getChildCount() - 1);
                        renderPage(index + 1, pageInfo, user, callback);
                    }
                }
            });
        }
    }

    /**
     * Works like renderPage but takes one chart type per page over the whole date range without
     * splitting it, writing the image of each bitmap the generator returns.
     */
    private void renderForIndex(final int index, final User user, final List<SamicoChartBitmapGenerator2.BitmapType> bitmapTypes, final Date fromDate, final Date toDate, final PdfRendererCallback callback){
        if(index >= bitmapTypes.size()){
            if(document != null) document.close();
            callback.onComplete(filepath);
        }
        else{
            if(index == 0){
                filepath = ILApplication.getStorageFile().getAbsolutePath() + "/report.pdf";
                document = new Document();
                try {
                    PdfWriter.getInstance(document, new FileOutputStream(filepath));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onComplete(null);
                    return;
                }
                document.open();
            }
            else{
                document.newPage();
            }
            Window window = mActivity.getWindow();
            final ViewGroup parent = new LinearLayout(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            window.addContentView(parent, params);

            final ViewGroup chartParent = (ViewGroup) parent.getParent();

            final SamicoChartBitmapGenerator2 bitmapGenerator = new SamicoChartBitmapGenerator2(parent);
            final SamicoChartBitmapGenerator2.BitmapType chartType = bitmapTypes.get(index);
            bitmapGenerator.setDateRange(fromDate, toDate);
            bitmapGenerator.setChartType(chartType);
            bitmapGenerator.generateBitmap(new SamicoChartBitmapGenerator2.BitmapCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    try {
                        Font f = new Font(Font.HELVETICA, 12, Font.BOLD);
                        Paragraph p = new Paragraph(user.getName(), f);
                        document.add(p);
                        String[] fromS = DateFormatUtil.getInstance().format(fromDate);
                        String[] toS = DateFormatUtil.getInstance().format(toDate);
                        String fromTo =  String.format(Model.applicationContext.getString(R.string.from_to), fromS[0] , toS[0]);
                        Paragraph p2 = new Paragraph(fromTo);
                        document.add(p2);
                        Font f2 = new Font(Font.HELVETICA, 18, Font.NORMAL);
                        Paragraph p3 = new Paragraph(Model.applicationContext.getString(chartType.titleId), f2);
                        document.add(p3);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        Image img = Image.getInstance(stream.toByteArray());
                        img.setAlignment(Image.ALIGN_CENTER);
                        img.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight() * 0.7f);
                        document.add(img);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onComplete(null);
                        chartParent.removeViewAt(chartParent.getChildCount()-1);
                        return;
                    }

                    // The view is removed before the next step adds its own container.
                    chartParent.removeViewAt(chartParent.getChildCount()-1);
                    renderForIndex(index+1, user, bitmapTypes, fromDate, toDate, callback);
                }
            });
        }
    }

    /**
     * Turns chart types into pages, in order. A non-Toothbrush type gets one page over the full
     * range. A Toothbrush range is cut into 30-day pages counted forward from fromDate, and the
     * last page ends at toDate. For 75 days the loop runs twice (75 to 45 to 15), giving days 0 to
     * 30 and 30 to 60, then a last page from 60 to 75. A range of exactly 30 days stays one page,
     * since the loop needs dur to exceed maxDur.
     */
    private List<PageInfo> getPageInfo(List<SamicoChartBitmapGenerator2.BitmapType> bmpTypes, Date fromDate, Date toDate){
        List<PageInfo> pageInfo = new ArrayList<>();
        for(SamicoChartBitmapGenerator2.BitmapType type : bmpTypes){
            if(type.equals(SamicoChartBitmapGenerator2.BitmapType.Toothbrush)){
                // toothbrush charts are split into pages of at most 30 days each
                long maxDur = 1000L * 60 * 60* 24 * 30;
                long dur = Math.abs(fromDate.getTime() - toDate.getTime());
                Calendar cal = Calendar.getInstance();
                cal.setTime(fromDate);
                while(dur > maxDur){
                    dur -= maxDur;
                    Date newFromDate = cal.getTime();
                    cal.add(Calendar.DATE, 30);
                    Date newToDate = cal.getTime();
                    pageInfo.add(new PageInfo(type, newFromDate, newToDate));
                }
                // The remainder page starts where the last full page ended, or at fromDate when no
                // full page was cut.
                pageInfo.add(new PageInfo(type, cal.getTime(), toDate));
            }
            else{
                pageInfo.add(new PageInfo(type, fromDate, toDate));
            }
        }

        return pageInfo;
    }

    /**
     * Maps selection codes to chart types in selection order: 0 gives Weight then WeightMisc, 2
     * gives Glucose then GlucoseMulti, and 1, 3, 4, 5 and 6 each give one type. Any other code
     * adds nothing, and repeated codes repeat their pages.
     */
    private List<SamicoChartBitmapGenerator2.BitmapType> bitmapTypesFromSelectedTypes(List<Integer> selTypes){
        List<SamicoChartBitmapGenerator2.BitmapType> bmpTypes = new ArrayList<>();

        for(int selType : selTypes){
            switch (selType){
                case 0:
                    bmpTypes.add(SamicoChartBitmapGenerator2.BitmapType.Weight);
                    bmpTypes.add(SamicoChartBitmapGenerator2.BitmapType.WeightMisc);
                    break;
                case 1:
                    bmpTypes.add(SamicoChartBitmapGenerator2.BitmapType.BloodPressure);
                    break;
                case 2:
                    bmpTypes.add(SamicoChartBitmapGenerator2.BitmapType.Glucose);
                    bmpTypes.add(SamicoChartBitmapGenerator2.BitmapType.GlucoseMulti);
                    break;
                case 3:
                    bmpTypes.add(SamicoChartBitmapGenerator2.BitmapType.Cholesterol);
                    break;
                case 4:
                    bmpTypes.add(SamicoChartBitmapGenerator2.BitmapType.Temperature);
                    break;
                case 5:
                    bmpTypes.add(SamicoChartBitmapGenerator2.BitmapType.Oximeter);
                    break;
                case 6:
                    bmpTypes.add(SamicoChartBitmapGenerator2.BitmapType.Toothbrush);
                    break;
                default:
                    break;
            }
        }
        return bmpTypes;
    }

    public interface PdfRendererCallback{
        void onComplete(String filepath);
    }

    /**
     * One page of the report: its chart type and the start and end dates it covers, all set once
     * in the constructor.
     */
    private static class PageInfo{
        public final SamicoChartBitmapGenerator2.BitmapType bitmapType;
        public final Date startDate, endDate;

        public PageInfo(SamicoChartBitmapGenerator2.BitmapType t, Date startDate, Date endDate){
            this.bitmapType = t;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

}
