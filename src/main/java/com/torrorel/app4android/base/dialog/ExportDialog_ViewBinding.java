/*
 * Links an ExportDialog to its inflated layout. The constructor finds each required view by id,
 * stores it on the dialog's fields and gives the three clickable views debounced listeners that
 * call onViewClicked. The clickable views are also kept in fields of this class. That lets unbind
 * remove their listeners after it has already cleared the dialog's fields. This is the Unbinder
 * that ExportDialog keeps from ButterKnife.bind and releases in onDestroyView.
 */
package com.torrorel.app4android.base.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class ExportDialog_ViewBinding implements Unbinder {
  private ExportDialog target;

  private View viewTvExportExcel;

  private View viewTvExportPdf;

  private View viewTvCancel;

  @UiThread
  public ExportDialog_ViewBinding(ExportDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the quoted description names the
    // field in the error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_export_excel, "field 'tvExportExcel' and method 'onViewClicked'");
    target.tvExportExcel = Utils.castView(view, R.id.tv_export_excel, "field 'tvExportExcel'", TextView.class);
    viewTvExportExcel = view;
    // The debouncing listener drops a click that arrives before the previous click's reset has
    // run, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_export_pdf, "field 'tvExportPdf' and method 'onViewClicked'");
    target.tvExportPdf = Utils.castView(view, R.id.tv_export_pdf, "field 'tvExportPdf'", TextView.class);
    viewTvExportPdf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ExportDialog target = this.target;
    // Clearing target makes unbind one-shot: a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvExportExcel = null;
    target.tvExportPdf = null;
    target.tvCancel = null;

    // The listeners are removed through the views saved at bind time, because the dialog's own
    // fields were nulled just above.
    viewTvExportExcel.setOnClickListener(null);
    viewTvExportExcel = null;
    viewTvExportPdf.setOnClickListener(null);
    viewTvExportPdf = null;
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
  }
}
