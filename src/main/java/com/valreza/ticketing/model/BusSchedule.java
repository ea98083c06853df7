/*
 * Holds one bus schedule offer as 47 plain fields, each with a getter and setter, and moves it
 * between screens as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with int and string slots matched one for one; booleans travel as
 * ints. CREATOR is what Android uses to rebuild single objects and arrays from a parcel. Nothing
 * is validated or derived: every value is whatever a setter or the parcel supplied, and unset
 * fields stay null, 0 or false.
 */
package com.valreza.ticketing.model;

import android.os.Parcel;
import android.os.Parcelable;

// Java bean (setters are called as methods by SelectDepartureArrivalActivity); passed as "_Avaliable_Buses"
public class BusSchedule implements Parcelable {
    private String routeStepInfo;
    private String SDep;
    private String SArri;
    private String via;
    private String ETA;
    private String BUS_TYPE;
    /**
     * Read by ScheduleListAdapter as an ARGB row colour; 0, the default when unset, selects its
     * fallback background.
     */
    private int ROW_COLOR;
    private String _RESERVATIONDATE;
    private String SCHEDULE_CODE;
    private int DEPARTURE_SEQ;
    private int ARRIVAL_SEQ;
    private int SCHEDULE_ROUTE;
    private String SCHEDULE_ROUTE_NAME;
    private String SCHEDULE_DEPARTURE_TIME;
    private String SCHEDULE_ARRIVAL_TIME;
    /**
     * The two formatted times are what the schedule list shows, joined as "departure - arrival"; a
     * null one prints as "null".
     */
    private String FORMATTED_DEPARTURE_TIME_;
    private String FORMATTED_ARRIVAL_TIME_;
    private int Time_Dat;
    private int SCHEDULE_TIMECODE;
    private int SCHEDULE_BUSTYPE;
    private String SCHEDULE_EXTRA;
    private String SHORT_DEPARTURE_NAME;
    private String SHORT_ARRIVAL_NAME;
    /**
     * Stored as an int, so the list shows a whole number, e.g. "Rs. 1500".
     */
    private int FARE_FARE;
    private int Fare_Y;
    /**
     * Shown as the bus type line in the schedule list.
     */
    private String BUSTYPE_NAME;
    private int BUSTYPE_SEATS;
    private int STAFF_SEAT;
    private int R_time;
    /**
     * Shown in the schedule list as "Seats left: N".
     */
    private int AVAILABLE;
    private int RESERVED;
    private int DELIVERED;
    private String CURRENT_OPEN;
    private String TRIP_STATUS;
    private String FULL_DEPARTURE_NAME;
    private String FULL_ARRIVAL_NAME;
    private String STAFF_GENDER;
    /**
     * Kept as strings, unlike the int dynDiscountAmount, so any number in them must be parsed by
     * whoever reads it.
     */
    private String dbdIsDiscount;
    private String dbdSeatsLeft;
    private String dbdDiscountedAmount;
    private boolean IS_DYN_DISCOUNT;
    private int dynDiscountAmount;
    private boolean covidValid;
    private boolean covidProceed;
    private String mCovidTitle;
    private String mCovidHeader;
    private String mCovidWarning;

    /**
     * No-arg constructor for building an empty schedule and filling it through setters.
     */
    public BusSchedule() {
    }

    /**
     * Each accessor pair below reads or writes its field directly, with no conversion or null
     * check.
     */
    public String getRouteStepInfo() { return routeStepInfo; }
    public void setRouteStepInfo(String routeStepInfo) { this.routeStepInfo = routeStepInfo; }

    public String getSDep() { return SDep; }
    public void setSDep(String SDep) { this.SDep = SDep; }

    public String getSArri() { return SArri; }
    public void setSArri(String SArri) { this.SArri = SArri; }

    public String getVia() { return via; }
    public void setVia(String via) { this.via = via; }

    public String getETA() { return ETA; }
    public void setETA(String ETA) { this.ETA = ETA; }

