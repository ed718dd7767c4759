/*
 * Base for dashboard child fragments that reads its day, week, month and year ranges from the
 * enclosing DashboradFragment and keeps the all-year flag passed to updateData.
 */
package com.torrorel.app4android.fragments;

import android.support.v4.app.Fragment;

import com.torrorel.app4android.pojos.DateRange;

public abstract class SubDashboradFragment extends Fragment{
    protected boolean showAllYear;
    /**
     * Only stores showAllYear; an override keeps the flag current only if it calls this method.
     */
    public void updateData(boolean notify,boolean showAllYear){
        this.showAllYear = showAllYear;
    }
    public DateRange getDateRangeInfoMonth() {
        // getParentFragment is null when the fragment is not nested, and instanceof is false for
        // null or any other parent class, so each getter then returns null.
        if(getParentFragment() instanceof DashboradFragment) {
            return ((DashboradFragment) getParentFragment()).getDateRangeInfoMonth();
        }
        return null;
    }
    public DateRange getDateRangeInfoWeek(){
        if(getParentFragment() instanceof DashboradFragment) {
            return ((DashboradFragment) getParentFragment()).getDateRangeInfoWeek();
        }
        return null;
    }
    public DateRange getDateRangeInfoYear() {
        if(getParentFragment() instanceof DashboradFragment) {
            return ((DashboradFragment) getParentFragment()).getDateRangeInfoYear();
        }
        return null;
    }
    public DateRange getDateRangeInfoDay(){
        if(getParentFragment() instanceof DashboradFragment) {
            return ((DashboradFragment) getParentFragment()).getDateRangeInfoDay();
        }
        return null;
    }
}
