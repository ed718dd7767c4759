/*
 * Holds a set of receipt filter criteria as strings and turns them into display text and query
 * lists. Each field starts as the sentinel "all_seleceted", meaning no restriction. Multi-value
 * fields hold comma-separated entries, and the flag fields hold "true" or another value. Account
 * and category ids are resolved to names through RealmUtils, and type entries are resolved through
 * ResourcesUtils and ReceiptType. reset puts every field back to the sentinel.
 */
package com.torrorel.app4android.pojos;

import com.torrorel.app4android.App;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pojo of filter
 * 
 */
public class FilterInfo {

    /**
     * Sentinel, or comma-separated integer category ids, each optionally followed by "->" and a
     * subcategory id, e.g. "3,5->2"; a non-numeric id makes the name methods throw
     * NumberFormatException.
     */
    private String category = "all_seleceted";

    /**
     * Sentinel, or comma-separated integer account ids that getAccountString and getAccountName
     * look up through RealmUtils.getAccountById.
     */
    private String account = "all_seleceted";

    /**
     * Sentinel, or comma-separated entries; FilterType.getFilterInfo stores a single enum name
     * here, e.g. "Income", and getTypeList resolves each entry through ResourcesUtils.
     */
    private String type = "all_seleceted";

    /**
     * Status, merchant and tag entries are comma-separated and are shown and listed as stored,
     * with no lookup.
     */
    private String status = "all_seleceted";

    private String merchant = "all_seleceted";

    private String tag = "all_seleceted";

    /**
     * This and the flags below are the sentinel or a string tested against "true"; getText treats
     * any other value as the negative label, e.g. "Non-Bill".
     */
    private String bill = "all_seleceted";

    private String split = "all_seleceted";

    private String scanned = "all_seleceted";

    private String withReturns = "all_seleceted";

    private String verified = "all_seleceted";
    
    private String business = "all_seleceted";

    /**
     * get the bill
     * 
     * @return the bill
     */
    public String getBill() {
        return bill;
    }

    /**
     * set the bill
     * 
     * @param bill the bill to set
     */
    public void setBill(String bill) {
        this.bill = bill;
    }

    /**
     * get the split
     *
     * @return the split
     */
    public String getSplit() {
        return split;
    }

    /**
     * set the split
     *
     * @param split the split to set
     */
    public void setSplit(String split) {
        this.split = split;
    }

    /**
     * get the scanned
     * 
     * @return the scanned
     */
    public String getScanned() {
        return scanned;
    }

    /**
     * set the scanned
     * 
     * @param scanned the scanned to set
     */
    public void setScanned(String scanned) {
        this.scanned = scanned;
    }

    /**
     * get the withReturns
     * 
     * @return the withReturns
     */
    public String getWithReturns() {
        return withReturns;
    }

    /**
     * set the withReturns
     * 
     * @param withReturns the withReturns to set
     */
    public void setWithReturns(String withReturns) {
        this.withReturns = withReturns;
    }

    /**
     * get the verified
     *
     * @return the verified
     */
    public String getVerified() {
        return verified;
    }

    /**
     * set the verified
     *
     * @param verified the verified to set
     */
    public void setVerified(String verified) {
        this.verified = verified;
    }

    /**
     * get the business
     *
     * @return the business
     */
    public String getBusiness() {
        return business;
    }

    /**
     * set the business
     *
     * @param business the business to set
     */
    public void setBusiness(String business) {
        this.business = business;
    }

    /**
     * get the category
     * 
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * set the category
     * 
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * get the account
     * 
     * @return the account
     */
    public String getAccount() {
        return account;
    }

    /**
     * set the account
     * 
     * @param account the account to set
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * get the type
     * 
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * set the type
     * 
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * get the status
     * 
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * set the status
     * 
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * get the merchant
     * 
     * @return the merchant
     */
    public String getMerchant() {
        return merchant;
    }