    public String getBUS_TYPE() { return BUS_TYPE; }
    public void setBUS_TYPE(String BUS_TYPE) { this.BUS_TYPE = BUS_TYPE; }

    public int getROW_COLOR() { return ROW_COLOR; }
    public void setROW_COLOR(int ROW_COLOR) { this.ROW_COLOR = ROW_COLOR; }

    public String get_RESERVATIONDATE() { return _RESERVATIONDATE; }
    public void set_RESERVATIONDATE(String _RESERVATIONDATE) { this._RESERVATIONDATE = _RESERVATIONDATE; }

    public String getSCHEDULE_CODE() { return SCHEDULE_CODE; }
    public void setSCHEDULE_CODE(String SCHEDULE_CODE) { this.SCHEDULE_CODE = SCHEDULE_CODE; }

    public int getDEPARTURE_SEQ() { return DEPARTURE_SEQ; }
    public void setDEPARTURE_SEQ(int DEPARTURE_SEQ) { this.DEPARTURE_SEQ = DEPARTURE_SEQ; }

    public int getARRIVAL_SEQ() { return ARRIVAL_SEQ; }
    public void setARRIVAL_SEQ(int ARRIVAL_SEQ) { this.ARRIVAL_SEQ = ARRIVAL_SEQ; }

    public int getSCHEDULE_ROUTE() { return SCHEDULE_ROUTE; }
    public void setSCHEDULE_ROUTE(int SCHEDULE_ROUTE) { this.SCHEDULE_ROUTE = SCHEDULE_ROUTE; }

    public String getSCHEDULE_ROUTE_NAME() { return SCHEDULE_ROUTE_NAME; }
    public void setSCHEDULE_ROUTE_NAME(String SCHEDULE_ROUTE_NAME) { this.SCHEDULE_ROUTE_NAME = SCHEDULE_ROUTE_NAME; }

    public String getSCHEDULE_DEPARTURE_TIME() { return SCHEDULE_DEPARTURE_TIME; }
    public void setSCHEDULE_DEPARTURE_TIME(String SCHEDULE_DEPARTURE_TIME) { this.SCHEDULE_DEPARTURE_TIME = SCHEDULE_DEPARTURE_TIME; }

    public String getSCHEDULE_ARRIVAL_TIME() { return SCHEDULE_ARRIVAL_TIME; }
    public void setSCHEDULE_ARRIVAL_TIME(String SCHEDULE_ARRIVAL_TIME) { this.SCHEDULE_ARRIVAL_TIME = SCHEDULE_ARRIVAL_TIME; }

    public String getFORMATTED_DEPARTURE_TIME_() { return FORMATTED_DEPARTURE_TIME_; }
    public void setFORMATTED_DEPARTURE_TIME_(String FORMATTED_DEPARTURE_TIME_) { this.FORMATTED_DEPARTURE_TIME_ = FORMATTED_DEPARTURE_TIME_; }

    public String getFORMATTED_ARRIVAL_TIME_() { return FORMATTED_ARRIVAL_TIME_; }
    public void setFORMATTED_ARRIVAL_TIME_(String FORMATTED_ARRIVAL_TIME_) { this.FORMATTED_ARRIVAL_TIME_ = FORMATTED_ARRIVAL_TIME_; }

    public int getTime_Dat() { return Time_Dat; }
    public void setTime_Dat(int Time_Dat) { this.Time_Dat = Time_Dat; }

    public int getSCHEDULE_TIMECODE() { return SCHEDULE_TIMECODE; }
    public void setSCHEDULE_TIMECODE(int SCHEDULE_TIMECODE) { this.SCHEDULE_TIMECODE = SCHEDULE_TIMECODE; }

    public int getSCHEDULE_BUSTYPE() { return SCHEDULE_BUSTYPE; }
    public void setSCHEDULE_BUSTYPE(int SCHEDULE_BUSTYPE) { this.SCHEDULE_BUSTYPE = SCHEDULE_BUSTYPE; }

