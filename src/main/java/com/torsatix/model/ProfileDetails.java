package com.torsatix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in user's profile (a guest has userId 0). Stored as the single row of the
 * profiledetails table, sent to the server as JSON and passed between screens as a Serializable.
 */
@DatabaseTable(tableName = "profiledetails")
public class ProfileDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The row id, so update and delete find the stored profile by its user.
     */
    @DatabaseField(columnName = "userId", id = true)
    private int userId = 0;

    @DatabaseField(columnName = "cartId")
    private int cartId = 0;

    @DatabaseField(columnName = "firstname")
    private String firstname = "";

    @DatabaseField(columnName = "lastname")
    private String lastname = "";

    @DatabaseField(columnName = "email")
    private String email = "";

    @DatabaseField(columnName = "mobile")
    private String mobile = "";

    /**
     * "Male" or "Female"; empty when unknown.
     */
    @DatabaseField(columnName = "gender")
    private String gender = "";

    /**
     * Epoch milliseconds; 0 when unknown.
     */
    @DatabaseField(columnName = "dateOfBirth")
    private long dateOfBirth = 0;

    /**
     * Has no initializer, so a profile without a client code passes null on, and the delivery
     * slot screen then uses its own default.
     */
    @DatabaseField(columnName = "clientCode")
    private String clientCode;

    /**
     * Not a column: the addresses live in the Address table, and DatabaseOperation reads and
     * writes them separately.
     */
    private ArrayList<Address> addressList = new ArrayList<Address>();

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getClientCode() {
        return clientCode;
    }

    public ArrayList<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(ArrayList<Address> addressList) {
        this.addressList = addressList;
    }
}