    /**
     * set the merchant
     * 
     * @param merchant the merchant to set
     */
    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    /**
     * get the tag
     * 
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * set the tag
     * 
     * @param tag the tag to set
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    /**
     * Comma separated summary of every filter that is not "all selected".
     */
    public String getText() {
        // Builds one entry per filter in a fixed order, drops the unset ones and joins the rest
        // with ", ". For example, with bill "true", split "false" and all else unset, the result
        // is "Bill, Non-Split". Type, status, merchant and tag appear exactly as stored, commas
        // included. A null field throws NullPointerException here, because there is no null check.
        StringBuffer sb = new StringBuffer();
        // Each helper and ternary returns the sentinel unchanged for an unset field, so the loop
        // below can drop it by a single equality test.
        String[] texts = new String[] {
        getCategoryString(category), getAccountString(account), type, status, merchant, tag,
        (getBill().equals("all_seleceted") ? "all_seleceted"
        : (getBill().equalsIgnoreCase("true") ? "Bill" : "Non-Bill")),
        (getSplit().equals("all_seleceted") ? "all_seleceted"
        : (getSplit().equalsIgnoreCase("true") ? "Split" : "Non-Split")),
        (getScanned().equals("all_seleceted") ? "all_seleceted"
        : (getScanned().equalsIgnoreCase("true") ? "Scanned" : "Non-Scanned")),
        (getWithReturns().equals("all_seleceted") ? "all_seleceted"
        : (getWithReturns().equalsIgnoreCase("true") ? "With Returns" : "Non-With Returns")),
        (getVerified().equals("all_seleceted") ? "all_seleceted"
            : (getVerified().equalsIgnoreCase("true") ? "Verified" : "Non-Verified")),
        (getBusiness().equals("all_seleceted") ? "all_seleceted"
          : (getBusiness().equalsIgnoreCase("true") ? "Business" : "Non-Business"))
        
        };

        for (String text : texts) {
            // Only the sentinel is skipped; an empty string is still appended, giving an extra ",
            // ".
            if(!text.equals("all_seleceted")) {
                sb.append(text).append(", ");
            }
            
        }
        
        // The guard stops the substring end from going negative when no filter is set; in that
        // case the empty string is returned.
        if(sb.length() != 0) {
            sb = new StringBuffer(sb.substring(0, sb.length() - 2));
        }
        return sb.toString();
    }
    
    /**
     * Passes the sentinel through unchanged so getText can skip it. Otherwise it looks up each
     * comma-separated id and joins the names with ", ", e.g. "1,4" becomes "name1, name4". A
     * non-numeric id throws NumberFormatException.
     */
    public static String getAccountString(String id) {
        if (id.equals("all_seleceted")) {
            return id;
        } else {
            String[] values = id.split(",");
            StringBuffer sb = new StringBuffer();
            for (String value : values) {
                // Calls getName directly on the lookup result, so an id with no stored account
                // fails here.
                sb.append(RealmUtils.getAccountById(Integer.parseInt(value)).getName()).append(", ");
            }
            
            if(sb.length() != 0) {
                sb = new StringBuffer(sb.substring(0, sb.length() - 2));
            }

            return sb.toString();
        }
    }
    
    /**
     * Works like getAccountString but for categories. A "->" pair becomes "category->subcategory"
     * names, so "3,5->2" gives "name3, name5->name2". The sentinel is returned unchanged.
     */
    public static String getCategoryString(String id) {
        if (id.equals("all_seleceted")) {
            return id;
        } else {
            String[] values = id.split(",");
            StringBuffer sb = new StringBuffer();
            for (String value : values) {
                // With no "->" the array has one element, the category id; otherwise the second
                // element is the subcategory id.
                String[] vals = value.split("->");
                Category category = RealmUtils.getCategoryById(Integer.parseInt(vals[0]));
                if (vals.length == 1) {
                    
                    sb.append(category.getName()).append(", ");
                    
                } else {
                    // The subcategory is looked up within its parent category, not globally.
                    SubCategory sub = category.getSubCategory(Integer.parseInt(vals[1]));
                    
                    sb.append(category.getName()).append("->").append(sub.getName()).append(", ");
                }
            }
            
            if(sb.length() != 0) {
                sb = new StringBuffer(sb.substring(0, sb.length() - 2));
            }
            return sb.toString();
        }
    }

