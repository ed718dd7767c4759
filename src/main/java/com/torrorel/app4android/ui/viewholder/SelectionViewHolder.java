/*
 * Binds one row of a selection list: an optional icon and color swatch, the text with a
 * "(Disabled)" suffix, a check mark, and dividers. Filtering works by height, not by removing
 * items. A row that does not match the filter gets zero height, so it stays in the adapter but
 * takes no space. The check mark's visibility doubles as the row's checked state, which
 * toggleChecked flips and returns. getValueText reads the item stored by the last setData call, so
 * setData must run first.
 */
package com.torrorel.app4android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.UIUtil;

public class SelectionViewHolder extends RecyclerView.ViewHolder {
    private ImageView logo, check;
    private View color;
    private TextView text;
    private SelectionActivityItem selectionActivityItem;
    private ImageView lineDivider;
    private ImageView lineDivider2;

    public SelectionViewHolder(View itemView) {
        super(itemView);
        logo = itemView.findViewById(R.id.selection_item_viewholder_logo);
        check = itemView.findViewById(R.id.selection_item_viewholder_check);
        color = itemView.findViewById(R.id.selection_item_viewholder_color);
        text = itemView.findViewById(R.id.selection_item_viewholder_text);
        lineDivider = itemView.findViewById(R.id.divider_line);
        lineDivider2 = itemView.findViewById(R.id.divider_line2);
    }

    public void setData(SelectionActivityItem selectionActivityItem, boolean isChecked, String filterText, boolean isLastitem) {
        this.selectionActivityItem = selectionActivityItem;
        if (selectionActivityItem.hasIcon()) {
            logo.setImageResource(selectionActivityItem.getShowIcon());
            logo.setVisibility(View.VISIBLE);
        } else
            logo.setVisibility(View.GONE);
        if (selectionActivityItem.hasColor()) {
            color.setBackgroundColor(selectionActivityItem.getShowColor());
            color.setVisibility(View.VISIBLE);
            lineDivider.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the swatch's space, so text stays aligned in rows
            // with and without a color.
            color.setVisibility(View.INVISIBLE);
            lineDivider.setVisibility(View.INVISIBLE);
        }
        text.setText(selectionActivityItem.getShowText());
        if (selectionActivityItem.isDisable())
            text.setText(selectionActivityItem.getShowText() + "(Disabled)");

        check.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

        // items not matching the filter are collapsed to zero height
        LinearLayout.LayoutParams layoutParams;
        // When UIUtil.isValidText rejects the filter text, such as an empty filter, every row is
        // shown at full height.
        if (!UIUtil.isValidText(filterText))
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        else if (selectionActivityItem.getShowText().toLowerCase().contains(filterText.toLowerCase()))
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        else {
            // For values containing "->", a row also matches when the category whose id is the
            // number before "->" matches. For example, value "12->34" with filter "food" shows the
            // row if category 12's name contains "food", ignoring case. A value without "->" is
            // hidden.
            String value = selectionActivityItem.getValueText();
            if (value.contains("->")){
                Category category = RealmUtils.getCategoryById(Integer.parseInt(value.split("->")[0]));
                if (category.getName().toLowerCase().contains(filterText.toLowerCase()))
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                else layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            } else layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        }
        // LayoutParams margins are in pixels, so the last row gets 100 pixels of extra space below
        // it.
        layoutParams.bottomMargin = isLastitem ? 100 : 0;

        // Dividers are hidden for the last row; the second divider is shown again for other rows
        // when a holder is reused.
        if (isLastitem) {
            lineDivider.setVisibility(View.GONE);
            lineDivider2.setVisibility(View.GONE);
        } else
            lineDivider2.setVisibility(View.VISIBLE);

        itemView.setLayoutParams(layoutParams);
    }

    public boolean toggleChecked() {
        // The check icon's visibility is the only record of the checked state. This method flips
        // it and returns the new state: a visible check becomes invisible and false is returned.
        boolean isChecked = check.getVisibility() == View.VISIBLE;
        check.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
        return !isChecked;
    }

    public String getValueText() {
        return selectionActivityItem.getValueText();
    }
}