    public String getSCHEDULE_EXTRA() { return SCHEDULE_EXTRA; }
    public void setSCHEDULE_EXTRA(String SCHEDULE_EXTRA) { this.SCHEDULE_EXTRA = SCHEDULE_EXTRA; }

    public String getSHORT_DEPARTURE_NAME() { return SHORT_DEPARTURE_NAME; }
    public void setSHORT_DEPARTURE_NAME(String SHORT_DEPARTURE_NAME) { this.SHORT_DEPARTURE_NAME = SHORT_DEPARTURE_NAME; }

    public String getSHORT_ARRIVAL_NAME() { return SHORT_ARRIVAL_NAME; }
    public void setSHORT_ARRIVAL_NAME(String SHORT_ARRIVAL_NAME) { this.SHORT_ARRIVAL_NAME = SHORT_ARRIVAL_NAME; }

    /**
     * Returns the int fare that the schedule list prints; no discount is applied here.
     */
    public int getFARE_FARE() { return FARE_FARE; }
    public void setFARE_FARE(int FARE_FARE) { this.FARE_FARE = FARE_FARE; }

    public int getFare_Y() { return Fare_Y; }
    public void setFare_Y(int Fare_Y) { this.Fare_Y = Fare_Y; }

    public String getBUSTYPE_NAME() { return BUSTYPE_NAME; }
    public void setBUSTYPE_NAME(String BUSTYPE_NAME) { this.BUSTYPE_NAME = BUSTYPE_NAME; }

    public int getBUSTYPE_SEATS() { return BUSTYPE_SEATS; }
    public void setBUSTYPE_SEATS(int BUSTYPE_SEATS) { this.BUSTYPE_SEATS = BUSTYPE_SEATS; }

    public int getSTAFF_SEAT() { return STAFF_SEAT; }
    public void setSTAFF_SEAT(int STAFF_SEAT) { this.STAFF_SEAT = STAFF_SEAT; }

    public int getR_time() { return R_time; }
    public void setR_time(int R_time) { this.R_time = R_time; }

    /**
     * Returns the stored count unchanged; nothing in this class lowers it as seats are chosen.
     */
    public int getAVAILABLE() { return AVAILABLE; }
    public void setAVAILABLE(int AVAILABLE) { this.AVAILABLE = AVAILABLE; }

    public int getRESERVED() { return RESERVED; }
    public void setRESERVED(int RESERVED) { this.RESERVED = RESERVED; }

    public int getDELIVERED() { return DELIVERED; }
    public void setDELIVERED(int DELIVERED) { this.DELIVERED = DELIVERED; }

    public String getCURRENT_OPEN() { return CURRENT_OPEN; }
    public void setCURRENT_OPEN(String CURRENT_OPEN) { this.CURRENT_OPEN = CURRENT_OPEN; }

    public String getTRIP_STATUS() { return TRIP_STATUS; }
    public void setTRIP_STATUS(String TRIP_STATUS) { this.TRIP_STATUS = TRIP_STATUS; }

    public String getFULL_DEPARTURE_NAME() { return FULL_DEPARTURE_NAME; }
    public void setFULL_DEPARTURE_NAME(String FULL_DEPARTURE_NAME) { this.FULL_DEPARTURE_NAME = FULL_DEPARTURE_NAME; }

    public String getFULL_ARRIVAL_NAME() { return FULL_ARRIVAL_NAME; }
    public void setFULL_ARRIVAL_NAME(String FULL_ARRIVAL_NAME) { this.FULL_ARRIVAL_NAME = FULL_ARRIVAL_NAME; }

    public String getSTAFF_GENDER() { return STAFF_GENDER; }
    public void setSTAFF_GENDER(String STAFF_GENDER) { this.STAFF_GENDER = STAFF_GENDER; }

    public String getDbdIsDiscount() { return dbdIsDiscount; }
    public void setDbdIsDiscount(String dbdIsDiscount) { this.dbdIsDiscount = dbdIsDiscount; }

    public String getDbdSeatsLeft() { return dbdSeatsLeft; }
    public void setDbdSeatsLeft(String dbdSeatsLeft) { this.dbdSeatsLeft = dbdSeatsLeft; }

