/*
 * Holds the review state and submitted data for four kinds of identity check (real name,
 * education, vehicle, house) and travels between screens as a Serializable intent extra. Each
 * group has an int status compared against the Review_* codes, some text or amount fields, and a
 * list of AlbumModel photos. The education screen reads the education group, fills its form from
 * it, and writes back the school, photo URL and status after a save. Getters and setters are plain
 * field access, except that the real-name photo getter replaces a null list.
 */
package com.qm.marry.module.person.auth;

import com.qm.marry.module.person.album.model.AlbumModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthModel implements Serializable {
    /**
     * Type codes. The education screen sends AUTH_TYPE_EDUCATION as the "type" parameter so the
     * save request knows which check the fields belong to.
     */
    public static int AUTH_TYPE_REALNAME = 1;
    public static int AUTH_TYPE_EDUCATION = 2;
    public static int AUTH_TYPE_CAR = 3;
    public static int AUTH_TYPE_HOUSE = 4;

    /**
     * Review status codes stored in the *_ok fields. A new model's int fields start at 0, so until
     * a status is set they read as Review_Rejected.
     */
    public static int Review_Rejected = 0;
    public static int Review_Passed = 1;
    public static int Review_Ing = 2;


    private int RealnameAuthentication_ok;
    /**
     * Strings start as "", so a freshly built model can be read without null checks until a setter
     * stores null.
     */
    private String Realname_name = "", Realname_id = "";
    private List<AlbumModel> Realname_Array = new ArrayList<>();

    /**
     * Status of the education check, one of the Review_* codes.
     */
    private int EducationAuthentication_ok;
    /**
     * Education holds a numeric config code as text. The education screen treats "" as "0" and
     * looks the code up under CONFIG_KEY_EDUCATION.
     */
    private String Education = "", Education_school = "";
    /**
     * The education screen uses element 0 as the certificate photo and reads only its URL.
     */
    private List<AlbumModel> Education_Array = new ArrayList<>();

    private int VehicleAuthentication_ok;
    private int Vehicle_amount;
    private String Vehicle_text = "";
    private List<AlbumModel> Vehicle_Array = new ArrayList<>();

    private int HouseAuthentication_ok;
    private int House_amount;
    private String House_position = "";
    private List<AlbumModel> House_Array = new ArrayList<>();

    public int getRealnameAuthentication_ok() {
        return RealnameAuthentication_ok;
    }

    public void setRealnameAuthentication_ok(int realnameAuthentication_ok) {
        RealnameAuthentication_ok = realnameAuthentication_ok;
    }

    public String getRealname_name() {
        return Realname_name;
    }

    public void setRealname_name(String realname_name) {
        Realname_name = realname_name;
    }

    public String getRealname_id() {
        return Realname_id;
    }

    public void setRealname_id(String realname_id) {
        Realname_id = realname_id;
    }

    /**
     * Replaces a null list with an empty one before returning it, so callers can call size() or
     * add() safely after a setter stored null.
     */
    public List<AlbumModel> getRealname_Array() {
        if (Realname_Array == null) {
            Realname_Array = new ArrayList<>();
        }
        return Realname_Array;
    }

    public void setRealname_Array(List<AlbumModel> realname_Array) {
        Realname_Array = realname_Array;
    }

    public int getEducationAuthentication_ok() {
        return EducationAuthentication_ok;
    }

    public void setEducationAuthentication_ok(int educationAuthentication_ok) {
        EducationAuthentication_ok = educationAuthentication_ok;
    }

    public String getEducation() {
        return Education;
    }

    public void setEducation(String education) {
        Education = education;
    }

    public String getEducation_school() {
        return Education_school;
    }

    public void setEducation_school(String education_school) {
        Education_school = education_school;
    }

    /**
     * Unlike the real-name getter, this returns the field as is, so a list set to null comes back
     * null. The education screen calls size() on the result directly.
     */
    public List<AlbumModel> getEducation_Array() {
        return Education_Array;
    }

    public void setEducation_Array(List<AlbumModel> education_Array) {
        Education_Array = education_Array;
    }

    public int getVehicleAuthentication_ok() {
        return VehicleAuthentication_ok;
    }

    public void setVehicleAuthentication_ok(int vehicleAuthentication_ok) {
        VehicleAuthentication_ok = vehicleAuthentication_ok;
    }

    public int getVehicle_amount() {
        return Vehicle_amount;
    }

    public void setVehicle_amount(int vehicle_amount) {
        Vehicle_amount = vehicle_amount;
    }

    public String getVehicle_text() {
        return Vehicle_text;
    }

    public void setVehicle_text(String vehicle_text) {
        Vehicle_text = vehicle_text;
    }

    public List<AlbumModel> getVehicle_Array() {
        return Vehicle_Array;
    }

    public void setVehicle_Array(List<AlbumModel> vehicle_Array) {
        Vehicle_Array = vehicle_Array;
    }

    public int getHouseAuthentication_ok() {
        return HouseAuthentication_ok;
    }

    public void setHouseAuthentication_ok(int houseAuthentication_ok) {
        HouseAuthentication_ok = houseAuthentication_ok;
    }

    public int getHouse_amount() {
        return House_amount;
    }

    public void setHouse_amount(int house_amount) {
        House_amount = house_amount;
    }

    public String getHouse_position() {
        return House_position;
    }

    public void setHouse_position(String house_position) {
        House_position = house_position;
    }

    public List<AlbumModel> getHouse_Array() {
        return House_Array;
    }

    public void setHouse_Array(List<AlbumModel> house_Array) {
        House_Array = house_Array;
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so a list set to null prints
        // as "null".
        return "AuthModel{" +
                "RealnameAuthentication_ok=" + RealnameAuthentication_ok +
                ", Realname_name='" + Realname_name + '\'' +
                ", Realname_id='" + Realname_id + '\'' +
                ", Realname_Array=" + Realname_Array +
                ", EducationAuthentication_ok=" + EducationAuthentication_ok +
                ", Education='" + Education + '\'' +
                ", Education_school='" + Education_school + '\'' +
                ", Education_Array=" + Education_Array +
                ", VehicleAuthentication_ok=" + VehicleAuthentication_ok +
                ", Vehicle_amount=" + Vehicle_amount +
                ", Vehicle_text='" + Vehicle_text + '\'' +
                ", Vehicle_Array=" + Vehicle_Array +
                ", HouseAuthentication_ok=" + HouseAuthentication_ok +
                ", House_amount=" + House_amount +
                ", House_position='" + House_position + '\'' +
                ", House_Array=" + House_Array +
                '}';
    }

}
