/*
 * Holds one delivery window as Gson reads it, with start and end kept as raw timestamp strings,
 * and turns it into display text. Both formatting methods parse StartDate with STRING_TO_DATE and
 * reformat it with an output pattern. They then append the end time, which is cut as HH:mm
 * straight from the text of EndDate. A parse failure is logged, and the method returns an empty
 * string.
 */
package br.com.mibevel.provider.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;

public class AvailableDeviveryWindow {

    /**
     * 'Z' is quoted, so it is matched as a literal letter and not read as a zone; the parsed time
     * stays in the device's default time zone. The end time is sliced from the raw text, so start
     * and end stay on the same clock as written.
     */
    public static final String STRING_TO_DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Outputs the weekday, the day, "de", the month, a line break, "entre", the start time and
     * "e", and leaves the end time to be appended. Weekday and month names follow the device's
     * default locale.
     */
    public static final String DATE_TO_STRING = "EEE',' dd 'de' MMMM '\nentre' HH:mm 'e' ";
    private static final String TAG = "AvailableDeviveryWindow";
    @SerializedName("StartDate")
    @Expose
    private String StartDate;
    @SerializedName("EndDate")
    @Expose
    private String EndDate;
    @SerializedName("Price")
    @Expose
    private String Price;
    @SerializedName("DPrice")
    @Expose
    private Integer DPrice;

    /**
     * @return The StartDate
     */
    public String getStartDate() {
        return StartDate;
    }

    /**
     * @param StartDate The StartDate
     */
    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    /**
     * @return The EndDate
     */
    public String getEndDate() {
        return EndDate;
    }

    /**
     * @param EndDate The EndDate
     */
    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    /**
     * @return The Price
     */
    public String getPrice() {
        return Price;
    }

    /**
     * @param Price The Price
     */
    public void setPrice(String Price) {
        this.Price = Price;
    }

    /**
     * @return The DPrice
     */
    public Integer getDPrice() {
        return DPrice;
    }

    /**
     * @param DPrice The DPrice
     */
    public void setDPrice(Integer DPrice) {
        this.DPrice = DPrice;
    }


    public String toHumanReadableString() {

        String end = "";

        // Takes the five characters after "T", for example "16:00" from "...T16:00:00Z". This runs
        // before the try, so a null EndDate, or one with no "T", throws to the caller.
        end += this.EndDate.split("T")[1].substring(0, 5);

        String s = "";
        try {
            SimpleDateFormat fromUser = new SimpleDateFormat(STRING_TO_DATE);
            SimpleDateFormat myFormat = new SimpleDateFormat(DATE_TO_STRING);
            // With a start at 14:00 and the end above, the text ends in "entre 14:00 e 16:00".
            s = myFormat.format(fromUser.parse(this.StartDate)) + (end);
        } catch (Exception e) {
            // The catch covers a parse failure on StartDate, including a null StartDate, and
            // leaves s as "".
            Log.e(TAG, "Problemas formatando datas, retornando data vazia: " + e.getMessage());
            e.printStackTrace();
        }

        return s;
    }

    public String toAdapterParseableValue() {

        String end = "";

        // The end-time slice works the same way as in toHumanReadableString, and so has the same
        // behaviour outside the try.
        end += this.EndDate.split("T")[1].substring(0, 5);

        String s = "";
        try {
            SimpleDateFormat fromUser = new SimpleDateFormat(STRING_TO_DATE);
            // Pipe-separated form. For a start on day 05 at 14:00 and an end at 16:00 it gives
            // "05|<short month>|entre 14:00 e 16:00", which splits on '|' into three parts.
            SimpleDateFormat myFormat = new SimpleDateFormat("dd'|'MMM'|entre' HH:mm 'e' ");
            s = myFormat.format(fromUser.parse(this.StartDate)) + (end);
        } catch (Exception e) {
            Log.e(TAG, "Problemas formatando datas, retornando data vazia: " + e.getMessage());
            e.printStackTrace();
        }

        return s;
    }


}
