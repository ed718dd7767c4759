/*
 * Request body for a PDF export. It carries a RequestFilter, a readable summary of the filter, the
 * export file name and the user id, plus the inherited credentials. newRequest builds the filter
 * and the summary from a FilterInfo and a DateRange.
 */
package com.torrorel.app4android.pojos.torrorel_api;

import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.UIUtil;

public class RequestExportPdf extends ApiInfo {

    private RequestFilter filter;
    private String filterName;
    private String name;
    private String user_id;

    public RequestExportPdf(RequestFilter filter, String filterName, String name, String user_id) {
        this.filter = filter;
        this.filterName = filterName;
        this.name = name;
        this.user_id = user_id;
    }

    public RequestFilter getFilter() {
        return filter;
    }

    public void setFilter(RequestFilter filter) {
        this.filter = filter;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Precondition: getBusiness, getVerified, getScanned, getSplit, getBill and getWithReturns
     * must be non-null, because equals is called on each of their results.
     */
    public static RequestExportPdf newRequest(FilterInfo filterInfo, DateRange dateRange, boolean createdDate)
    {
        // Tri-state flags are strings, and "all_seleceted" means no filtering. Business
        // "all_seleceted" becomes "false","false", "true" becomes "true","false", and "false"
        // becomes "false","true". Verified follows the same pattern. The remaining flags turn
        // "all_seleceted" into "false" and pass any other value through. Both dates use the
        // yyyy-MM-dd format, and createdDate selects "created_date" or "receipt_date".
        RequestFilter filter = new RequestFilter(filterInfo.getAccountList(), filterInfo.getMerchantList(), filterInfo.getStatusList(), filterInfo.getTagList(), filterInfo.getCategoryList(),
                filterInfo.getTypeList(), dateRange.getFromFormat("yyyy-MM-dd"), dateRange.getToFormat("yyyy-MM-dd"), "", createdDate ? "created_date" : "receipt_date",
                filterInfo.getBusiness().equals("all_seleceted") ? "false" : filterInfo.getBusiness(),
                filterInfo.getBusiness().equals("all_seleceted") || filterInfo.getBusiness().equals("true") ? "false" : "true",
                filterInfo.getVerified().equals("all_seleceted") ? "false" : filterInfo.getVerified(),
                filterInfo.getVerified().equals("all_seleceted") || filterInfo.getVerified().equals("true") ? "false" : "true",
                filterInfo.getScanned().equals("all_seleceted") ? "false" : filterInfo.getScanned(),
                filterInfo.getSplit().equals("all_seleceted") ? "false" : filterInfo.getSplit(),
                filterInfo.getBill().equals("all_seleceted") ? "false" : filterInfo.getBill(),
                filterInfo.getWithReturns().equals("all_seleceted") ? "false" : filterInfo.getWithReturns());
        // UIUtil.getExportPdfName derives the file name from the date range, and the user id comes
        // from the USER_NAME account setting.
        return new RequestExportPdf(filter, getFilterName(filterInfo, dateRange, createdDate), UIUtil.getExportPdfName(dateRange), AccountSetting.getValue("USER_NAME"));

    }


    /**
     * Builds three Key={value} lines for date type, start date and end date, each ending in a
     * newline. The FilterInfo's own filter name text is then appended unchanged.
     */
    private static String getFilterName(FilterInfo filterInfo, DateRange dateRange, boolean createdDate)
    {
        return new StringBuffer()
                .append("Date Type={").append(createdDate ? "created_date" : "receipt_date").append("}\n")
                .append("Start Date={").append(dateRange.getFromFormat("yyyy-MM-dd")).append("}\n")
                .append("End Date={").append(dateRange.getToFormat("yyyy-MM-dd")).append("}\n")
                .append(filterInfo.getFitlerName()).toString();
    }
}
