/*
 * Writes one data point's oximeter readings to a CSV file in the application's storage folder, a
 * header row and then one row per reading, and passes the file's absolute path to the callback, or
 * null if any exception is thrown. The whole text is built in memory and written in one call.
 */
package hk.teldato.samico;

import hk.teldato.ILApplication;
import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.database.model.OximeterData;
import hk.teldato.samico.database.model.User;
import hk.teldato.samico.model.DateFormatUtil;
import hk.teldato.samico.model.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OximeterCsvRenderer {
    public void render(User user, DataPoint dp, Date fromDate, Date toDate, OximeterCsvRendererCallback callback){

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The name carries the start date down to the second, so reports with different start
            // times go to different files.
            String filename = "oximeter_report_"+sdf.format(fromDate)+".csv";
            File file = new File(ILApplication.getStorageFile(), filename);
            FileOutputStream outputStream = new FileOutputStream(file);

            String content = String.format(
                    "Datetime,BPM,SPO2(%%),PI(%%)\n",
                    Utils.massUnitString(),
                    Utils.massUnitString(),
                    Utils.concentrationUnitString(),
                    Utils.concentrationUnitString(),
                    Utils.temperatureUnitString()
            );
            List<OximeterData> data = dp.getOximeterDatas();

            for(int i=0 ; i<data.size() ; ++i){
                OximeterData d = data.get(i);
                String df = DateFormatUtil.getInstance().oximeterTimeFormat(d.getDateCreate());
                content +=  df + ",";
                // A null locale applies no localisation, so PI always uses a dot as decimal mark
                // and never adds a stray comma to the row; BPM and SpO2 are rounded to whole
                // numbers, e.g. 97.6 becomes 98.
                content += String.format((Locale)null, "%.0f,%.0f,%.1f", d.getBpm(), d.getSpo2(), d.getPi());
                // No line break follows the last row; with no readings the file holds only the
                // header line.
                if(i< data.size()-1)
                    content += "\n";
            }
            outputStream.write(content.getBytes());
            outputStream.close();
            callback.onComplete(file.getAbsolutePath());
        }
        catch(Exception e){
            e.printStackTrace();
            callback.onComplete(null);
        }

    }
    public interface OximeterCsvRendererCallback{
        void onComplete(String path);
    }
}