    public String getDbdDiscountedAmount() { return dbdDiscountedAmount; }
    public void setDbdDiscountedAmount(String dbdDiscountedAmount) { this.dbdDiscountedAmount = dbdDiscountedAmount; }

    /**
     * Kotlin sees isIS_DYN_DISCOUNT as a read-only property, because the setter's name,
     * setSetIS_DYN_DISCOUNT, does not pair with it; set the flag by calling that method.
     */
    public boolean isIS_DYN_DISCOUNT() { return IS_DYN_DISCOUNT; }
    public void setSetIS_DYN_DISCOUNT(boolean IS_DYN_DISCOUNT) { this.IS_DYN_DISCOUNT = IS_DYN_DISCOUNT; }

    /**
     * Int amount, kept apart from the string dbdDiscountedAmount; nothing here combines either
     * with FARE_FARE.
     */
    public int getDynDiscountAmount() { return dynDiscountAmount; }
    public void setDynDiscountAmount(int dynDiscountAmount) { this.dynDiscountAmount = dynDiscountAmount; }

    /**
     * The two covid flags are independent booleans; nothing here ties one to the other or to the
     * three covid texts.
     */
    public boolean isCovidValid() { return covidValid; }
    public void setCovidValid(boolean covidValid) { this.covidValid = covidValid; }

    public boolean isCovidProceed() { return covidProceed; }
    public void setCovidProceed(boolean covidProceed) { this.covidProceed = covidProceed; }

    public String getmCovidTitle() { return mCovidTitle; }
    public void setmCovidTitle(String mCovidTitle) { this.mCovidTitle = mCovidTitle; }

    public String getmCovidHeader() { return mCovidHeader; }
    public void setmCovidHeader(String mCovidHeader) { this.mCovidHeader = mCovidHeader; }

    public String getmCovidWarning() { return mCovidWarning; }
    public void setmCovidWarning(String mCovidWarning) { this.mCovidWarning = mCovidWarning; }

    /**
     * Reads in the same order as writeToParcel; adding, removing or reordering a field on one side
     * alone shifts every later value into the wrong field.
     */
    protected BusSchedule(Parcel in) {
        routeStepInfo = in.readString();
        SDep = in.readString();
        SArri = in.readString();
        via = in.readString();
        ETA = in.readString();
        BUS_TYPE = in.readString();
        // Each readInt must meet a writeInt at the same position: ROW_COLOR is the seventh value,
        // after six strings.
        ROW_COLOR = in.readInt();
        _RESERVATIONDATE = in.readString();
        SCHEDULE_CODE = in.readString();
        DEPARTURE_SEQ = in.readInt();
        ARRIVAL_SEQ = in.readInt();
        SCHEDULE_ROUTE = in.readInt();
        SCHEDULE_ROUTE_NAME = in.readString();
        SCHEDULE_DEPARTURE_TIME = in.readString();
        SCHEDULE_ARRIVAL_TIME = in.readString();
        FORMATTED_DEPARTURE_TIME_ = in.readString();
        FORMATTED_ARRIVAL_TIME_ = in.readString();
        Time_Dat = in.readInt();
        SCHEDULE_TIMECODE = in.readInt();
        SCHEDULE_BUSTYPE = in.readInt();
        SCHEDULE_EXTRA = in.readString();
        SHORT_DEPARTURE_NAME = in.readString();
        SHORT_ARRIVAL_NAME = in.readString();
        // The fare is the 24th value and is read as an int; writing it any other way would
        // misalign every slot after it.
        FARE_FARE = in.readInt();
        Fare_Y = in.readInt();
        BUSTYPE_NAME = in.readString();
        BUSTYPE_SEATS = in.readInt();
        STAFF_SEAT = in.readInt();
        R_time = in.readInt();
        // AVAILABLE is the 30th value, the fourth of six ints in a row from BUSTYPE_SEATS to
        // DELIVERED.
        AVAILABLE = in.readInt();
        RESERVED = in.readInt();
        DELIVERED = in.readInt();
        CURRENT_OPEN = in.readString();
        TRIP_STATUS = in.readString();
        FULL_DEPARTURE_NAME = in.readString();
        FULL_ARRIVAL_NAME = in.readString();
        STAFF_GENDER = in.readString();
        dbdIsDiscount = in.readString();
        dbdSeatsLeft = in.readString();
        dbdDiscountedAmount = in.readString();
        // Any int other than 1 reads as false, so only the value written for true restores true.
        IS_DYN_DISCOUNT = in.readInt() == 1;
        dynDiscountAmount = in.readInt();
        covidValid = in.readInt() == 1;
        covidProceed = in.readInt() == 1;
        // Values 45 to 47 are the final strings; a new field must be read and written at the same
        // slot on both sides, for example appended after these.
        mCovidTitle = in.readString();
        mCovidHeader = in.readString();
        mCovidWarning = in.readString();
    }

