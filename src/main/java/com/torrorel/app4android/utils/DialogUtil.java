/*
 * Builds and shows AlertDialogs for the app's screens: plain prompts, a single-choice list, a text
 * editor, a bill editor, a tax editor and a month/year picker. Every method is static, creates its
 * dialog from a fresh AlertDialog.Builder and shows it at once. Results come back only through
 * what the caller passes in: OnDialogInfoReturn, the fragment's setBill, the activity's updateTax
 * or OnMonthPickerDialogReturn. No state is shared between calls; each dialog keeps its own views
 * and Calendar inside its listeners.
 */
package com.torrorel.app4android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.TotalActivity;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.fragments.ReceiptDetailEditModeFragment;
import com.torrorel.app4android.interfaces.OnDialogInfoReturn;
import com.torrorel.app4android.interfaces.OnMonthPickerDialogReturn;
import com.torrorel.app4android.pojos.realm.Bill;
import com.torrorel.app4android.pojos.realm.Tax;
import com.torrorel.app4android.widgets.ReceiptDetailItem;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DialogUtil {
    /**
     * Shorthand for the full overload with cancelable true, so back or an outside tap closes the
     * dialog without calling either listener.
     */
    public static void showTwoButtonDialog(Context mContext, String title, String message, String btn1, String btn2,
                                           DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        showTwoButtonDialog(mContext, title, message, btn1, btn2, listener1, listener2, true);

    }

    /**
     * btn1 and listener1 become the positive button, and btn2 and listener2 the negative one. A
     * null listener still lets its button close the dialog. With cancelable false, only a button
     * closes it.
     */
    public static void showTwoButtonDialog(Context mContext, String title, String message, String btn1, String btn2,
                                           DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message).setCancelable(cancelable).setTitle(title)
                .setPositiveButton(btn1, listener1)
                .setNegativeButton(btn2, listener2);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same as the two-button form but with one positive button; there is no overload with a
     * default, so the caller always picks cancelable.
     */
    public static void showOneButtonDialog(Context mContext, String title, String message, String btn1,
                                           DialogInterface.OnClickListener listener1, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message).setCancelable(cancelable).setTitle(title)
                .setPositiveButton(btn1, listener1);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows contents as a radio list with currentIndex pre-checked (-1 checks none). Each tap
     * calls listener1 with the tapped index as which. The list has no buttons and is always
     * cancelable, so back or an outside tap closes it with no callback.
     */
    public static void showSingleSelectionDialog(Context mContext, String title, String contents[], int currentIndex,
                                           DialogInterface.OnClickListener listener1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setSingleChoiceItems(contents, currentIndex, listener1).setCancelable(true).setTitle(title);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens a one-field editor titled with the enum constant's name and prefilled with origin. OK
     * hands the current text to listener1.OnData; Cancel only closes.
     */
    public static void showTwoButtonDialogEdit(Context mContext, ReceiptDetailItem.SingleItemType type, String origin, final OnDialogInfoReturn listener1, boolean cancelable) {
        String message = origin;
        // A null origin is shown as empty text, so message.length() below has a value and the
        // cursor sits at 0.
        if (message == null) {
            message = "";
        }
        String title = type.name();

        final EditText editText = new EditText(mContext);
        editText.setText(message);
        // Puts the cursor after the last character so typing appends; for example, origin "12.5"
        // gives index 4.
        editText.setSelection(message.length());

        // Only Total changes the input type; every other type keeps the EditText's default text
        // input.
        switch (type){
            case Total:
                editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                break;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The empty message leaves the body to the EditText set as the view. The Cancel listener
        // is null, so Cancel only closes the dialog and listener1 is not called.
        builder.setMessage("").setCancelable(cancelable).setTitle(title).setView(editText)
                .setPositiveButton(mContext.getString(R.string.key_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the text when OK is clicked, so whatever is typed, including an
                        // empty string, is passed on as is.
                        listener1.OnData(editText.getText().toString());
                    }
                })
                .setNegativeButton(mContext.getString(R.string.key_cancel), null);

        builder.create().show();
    }

    /**
     * Edits the fragment's bill. The first switch decides whether a bill exists, and the paid
     * switch, due-date label and bill number are visible only while it is on. OK writes a new Bill
     * built from the fields, or null when the switch is off, through fragment.setBill. Cancel
     * leaves the fragment untouched.
     */
    public static void showBillDialog(final Context mContext,
                                      final ReceiptDetailEditModeFragment fragment){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.bill_dialog, null);
        final Switch is_bill = dialogView.findViewById(R.id.bill_dialog_is_bill);
        final Switch paid = dialogView.findViewById(R.id.bill_dialog_paid);
        final TextView due_date = dialogView.findViewById(R.id.bill_dialog_due_date);
        final EditText bill_num = dialogView.findViewById(R.id.bill_dialog_bill_num);

        // Registered before the first setChecked, so restoring has_bill as true also runs this
        // listener.
        is_bill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                paid.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                due_date.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                bill_num.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Seeds the date picker and supplies the saved due date; it starts at now, or at the
        // bill's stored due date when there is a bill.
        final Calendar calendar = Calendar.getInstance();
        Bill bill = fragment.getBillData();
        boolean has_bill = bill != null;
        is_bill.setChecked(has_bill);
        // setChecked calls the listener only when the checked state changes, so these calls set
        // visibility even when the switch keeps its inflated state.
        paid.setVisibility(has_bill? View.VISIBLE : View.GONE);
        due_date.setVisibility(has_bill? View.VISIBLE : View.GONE);
        bill_num.setVisibility(has_bill? View.VISIBLE : View.GONE);
        if (has_bill){
            paid.setChecked(bill.isPaid());
            // calendar takes the stored due date too, so OK without picking a date keeps it.
            calendar.setTime(DateUtil.getDatefromString(bill.getDue_date()));
            due_date.setText(bill.getDue_date());
            bill_num.setText(bill.getBill_number());
        }

        // Tapping the label opens a DatePickerDialog seeded from calendar. Its month is zero-based
        // like Calendar.MONTH, so the values pass through unchanged.
        due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Storing the pick in calendar makes the next open start from it and gives
                        // OK the chosen date; the label only displays it.
                        calendar.set(year, month, dayOfMonth);
                        due_date.setText(DateUtil.formatDate(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        builder.setView(dialogView)
                .setPositiveButton(mContext.getString(R.string.key_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The switch state at click time decides the result. Turning it
                                // off and pressing OK clears the bill, and an empty bill number is
                                // stored as an empty string.
                                if (is_bill.isChecked()){
                                    // The due date comes from calendar, not from the label text.
                                    Bill bill = new Bill(bill_num.getText().toString(), DateUtil.getStringFromDate(calendar.getTime()), paid.isChecked());
                                    fragment.setBill(bill);
                                }else{
                                    fragment.setBill(null);
                                }
                            }
                        }
                ).setNegativeButton(mContext.getString(R.string.key_cancel), null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Edits one tax row of TotalActivity. The fields start from tax's name and rate, and on OK the
     * activity's updateTax gets position plus the new values. The tax object itself is only read
     * here.
     */
    public static void showTaxEditDialog(final TotalActivity mContext,
                                         final int position, final Tax tax) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.tax_dialog, null);
        final TextInputEditText tax_name = dialogView.findViewById(R.id.tax_dialog_name);
        final TextInputEditText tax_rate = dialogView.findViewById(R.id.tax_dialog_rate);
        tax_name.setText(tax.getName());
        // String.valueOf on the double, so a rate of 5 shows as "5.0".
        tax_rate.setText(String.valueOf(tax.getRate()));
        builder.setView(dialogView)
                .setPositiveButton(mContext.getString(R.string.key_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty name shows an error IntroductionDialog instead of
                                // saving. The edit dialog still closes, as it does for any
                                // AlertDialog button. A name made only of spaces counts as
                                // non-empty.
                                if (TextUtils.isEmpty(tax_name.getText().toString())) {
                                    IntroductionDialog.getInstance(mContext, mContext.getResources().getString(R.string.torrorel),
                                            mContext.getResources().getString(R.string.total_content_error_tax_rate_name_empty),
                                            new IntroductionDialog.ComfirmDialogCallback() {
                                                @Override
                                                public void onOk() {
                                                }
                                            }).show(mContext.getSupportFragmentManager(), "IntroductionDialog");
                                } else {

                                // An empty or non-numeric rate closes the dialog and leaves the
                                // tax unchanged.
                                double rate;
                                try {
                                    // Double.valueOf ignores surrounding whitespace and accepts
                                    // "8" as 8.0.
                                    rate = Double.valueOf(tax_rate.getText().toString());
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                mContext.updateTax(position, tax_name.getText().toString(), rate);
                                }
                            }
                        }
                ).setNegativeButton(mContext.getString(R.string.key_cancel), null);
        final AlertDialog alert = builder.create();
        // Set on the window before show so the soft keyboard opens together with the dialog.
        alert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
        alert.show();
    }

    /**
     * Lets the user pick a month and year, starting at the given year and zero-based month (0 is
     * the first month, as in Calendar.MONTH). Done reports both through listener.OnData as (year,
     * month).
     */
    public static void showMonthPickerDialog(Activity mContext, final OnMonthPickerDialogReturn listener, int year, int month){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.month_picker_dialog, null);

        final NumberPicker mouthPicker = dialogView.findViewById(R.id.month_picker_dialog_month);
        final NumberPicker yearPicker = dialogView.findViewById(R.id.month_picker_dialog_year);

        // The year wheel runs from ten years back to one year ahead. With current year Y, the
        // range is Y-10 to Y+1, which is twelve values.
        int current_year = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMaxValue(current_year + 1);
        yearPicker.setMinValue(current_year - 10);
        yearPicker.setValue(year);
        // Month values run from 0 to 11 and show the locale's short month names, so value 0 shows
        // the first name.
        mouthPicker.setMaxValue(11);
        mouthPicker.setMinValue(0);
        mouthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        mouthPicker.setValue(month);

        builder.setView(dialogView)
                .setPositiveButton(mContext.getString(R.string.key_done),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads both wheels at click time. Cancel's empty listener only
                                // closes the dialog and calls nothing.
                                listener.OnData(yearPicker.getValue(), mouthPicker.getValue());
                            }
                        }
                ).setNegativeButton(mContext.getString(R.string.key_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