    /**
     * Get category list
     * @return
     */
    public List<String> getCategoryList() {
        // Turns each category entry into "catId|subId", with an empty part after "|" when there is
        // no subcategory. For example "3,5->2" gives ["3|", "5|2"]. No lookup is done, and an
        // unset filter gives an empty list rather than null.
        List<String> list = new ArrayList<>();
        
        if (category.equals("all_seleceted")) {
            return list;
        } else {
            String[] values = category.split(",");

            for (String value : values) {
                String[] vals = value.split("->");

                if (vals.length == 1) {
                    list.add(vals[0] + "|");    
                } else {
                    list.add(vals[0] + "|" + vals[1]);                   
                }
            }
            
            return list;
        }
    }

    /**
     * Get account list
     * @return
     */
    public List<String> getAccountList() {
        // Returns the raw id strings with no parsing or trimming; for an unset filter it returns
        // an empty list.
        List<String> list = new ArrayList<>();
        if (account.equals("all_seleceted")) {
            return list;
        } else {
            Collections.addAll(list, account.split(","));
            return list;
        }
    }
    
    /**
     * Get status list
     * @return
     */
    public List<String> getStatusList() {
        // Status, tag and merchant lists are built the same way: the stored text split on commas,
        // or an empty list when unset.
        List<String> list = new ArrayList<>();
        if (status.equals("all_seleceted")) {
            return list;
        } else {
            Collections.addAll(list, status.split(","));
            return list;
        }
    }
    
    /**
     * Get tag list
     * @return
     */
    public List<String> getTagList() {
        List<String> list = new ArrayList<>();
        if (tag.equals("all_seleceted")) {
            return list;
        } else {
            Collections.addAll(list, tag.split(","));
            return list;
        }
    }
    
    /**
     * Get type list
     * @return
     */
    public List<String> getTypeList() {
        // Each entry goes through ResourcesUtils.getStringId with the application context and then
        // ReceiptType.getReceiptTypeByIndex. An unresolved entry adds "" rather than being
        // dropped, so the list keeps one element per stored entry.
        List<String> list = new ArrayList<>();
        if (type.equals("all_seleceted")) {
            return list;
        } else {
            String[] values = type.split(",");
            for (String value : values) {
                ReceiptType receiptType = ReceiptType.getReceiptTypeByIndex(ResourcesUtils.getStringId(App.get(), value));
                list.add(receiptType == null ? "" : String.valueOf(receiptType.getType()));
            }
            
            
            return list;
        }
    }
    
    /**
     * Get merchant list
     * @return
     */
    public List<String> getMerchantList() {
        List<String> list = new ArrayList<>();
        if (merchant.equals("all_seleceted")) {
            return list;
        } else {
            Collections.addAll(list, merchant.split(","));
            return list;
        }
    }

    /**
     * Builds the label used by getFitlerName: names joined by "/", with "&" between category and
     * subcategory, so "3,5->2" gives "name3/name5&name2". An unset filter gives "" rather than the
     * sentinel.
     */
    public String getCategoryName() {
        if (category.equals("all_seleceted")) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();

            String[] values = category.split(",");
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                String[] vals = value.split("->");
                Category mCategory = RealmUtils.getCategoryById(Integer.parseInt(vals[0]));
                if (vals.length == 1) {

                    sb.append(mCategory.getName());

                } else {
                    SubCategory sub = mCategory.getSubCategory(Integer.parseInt(vals[1]));

                    sb.append(mCategory.getName()).append("&").append(sub.getName());
                }
                // The separator is added only between entries, so no trailing trim is needed,
                // unlike getCategoryString.
                if (i != values.length - 1) {
                    sb.append("/");
                }
            }

