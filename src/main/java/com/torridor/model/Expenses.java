/*
 * Holds one day's expense record: the place visited and date, an amount under each expense head,
 * the travel mode, a daily total, a paid total, a status and an approved amount. Every value is a
 * String with a getter and no setter or constructor, so any sum or comparison must parse these
 * strings first.
 */
package com.torridor.model;

public class Expenses {

    String fld_visited_place;
    String fld_expense_date;
    String fld_travelling_expenses;
    String fld_local_convenience;
    String fld_daily_allowance;
    String fld_boarding_expenses;
    String fld_lodging_expenses;
    String fld_postage;
    String fld_internet_expenses;
    String fld_miscellaneous_expenses;
    String fld_travelling_mode;
    /**
     * Nothing here computes the daily total from the individual heads; it holds whatever value was
     * assigned.
     */
    String fld_daily_tot;
    String fld_daily_tot_paid;
    String fld_status;
    /**
     * Three totals are kept apart, fld_daily_tot, fld_daily_tot_paid and this one, and no method
     * relates them.
     */
    String fld_approve_amount;

    public String getFld_daily_tot_paid() {
        return fld_daily_tot_paid;
    }

    public String getFld_approve_amount() {
        return fld_approve_amount;
    }

    public String getFld_daily_tot() {
        return fld_daily_tot;
    }

    public String getFld_status() {
        return fld_status;
    }

    public String getFld_travelling_expenses() {
        return fld_travelling_expenses;
    }

    public String getFld_local_convenience() {
        return fld_local_convenience;
    }

    public String getFld_daily_allowance() {
        return fld_daily_allowance;
    }

    public String getFld_boarding_expenses() {
        return fld_boarding_expenses;
    }

    public String getFld_lodging_expenses() {
        return fld_lodging_expenses;
    }

    public String getFld_postage() {
        return fld_postage;
    }

    public String getFld_internet_expenses() {
        return fld_internet_expenses;
    }

    public String getFld_miscellaneous_expenses() {
        return fld_miscellaneous_expenses;
    }

    public String getFld_expense_date() {
        return fld_expense_date;
    }

    public String getFld_travelling_mode() {
        return fld_travelling_mode;
    }

    public String getFld_visited_place() {
        return fld_visited_place;
    }
}
