/*
 * Holds a bank name, returned both by its getter and by toString.
 */
package com.torridor.model;

public class Bank {

    String fld_bank_name;

    public String getFld_bank_name() {
        return fld_bank_name;
    }

    @Override
    public String toString() {
        return fld_bank_name;
    }
}
