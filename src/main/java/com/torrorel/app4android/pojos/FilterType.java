package com.torrorel.app4android.pojos;

/**
 * The numeric values are not in declaration order: Expense is 1 and Income is 2.
 */
public enum FilterType {
    /**
     * income type;
     */
    Income(2),
    /**
     * expense type;
     */
    Expense(1),
    /**
     * transfer type;
     */
    Transfer(3),
    /**
     * refund type;
     */
    Refund(4);


    private final Object value;

    /**
     * default constructor
     *
     * @param value
     */
    FilterType(Object value) {
        this.value = value;
    }

    /**
     * get the value of this type.
     *
     * @return the value.
     */
    public Object getValue() {
        return value;
    }

    /**
     * get current filter
     *
     * @return the FilterInfo corresponding this type
     */
    public FilterInfo getFilterInfo() {
        FilterInfo info = new FilterInfo();
        info.setType(name());
        return info;
    }
}