    /**
     * Writes one slot per field; writeString and readString carry nulls, so an unset string comes
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeStepInfo);
        dest.writeString(SDep);
        dest.writeString(SArri);
        dest.writeString(via);
        dest.writeString(ETA);
        dest.writeString(BUS_TYPE);
        // Written as a raw int, so any ARGB value survives, including the negative ints that
        // opaque colours produce.
        dest.writeInt(ROW_COLOR);
        dest.writeString(_RESERVATIONDATE);
        dest.writeString(SCHEDULE_CODE);
        dest.writeInt(DEPARTURE_SEQ);
        dest.writeInt(ARRIVAL_SEQ);
        dest.writeInt(SCHEDULE_ROUTE);
        dest.writeString(SCHEDULE_ROUTE_NAME);
        dest.writeString(SCHEDULE_DEPARTURE_TIME);
        dest.writeString(SCHEDULE_ARRIVAL_TIME);
        dest.writeString(FORMATTED_DEPARTURE_TIME_);
        dest.writeString(FORMATTED_ARRIVAL_TIME_);
        dest.writeInt(Time_Dat);
        dest.writeInt(SCHEDULE_TIMECODE);
        dest.writeInt(SCHEDULE_BUSTYPE);
        dest.writeString(SCHEDULE_EXTRA);
        dest.writeString(SHORT_DEPARTURE_NAME);
        dest.writeString(SHORT_ARRIVAL_NAME);
        dest.writeInt(FARE_FARE);
        dest.writeInt(Fare_Y);
        dest.writeString(BUSTYPE_NAME);
        dest.writeInt(BUSTYPE_SEATS);
        dest.writeInt(STAFF_SEAT);
        dest.writeInt(R_time);
        dest.writeInt(AVAILABLE);
        dest.writeInt(RESERVED);
        dest.writeInt(DELIVERED);
        dest.writeString(CURRENT_OPEN);
        dest.writeString(TRIP_STATUS);
        dest.writeString(FULL_DEPARTURE_NAME);
        dest.writeString(FULL_ARRIVAL_NAME);
        dest.writeString(STAFF_GENDER);
        dest.writeString(dbdIsDiscount);
        dest.writeString(dbdSeatsLeft);
        dest.writeString(dbdDiscountedAmount);
        // Each boolean is written as 1 for true and 0 for false, matching the reader's == 1 test.
        dest.writeInt(IS_DYN_DISCOUNT ? 1 : 0);
        dest.writeInt(dynDiscountAmount);
        dest.writeInt(covidValid ? 1 : 0);
        dest.writeInt(covidProceed ? 1 : 0);
        dest.writeString(mCovidTitle);
        dest.writeString(mCovidHeader);
        dest.writeString(mCovidWarning);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a public static CREATOR; Android finds it by name to rebuild the object.
     */
    public static final Creator<BusSchedule> CREATOR = new Creator<BusSchedule>() {
        @Override
        public BusSchedule createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so the read order lives in one place.
            return new BusSchedule(in);
        }

        @Override
        public BusSchedule[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new BusSchedule[size];
        }
    };
}
