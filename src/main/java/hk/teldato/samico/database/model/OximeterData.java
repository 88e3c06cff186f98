/*
 * Holds one oximeter sample: its time and its pulse rate, SpO2 and PI values, all fixed at
 * construction. Instances come from DataPoint.getOximeterDatas, which reads them from
 * oximeter_data rows.
 */
package hk.teldato.samico.database.model;

import java.util.Date;

/** One sample of an oximeter session. */
public class OximeterData {
    private final Date dateCreate;
    private final double bpm, spo2, pi;

    OximeterData(Date dateCreate, double bpm, double spo2, double pi) {
        this.dateCreate = dateCreate;
        this.bpm = bpm;
        this.spo2 = spo2;
        this.pi = pi;
    }

    public Date getDateCreate() {
        return dateCreate;
    }

    public double getBpm() {
        return bpm;
    }

    public double getSpo2() {
        return spo2;
    }

    public double getPi() {
        return pi;
    }
}