            return sb.toString();
        }
    }

    /**
     * Same "/"-joined pattern as getCategoryName, using account names looked up by integer id.
     */
    public String getAccountName() {
        if (account.equals("all_seleceted")) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();

            String[] values = account.split(",");
            for (int i = 0; i < values.length; i++) {
                String value = values[i];                
                sb.append(RealmUtils.getAccountById(Integer.parseInt(value)).getName());
                if (i != values.length - 1) {
                    sb.append("/");
                }
            }

            return sb.toString();
        }
    }

    /**
     * Replaces the commas with "/", e.g. "a,b" gives "a/b". String.split drops trailing empty
     * strings, so "a," gives "a". The status, merchant and tag name methods below follow the same
     * steps.
     */
    public String getTypeName() {
        if (type.equals("all_seleceted")) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();

            String[] values = type.split(",");
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                sb.append(value);
                if (i != values.length - 1) {
                    sb.append("/");
                }
            }

            return sb.toString();
        }
    }

    public String getStatusName() {
        if (status.equals("all_seleceted")) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();

            String[] values = status.split(",");
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                sb.append(value);
                if (i != values.length - 1) {
                    sb.append("/");
                }
            }

            return sb.toString();
        }
    }

    public String getMerchantName() {
        if (merchant.equals("all_seleceted")) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();

            String[] values = merchant.split(",");
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                sb.append(value);
                if (i != values.length - 1) {
                    sb.append("/");
                }
            }

            return sb.toString();
        }
    }

    public String getTagName() {
        if (tag.equals("all_seleceted")) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();

            String[] values = tag.split(",");
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                sb.append(value);
                if (i != values.length - 1) {
                    sb.append("/");
                }
            }

            return sb.toString();
        }
    }

    /**
     * Builds a multi-line label with one "Key={value}\n" line per active filter, in a fixed order.
     * Each line ends in a newline, and the result is empty when nothing is set. For example,
     * category "3" with bill "true" gives "Category={name3}\nBill={true}\n". Null fields are
     * skipped here, unlike in getText.
     */
    public String getFitlerName() {
        StringBuffer sb = new StringBuffer();
        
        if (category != null && !category.equals("all_seleceted")) {
            sb.append("Category={").append(getCategoryName()).append("}\n");
        }
        if (account != null && !account.equals("all_seleceted")) {
            sb.append("Account={").append(getAccountName()).append("}\n");
        }        
        if (type != null && !type.equals("all_seleceted")) {
            sb.append("Transaction Type={").append(getTypeName()).append("}\n");
        }       
        if (status != null && !status.equals("all_seleceted")) {
            sb.append("Status={").append(getStatusName()).append("}\n");
        }
        if (merchant != null && !merchant.equals("all_seleceted")) {
            sb.append("Merchant={").append(getMerchantName()).append("}\n");
        }
        if (tag != null && !tag.equals("all_seleceted")) {
            sb.append("Tag={").append(getTagName()).append("}\n");
        }
        
        // The flags use a case-sensitive match with "true", while getText uses equalsIgnoreCase.
        // So "TRUE" shows as "Bill" in getText but adds no line here, and "false" adds no line
        // here at all.
        if(bill != null && bill.equals("true")) {
            sb.append("Bill={true}\n");
        }
        if(split != null && split.equals("true")) {
            sb.append("Split={true}\n");
        }
        if(scanned != null && scanned.equals("true")) {
            sb.append("Scanned={true}\n");
        }
        if(withReturns != null && withReturns.equals("true")) {
            sb.append("WithReturns={true}\n");
        }
        if(business != null && business.equals("true")) {
            sb.append("Business={true}\n");
        }
        if(verified != null && verified.equals("true")) {
            sb.append("Verified={true}\n");
        }
        return sb.toString();
    }

    /**
     * clear the filter
     */
    public void reset() {
        // Restores every field to the sentinel, so afterwards getText and getFitlerName return ""
        // and each list method returns an empty list.
        category = "all_seleceted";

        account = "all_seleceted";

        type = "all_seleceted";

        status = "all_seleceted";

        merchant = "all_seleceted";

        tag = "all_seleceted";

        bill = "all_seleceted";

        split = "all_seleceted";

        scanned = "all_seleceted";

        withReturns = "all_seleceted";

        verified = "all_seleceted";
        
        business = "all_seleceted";
    }

}
