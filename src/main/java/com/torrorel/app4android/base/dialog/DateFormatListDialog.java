package com.torrorel.app4android.base.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick the date format dates are shown in. Each row shows the pattern in capitals,
 * as the settings list shows it, with today's date in that pattern; the stored format is checked.
 * A tap reports the SimpleDateFormat pattern and closes the dialog; saving it is left to the
 * callback.
 */
public class DateFormatListDialog extends DialogFragment {
    private static final List<String> FORMATS = Arrays.asList(
            "MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd",
            "MM-dd-yyyy", "dd-MM-yyyy", "yyyy-MM-dd");

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lst_content)
    ListView lstContent;

    private DateFormatDialogCallback callback;
    private Unbinder unbinder;

    public static DateFormatListDialog getInstance(DateFormatDialogCallback callback) {
        DateFormatListDialog dialog = new DateFormatListDialog();
        dialog.callback = callback;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_string_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && callback == null) {
            // Recreated with no one to report a choice to.
            dismiss();
            return;
        }
        tvTitle.setText(R.string.dialog_title_date_format);

        // The default format is always offered, first when it is not one of the usual ones.
        final List<String> formats = new ArrayList<>(FORMATS);
        if (!formats.contains(DateUtil.MM_dd_yyyy))
            formats.add(0, DateUtil.MM_dd_yyyy);
        Date today = new Date();
        List<String> rows = new ArrayList<>();
        for (String format : formats) {
            rows.add(format.toUpperCase(Locale.US) + "  (" + new SimpleDateFormat(format, Locale.getDefault()).format(today) + ")");
        }
        lstContent.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_single_choice, rows));
        lstContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int current = formats.indexOf(AccountSetting.getDateFormat());
        if (current >= 0)
            lstContent.setItemChecked(current, true);
        lstContent.setOnItemClickListener((parent, itemView, position, id) -> {
            if (callback != null)
                callback.onSelected(formats.get(position));
            dismiss();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public interface DateFormatDialogCallback {
        void onSelected(String format);
    }
}
