/*
 * Mutable account record that the screens read and save through the Utils shared-preference
 * helpers; every field starts null or 0 and is filled through setters or the public PD_Number
 * field. The shown callers use PD_Number as the user id for messages and password change,
 * daewoo_no as the user id for dependants, and active to choose the home menu.
 */
package com.valreza.ticketing.model;

// Java bean: Kotlin callers read PD_Number (public field), _User_Name, _Cell_Number, daewoo_no,
// password, active as properties and call the getters/setters as methods elsewhere
public class User {
    /**
     * Public as well as exposed by a getter and setter, so a direct write skips setPD_Number.
     */
    public String PD_Number;
    private String _User_Name;
    private String _User_Email;
    private String _Cell_Number;
    private String _Cnic;
    private String _points;
    private String PDNUMBER_FOR_LOGIN;
    private String USER_TYPE;
    private String networkCode;
    private String education;
    private String profession;
    private String residence;
    private String interest;
    /**
     * ChangePasswordActivity overwrites this with the new password after the server reports
     * success, then saves the whole User again.
     */
    private String password;
    private String daewoo_no;
    /**
     * NewHomeScreen compares this to exactly "Active"; any other value, including null, gets the
     * four-item menu.
     */
    private String active;
    /**
     * Neither count has a setter, so a freshly constructed User reports 0 for both through these
     * getters.
     */
    private int _Card_Count;
    private int _Jazz_Count;

    public User() {
    }

    public String getPD_Number() { return PD_Number; }
    public void setPD_Number(String PD_Number) { this.PD_Number = PD_Number; }

    public String get_User_Name() { return _User_Name; }
    public void set_User_Name(String _User_Name) { this._User_Name = _User_Name; }

    public String get_User_Email() { return _User_Email; }
    public void set_User_Email(String _User_Email) { this._User_Email = _User_Email; }

    public String get_Cell_Number() { return _Cell_Number; }
    public void set_Cell_Number(String _Cell_Number) { this._Cell_Number = _Cell_Number; }

    public String get_Cnic() { return _Cnic; }
    public void set_Cnic(String _Cnic) { this._Cnic = _Cnic; }

    public String get_points() { return _points; }
    public void set_points(String _points) { this._points = _points; }

    public String getPDNUMBER_FOR_LOGIN() { return PDNUMBER_FOR_LOGIN; }
    public void setPDNUMBER_FOR_LOGIN(String PDNUMBER_FOR_LOGIN) { this.PDNUMBER_FOR_LOGIN = PDNUMBER_FOR_LOGIN; }

    public String getUSER_TYPE() { return USER_TYPE; }
    public void setUSER_TYPE(String USER_TYPE) { this.USER_TYPE = USER_TYPE; }

    public String getNetworkCode() { return networkCode; }
    public void setNetworkCode(String networkCode) { this.networkCode = networkCode; }

    public String getEducation() { return education; }
    public void setEducation(String education) { this.education = education; }

    public String getProfession() { return profession; }
    public void setProfession(String profession) { this.profession = profession; }

    public String getResidence() { return residence; }
    public void setResidence(String residence) { this.residence = residence; }

    public String getInterest() { return interest; }
    public void setInterest(String interest) { this.interest = interest; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getDaewoo_no() { return daewoo_no; }
    public void setDaewoo_no(String daewoo_no) { this.daewoo_no = daewoo_no; }

    public String getActive() { return active; }
    public void setActive(String active) { this.active = active; }

    public int get_Card_Count() { return _Card_Count; }
    public int get_Jazz_Count() { return _Jazz_Count; }
}
