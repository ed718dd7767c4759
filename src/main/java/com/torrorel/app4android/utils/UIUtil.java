/*
 * Static helpers shared by the app's screens: random chart colors, fragment swaps, connectivity
 * and input checks, currency and dp formatting, receipt and attachment folder and file naming,
 * keyboard control, receipt deletion and a color picker dialog. Colors travel as "rgb(r,g,b)"
 * text, which getColor(int) and getRandomColorString build and getColorByRgb reads back.
 * getRandomColor and getRandomColorString share the lazily filled static colors list.
 * deleteReceipt asks for confirmation first, then deletes through RealmUtils and the receipt
 * itself, queues parent updates on SyncMachine and closes the calling receipt detail activity.
 * Sync progress is broadcast on the default EventBus.
 */
package com.torrorel.app4android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.ReceiptDetailEditActivity;
import com.torrorel.app4android.activities.ReceiptDetailViewActivity;
import com.torrorel.app4android.base.adapter.ColorAdapters;
import com.torrorel.app4android.events.SyncMachineProgressEvent;
import com.torrorel.app4android.interfaces.OnTaskDone;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.ReceiptDeleteType;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.torrorel.app4android.ui.boarding.FixedSpeedScroller;
import com.torrorel.app4android.ui.category.interfaces.ColorsInterface;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class UIUtil {

    /**
     * Picks a color from the shared colors pool, which is built on the first call from five
     * ColorTemplate palettes plus holo blue; MATERIAL_COLORS are not in this pool, though the
     * picker list from getColor() offers them.
     */
    public static int getRandomColor() {
        // Randomly select a fill color.
        if (colors == null) {
            colors = new ArrayList<Integer>();
            for (int c : ColorTemplate.VORDIPLOM_COLORS) {
                colors.add(c);
            }
            for (int c : ColorTemplate.JOYFUL_COLORS) {
                colors.add(c);
            }
            for (int c : ColorTemplate.COLORFUL_COLORS) {
                colors.add(c);
            }
            for (int c : ColorTemplate.LIBERTY_COLORS) {
                colors.add(c);
            }
            for (int c : ColorTemplate.PASTEL_COLORS) {
                colors.add(c);
            }
            colors.add(ColorTemplate.getHoloBlue());
        }

        // Math.random() is in [0,1), so the product floors to an index from 0 to size-1 and never
        // reaches size.
        int index = (int)(Math.random()*colors.size());
        return colors.get(index);
    }

    /**
     * Copies the palette into a list and picks one entry uniformly; the palette must hold at least
     * one color, since an empty one gives index 0 and get throws IndexOutOfBoundsException.
     */
    public static int getRandomColorFromPallete(int[] pallete) {
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c: pallete) {
            colors.add(c);
        }

        int index = (int)(Math.random()*colors.size());
        return colors.get(index);
    }

    /**
     * Uses the same pool and pick as getRandomColor but returns text: red 255, green 128, blue 0
     * becomes "rgb(255,128,0)", and alpha is dropped.
     */
    public static String getRandomColorString() {
        if (colors == null) {
            colors = new ArrayList<Integer>();
            for (int c : ColorTemplate.VORDIPLOM_COLORS) {
                colors.add(c);
            }
            for (int c : ColorTemplate.JOYFUL_COLORS) {
                colors.add(c);
            }
            for (int c : ColorTemplate.COLORFUL_COLORS) {
                colors.add(c);
            }
            for (int c : ColorTemplate.LIBERTY_COLORS) {
                colors.add(c);
            }
            for (int c : ColorTemplate.PASTEL_COLORS) {
                colors.add(c);
            }
            colors.add(ColorTemplate.getHoloBlue());
        }

        int index = (int)(Math.random()*colors.size());
        int color = colors.get(index);
        return new StringBuffer().append("rgb(") .append(Color.red(color)) .append(",") .append(Color.green(color)) .append(",") .append(Color.blue(color)).append(")").toString();
    }

    /**
     * Lazy pool for the two random pickers, null until the first of them runs; because it is
     * public, anything added to or removed from it changes what both return.
     */
    public static ArrayList<Integer> colors;

    /**
     * Replaces the container's content with no tag, via the four-argument overload.
     */
    public static void switchFragment(android.support.v4.app.FragmentManager fm, android.support.v4.app.Fragment f, int container) {
        UIUtil.switchFragment(fm, f, container, null);
    }

    public static void switchFragment(android.support.v4.app.FragmentManager fm, android.support.v4.app.Fragment f, int container, String tag) {
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(container, f, tag);
        // commitAllowingStateLoss lets the swap happen even after the activity has saved its
        // state, where commit would throw; the change may then be lost if that saved state is
        // restored.
        transaction.commitAllowingStateLoss();

    }

    public static boolean isOnline(Context context) {
        // A null context counts as offline rather than throwing.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; the network must also be
        // both available and connected to count.
        return (netInfo != null && netInfo.isAvailable() && netInfo.isConnected());
    }

    /**
     * Why escapeForDescription required, because of format the we use for communication,
     * In that format, we use ';' and '=' as delimiter
     * to prevent these string conflict with ';' and '=' using in description,
     * we need to put &equal; as replacement of '=' and &semicolon; as replacement of ';'
     *
     * @param isSQL when true, "true" and "false" are returned as "1" and "0"
     * @param description
     * @return the escaped string
     */
    public static String escapeForDescription(boolean isSQL, String description) {
        // description must be non-null; with isSQL, the exact strings "true" and "false" become
        // "1" and "0" and skip escaping, while any other text falls through to escaping.
        if (isSQL) {
            if (description.equals("true")) {
                return "1";
            } else if (description.equals("false")) {
                return "0";
            }
        }
        // replaceAll takes regexes, but ';' and '=' have no special meaning there, so each is
        // replaced literally: "a=b;c" becomes "a&equal;b&semicolon;c".
        return description.replaceAll(";", "&semicolon;").replaceAll("=", "&equal;");
    }

    public static String getUUID() {
        // Gives the 36-character hyphenated random UUID in upper case.
        return UUID.randomUUID().toString().toUpperCase();
    }

    // give input string is valid email word, return true or false
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    // give input string is valid phone number, return true or false
    public static boolean isValidPhoneNumber(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            // Allows an optional "+digits" prefix, an optional "(digits)" group, then a run that
            // starts and ends with a digit with digits, hyphens, spaces or dots between; the
            // length check counts separators too, so "555-123-4567" (12 chars) passes while
            // "555-1234" fails.
            return target.toString().matches("(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])") && target.length() >= 10;
        }
    }

    public static String bankRoundCurrency(double input) {
        // Returns MoneyUtil.parseToThousand's result unchanged; any rounding rules live there.
        return MoneyUtil.parseToThousand(input);
    }

    public static String formatCurrency(double price) {
        // Formats with the symbol and digits of the default locale's currency, since getLocale
        // returns Locale.getDefault().
        return NumberFormat.getCurrencyInstance(UIUtil.getLocale()).format(price);
    }

    public static String formatCurrency (double price, String currency) {
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(UIUtil.getLocale());
        // currency must be an ISO 4217 code known to Currency.getInstance, which throws
        // IllegalArgumentException otherwise; grouping and symbol placement still follow the
        // default locale.
        currencyFormat.setCurrency(Currency.getInstance(currency));
        return currencyFormat.format(price);
    }

    /**
     * The single place where both currency formatters take their locale.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static int getColorByRgb(String input) {

        // Reverses the text made by getColor(int): "rgb(12, 34, 56)" strips to "12, 34, 56",
        // splits on commas, trims each part and yields Color.rgb(12,34,56); fewer than three parts
        // or non-numeric parts throw.
        String originRGB = input.replace("rgb(", "").replace(")", "");
        String[] rgbArray = originRGB.split(",");
        return Color.rgb(Integer.parseInt(rgbArray[0].trim()), Integer.parseInt(rgbArray[1].trim()), Integer.parseInt(rgbArray[2].trim()));
    }

    public static String getReceiptFolderName(Date date) {
        String nameFormat = "yyyy.MM.";
        // Names take the form "yyyy.MM.receipts", the shape isReceiptFolder accepts; the formatter
        // is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat(nameFormat);
        return sdf.format(date) + "receipts";
    }

    public static String getAttachmentFolderName(Date date) {

        String nameFormat = "yyyy.MM.";
        SimpleDateFormat sdf = new SimpleDateFormat(nameFormat);
        // Same naming as getReceiptFolderName with the suffix "attachments", which
        // isAttachmentFolder matches.
        return sdf.format(date) + "attachments";
    }

    public static String getExportPdfName(DateRange daterange) {
        String from = daterange.getFromFormat("yyyy-MM-dd");
        String to = daterange.getToFormat("yyyy-MM-dd");
        // The pieces join with no separator before "by", so the result reads "PDFReportDateby
        // receipt_date " followed by the from and to dates as yyyy-MM-dd joined by "_".
        return new StringBuffer().append("PDFReportDate")
                .append("by")
                .append(" receipt_date ")
                .append(from)
                .append("_")
                .append(to).toString();

    }

    public static boolean isAttachmentFolder(String folderName) {
        // matches() requires the whole name to fit: exactly four digits, a dot, two digits, a dot
        // and "attachments", so extra text on either side fails.
        Pattern pattern = Pattern.compile("\\d\\d\\d\\d\\.\\d\\d\\.attachments");
        Matcher matcher = pattern.matcher(folderName);

        return matcher.matches();
    }

    public static boolean isReceiptFolder(String folderName) {
        // Whole-name match for the "yyyy.MM.receipts" form that getReceiptFolderName builds.
        Pattern pattern = Pattern.compile("\\d\\d\\d\\d\\.\\d\\d\\.receipts");
        Matcher matcher = pattern.matcher(folderName);

        return matcher.matches();
    }

    // dismiss the soft keyboard.
    public static void dismissSoftKeyboard(View view, Context context) {

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard for the window that view belongs to, so view needs a window token,
        // meaning it must be attached.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // show the soft keyboard.
    public static void showSoftKeyboard(View view, Context context) {

        // The keyboard is shown for a focused view, so focus is requested before the input method
        // manager is asked.
        view.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(view, 0);
    }

    public static int getColor(int colorId, Context context) {
        final int version = Build.VERSION.SDK_INT;
        // From API 23, ContextCompat resolves the color; older versions use the Resources call
        // that takes no theme.
        if (version >= 23) {
            return ContextCompat.getColor(context, colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales against 160 dpi: at densityDpi 480 the factor is 3, so 10 dp gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static boolean isValidText(String s) {
        // Null or "" is invalid; whitespace-only text counts as valid.
        return s != null && !s.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(CharSequence text) {
        // Null and zero length both count as empty, so isNotEmpty(null) is false.
        return text == null || text.length() == 0;
    }


    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * For the attachment name storage, we follow the rule of receipt_xx.jpg
     * the xx denote the serial number of attachments belongs to one single receipt.
     * Thus you can relate attachment to its related receipt with the prefix of receipt id.
     * So this method will return the receipt id from the attachment name.
     * @param attachmentName
     * @return
     */
    public static String getReceiptIdFromAttachmentName(String attachmentName){
        // Cuts at the last underscore, so ids that contain underscores survive: "ab_cd_3.jpg"
        // gives "ab_cd"; with no underscore, the string "error" comes back instead of an id.
        int index = attachmentName.lastIndexOf("_");

        if (index == -1) {
            return "error";
        } else {
            return attachmentName.substring(0, index);
        }

    }

    /**
     * For the attachment name storage, we follow the rule of receipt_xx.jpg
     * the xx denote the serial number of attachments belongs to one single receipt.
     * Thus you can relate attachment to its related receipt with the prefix of receipt id.
     * So this method will return the index of attachments belongs to it's receipt_id.
     * @param attachmentName
     * @return
     */
    public static int getIndexFromAttachmentName(String attachmentName){
        // Reads the number between the last "_" and the last ".": "ab_cd_3.jpg" gives 3.
        int firstIndex = attachmentName.lastIndexOf("_");
        int lastIndex = attachmentName.lastIndexOf(".");
        // A name that lacks either mark returns 1000.
        if (firstIndex == -1 || lastIndex == -1) {
            return 1000;
        } else {
            //"+1" for skip the "_" character
            try {
                // If the dot comes before the underscore, as in "a.b_c", substring(4, 1) throws
                // and is caught below just as a non-numeric part is.
                return Integer.parseInt(attachmentName.substring(firstIndex + 1, lastIndex));
            }
            catch (Exception ignore) {
                // Any exception, from parsing or from substring, returns 2000.
                return 2000;
            }
        }
    }

    public static void deleteReceipt (final Receipt receipt, final Context context, final OnTaskDone default_listener) {

        // The delete type is read once, before the dialog opens, so the action taken on confirm
        // follows the receipt's state at that moment.
        final ReceiptDeleteType deleteType = receipt.getDeleteType();

        // Nothing is deleted until the yes button is pressed; no only closes the dialog.
        DialogUtil.showTwoButtonDialog(context,
                "", receipt.getDeleteRestoreMsg(context),
                context.getString(R.string.key_yes), context.getString(R.string.key_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Delete types not listed here remove nothing, yet the code after the
                        // switch still closes the activity and calls the listener.
                        switch (deleteType) {

                            case DELETE_REGULAR_EXPENSE_RECEIPT:
                            case DELETE_REGULAR_INCOME_RECEIPT:
                            case DELETE_REGULAR_TRANSFER_RECEIPT:
                                receipt.removeLocal();
                                break;
                            case DELETE_REGULAR_REFUND_RECEIPT:
                                // Receipts that point at this one through getReceiptByRefId with
                                // the true flag are removed before the receipt itself.
                                List<Receipt> refundReceipts = RealmUtils.getReceiptByRefId(receipt.getId(), true);
                                for (Receipt r : refundReceipts) {
                                    r.removeLocal();
                                }
                                receipt.removeLocal();
                                break;
                            case DELETE_REGULAR_SPLIT_RECEIPT:
                                // A split receipt acts through its parent: each receipt returned
                                // for the parent id with the false flag is removed, and then the
                                // parent's status is recomputed.
                                Receipt parent_receipt = RealmUtils.getReceiptById(receipt.getRef_receipt_id());
                                List<Receipt> splitReceipts = RealmUtils.getReceiptByRefId(receipt.getRef_receipt_id(), false);
                                for (Receipt r : splitReceipts) {
                                    r.removeLocal();
                                }
                                List<Receipt> refundReceiptsRefToSplitReceipt = RealmUtils.getReceiptByRefId(receipt.getRef_receipt_id(), true);
                                if(parent_receipt != null) {
                                    // If no receipts remain for the parent under the true flag,
                                    // the status is Normal; if one or more remain, it is Refunded.
                                    parent_receipt.setStatus((refundReceiptsRefToSplitReceipt.size() == 0 ? Status.Normal : Status.Refunded).statusName);
                                    parent_receipt.setLast_modified_date(DateUtil.getCurrentUTCDate());

                                    // The parent is saved locally with its new status and time
                                    // first, then queued so SyncMachine sends it as a receipt
                                    // sync.
                                    RealmUtils.addOrUpdate(parent_receipt);

                                    SyncMachine.getInstance().add(new SyncItem(parent_receipt.getId(), SyncAction.RECEIPT_SYNC));
                                }
                                break;
                        }

                        // When called from either receipt detail screen, that screen reports
                        // ReponseOK to its caller and finishes.
                        if (context instanceof ReceiptDetailViewActivity) {
                            ((ReceiptDetailViewActivity) context).setResult(Extras.Code.ReponseOK);
                            ((ReceiptDetailViewActivity) context).finish();
                        }
                        if (context instanceof ReceiptDetailEditActivity) {
                            ((ReceiptDetailEditActivity) context).setResult(Extras.Code.ReponseOK);
                            ((ReceiptDetailEditActivity) context).finish();
                        }
                        if(default_listener != null) {
                            // The listener always receives 0, and it runs after the activity has
                            // been told to finish.
                            default_listener.OnDone(0);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing
                    }
                }, true);
    }

    /**
     * Shows a bottom sheet grid of every color from getColor(); tapping one passes its
     * "rgb(r,g,b)" text to listener.getColorCode and closes the sheet.
     */
    public static void setDialog(Activity activity, ColorsInterface listener) {

        View view = null;

        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.grid_view, null);
        final Dialog mBottomSheetDialog = new Dialog(activity,
                R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Full width, content height and gravity BOTTOM make the dialog sit along the bottom edge.
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        final ArrayList<String> colors = getColor();

        GridView gridView = view.findViewById(R.id.list);
        ColorAdapters adapter = new ColorAdapters(colors, activity);
        gridView.setAdapter(adapter);

        // Seven color cells per row.
        gridView.setNumColumns(7);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the same list the adapter was built from, so the tapped cell
                // and the reported code match.
                String colorCode = colors.get(position);
                listener.getColorCode(colorCode);
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Builds the picker list in palette order, including MATERIAL_COLORS, which the random pool
     * leaves out, and ends with holo blue.
     */
    public static ArrayList<String> getColor() {

        ArrayList<String> colors = new ArrayList<>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS) {
            colors.add(getColor(c));
        }
        for (int c : ColorTemplate.JOYFUL_COLORS) {
            colors.add(getColor(c));
        }
        for (int c : ColorTemplate.COLORFUL_COLORS) {
            colors.add(getColor(c));
        }
        for (int c : ColorTemplate.LIBERTY_COLORS) {
            colors.add(getColor(c));
        }
        for (int c : ColorTemplate.PASTEL_COLORS) {
            colors.add(getColor(c));
        }
        for (int c : ColorTemplate.MATERIAL_COLORS) {
            colors.add(getColor(c));
        }
        colors.add(getColor(ColorTemplate.getHoloBlue()));
        return colors;
    }

    private static String getColor(int color) {
        // Only the red, green and blue channels are written, with no spaces, so alpha is lost.
        return new StringBuffer().append("rgb(").append(Color.red(color)).append(",").append(Color.green(color)).append(",").append(Color.blue(color)).append(")").toString();
    }

    public static void sendSyncMachineProgress(String infoMessage) {
        // Without counts, the event carries current 0 and total 1.
        EventBus.getDefault().post(new SyncMachineProgressEvent(infoMessage,0,1));
    }

    public static void sendSyncMachineProgress(String infoMessage, int current, int total) {
        EventBus.getDefault().post(new SyncMachineProgressEvent(infoMessage,current,total));
    }

    public static void setViewPageScrollTime(Context mContext, int duration, ViewPager mViewPager) {
        try {
            // Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller, so page
            // changes take the given duration; the field name must match the one in the support
            // library's ViewPager.
            Field mField = Class.forName("android.support.v4.view.ViewPager").getDeclaredField("mScroller");
            FixedSpeedScroller mScroller = new FixedSpeedScroller(mContext, new LinearOutSlowInInterpolator());
            mScroller.setmDuration(duration);
            mField.setAccessible(true);
            mField.set(mViewPager, mScroller);
        } catch (Exception e) {
            // Any failure, such as a missing field, is printed, and the pager keeps its own
            // scroller.
            e.printStackTrace();
        }
    }

}
