/*
 * Sugar ORM record that links a card id to its holder's name, mobile number and address parts,
 * saved once the customer details dialog is completed. Every field starts as an empty string, so a
 * new record holds no null until a setter stores one. The card tests look a holder up by its card
 * id text with the query "cardid = ?".
 */
package com.bratavia.wateratmrechargenfc.db;

import com.orm.SugarRecord;

public class CardMap extends SugarRecord {
    public String cardid = "";
    public String name = "";
    public String number = "";
    public String country = "";
    public String state = "";
    public String district = "";
    public String village = "";
    /**
     * Sugar ORM builds records through this no-argument constructor when it reads rows back.
     */
    public CardMap(){}

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }
}
