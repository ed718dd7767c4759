/*
 * Shows the tags stored through RealmUtils as a multi-select list, with the selection kept as tag
 * names in tagLst and a "none" row that clears it. The title picks the mode. In settings mode the
 * edit button is shown and back saves the joined selection as the default tag name. In choose mode
 * back hands the joined string to the callback. In edit mode a tap opens EnterStringDialog to
 * rename a tag, and add creates one and uploads at once. Done prunes the selection, uploads the
 * whole list to Google Drive as tags.json, and only after that succeeds writes it to Realm. Title,
 * callback and first selection exist only in fields set by getInstance.
 */
package com.torrorel.app4android.ui.tag;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.base.dialog.EnterStringDialog;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Tag;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.tag.adapter.TagSelectionAdapter;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.NetworkUtils;
import com.torrorel.app4android.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class TagSelectionFragment extends BaseFragment
{

    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.content_recycle_view) RecyclerView contentRecycleView;
    @BindView(R.id.nav_img_edit) ImageView navImgEdit;
    @BindView(R.id.nav_img_add) ImageView navImgAdd;
    @BindView(R.id.nav_img_cancel) ImageView navImgCancel;
    @BindView(R.id.nav_img_done) ImageView navImgDone;
    @BindView(R.id.lout_none) RelativeLayout loutNone;
    @BindView(R.id.img_none_tick) ImageView imgNoneTick;

    private TagSelectionAdapter tagSelectionAdapter;
    private String title;
    /**
     * True from the edit tap until cancel or a successful upload. While true, item taps open the
     * rename dialog instead of toggling selection, and taps on the none row are ignored.
     */
    private boolean isEditing;
    /**
     * Starts true and is cleared in initView only when the title equals the choose-tag string.
     */
    private boolean isSetting = true;
    private Callback callback;
    private ProgressDialog progressDialog;
    /**
     * Selected tag names in the order they were picked. Back joins them with commas.
     */
    private List<String> tagLst = new ArrayList<>();

    /**
     * Splits the comma-separated names into a LinkedList so entries can later be added and
     * removed, e.g. "work,home" gives [work, home]. A null or empty string leaves the list empty.
     */
    public static TagSelectionFragment getInstance(String title, String folderNames, Callback callback)
    {
        TagSelectionFragment fragment = new TagSelectionFragment();

        fragment.title = title;
        fragment.callback = callback;

        if (!TextUtils.isEmpty(folderNames))
        {
            fragment.tagLst = new LinkedList<>(Arrays.asList(folderNames.split(",")));
        }

        return fragment;
    }

    @Override public void injectDependence()
    {
        component.inject(this);
    }

    @Override public int getLayoutRes()
    {
        return R.layout.ui_setting_selection_fragment;
    }

    @Override public void initView()
    {
        if (title == null)
        {
            // Recreated by the system: the title, tags and callback came only from getInstance.
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        tvTitle.setText(title);

        // The mode comes from the title text alone, so a caller that passes another title gets
        // settings mode.
        if (title.equals(getString(R.string.title_setting_choose_tag)))
        {
            isSetting = false;
        }

        // Drops preselected names that are no longer stored, e.g. selection [work, old] against
        // stored tags [work, home] leaves [work].
        checkTagValid(RealmUtils.getTagList());

        // The none tick shows only when no preselected name survived the check above.
        if (tagLst.isEmpty())
        {
            imgNoneTick.setVisibility(View.VISIBLE);
        }

        if (isSetting)
        {
            navImgEdit.setVisibility(View.VISIBLE);
        } else
        {
            navImgEdit.setVisibility(View.GONE);
        }
    }

    @Override public void initData()
    {
        // Outside edit mode a tap toggles the tapped name in tagLst. In edit mode it opens the
        // rename dialog for that row.
        tagSelectionAdapter = new TagSelectionAdapter(tagLst, new TagSelectionAdapter.onCallBack()
        {
            @Override public void onClickItem(int position)
            {
                if (isEditing)
                {
                    addEditTag(position);
                } else
                {
                    imgNoneTick.setVisibility(View.GONE);
                    // The name is read from the adapter's row at the tapped position, and its
                    // presence in tagLst decides add or remove.
                    String folderNameSelected = tagSelectionAdapter.getData().get(position).getShowText();
                    if (tagLst.contains(folderNameSelected))
                    {
                        tagLst.remove(folderNameSelected);
                    } else
                    {
                        tagLst.add(folderNameSelected.toString());
                    }


                    tagSelectionAdapter.updateSelectedLst(tagLst, position);
                }
            }

            @Override public void onDeleteItem(Integer position)
            {
                // The deleted tag's name is taken out of the selection before its row is removed,
                // while the position still points at it.
                if (tagLst.contains(tagSelectionAdapter.getData().get(position).getShowText()))
                {
                    tagLst.remove(tagSelectionAdapter.getData().get(position).getShowText());
                }
                tagSelectionAdapter.removeItem(position);
            }
        });
        contentRecycleView.setAdapter(tagSelectionAdapter);
        contentRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @OnClick(R.id.nav_img_edit) public void onEditClicked()
    {
        setEditing(true);
    }

    @OnClick(R.id.nav_img_add) public void onAddClicked()
    {
        addEditTag(-1);
    }

    @OnClick(R.id.nav_img_cancel) public void onCancelClicked()
    {
        setEditing(false);
        // Cancel discards unsaved renames and deletions by reloading the stored list from Realm
        // into the adapter.
        tagSelectionAdapter.updateTagList(RealmUtils.getTagList());
    }

    @OnClick(R.id.nav_img_done) public void onDoneClicked()
    {
        // The selection is pruned against the edited list first, so old names of renamed or
        // deleted tags drop out. Then the upload starts. Edit mode is switched off without waiting
        // for the upload to finish.
        checkTagValid(tagSelectionAdapter.getData());
        updateDataToCloud();
        setEditing(false);
    }

    /** Keeps only the selected tag names that still exist in the given tag list. */
    private void checkTagValid(List<Tag> tags)
    {
        List<String> validTags = new ArrayList<>();
        for (int i = 0; i < tagLst.size(); i++)
        {
            for (Tag tag : tags)
            {
                if (tag.getShowText().equals(tagLst.get(i)))
                {
                    validTags.add(tagLst.get(i));
                }
            }
        }
        tagLst.clear();
        tagLst = validTags;

    }

    /**
     * Clears the selection and hands position -1 to the adapter, since no list row was tapped.
     */
    @OnClick(R.id.lout_none) public void onNoneClicked()
    {
        if (!isEditing)
        {
            imgNoneTick.setVisibility(View.VISIBLE);
            tagLst.clear();
            tagSelectionAdapter.updateSelectedLst(tagLst, -1);
        }
    }

    /**
     * Joins the selection, e.g. [work, home] becomes "work,home", and an empty selection becomes
     * "". Settings mode saves this as the default tag name and goes back. Choose mode passes it to
     * the callback as type 0.
     */
    @OnClick({ R.id.tv_back, R.id.img_back })
    public void onBackPressed()
    {
        String tags = "";
        if (!tagLst.isEmpty())
        {
            tags = TextUtils.join(",", tagLst);
        }
        if (isSetting)
        {
            AccountSetting.setDefaultTagName(tags);
            AppUtil.initBack(getActivity());
        } else
        {
            callback.onHandlerCallBack(0, new String[]{ tags });
        }
    }

    /**
     * Does nothing but show a toast when offline. The getRootId result only starts the chain; the
     * upload itself targets the folder id RealmUtils gives for "GlobalData+". Work runs on the io
     * scheduler and the callbacks run on the main thread.
     */
    private void updateDataToCloud()
    {
        if (NetworkUtils.isNetworkConnected(getContext()))
        {
            if (tagSelectionAdapter.getData() != null)
            {
                showProgressDialog();
                GoogleDriveUtils.getRootId().flatMap(rootId -> GoogleDriveUtils
                        .uploadConfig("tags.json", RealmUtils.getFolderIdFromFileName("GlobalData+"),
                                GsonFactory.gson.toJson(new ArrayList<>(tagSelectionAdapter.getData()))))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>()
                {
                    @Override public void onSubscribe(Disposable d)
                    {
                    }

                    @Override public void onNext(Object object)
                    {

                    }

                    @Override public void onError(Throwable e)
                    {
                        // A failed upload leaves Realm untouched and only reports the error.
                        hideProgressDialog();
                        Timber.e(e);
                        ToastUtils.showError(e);
                    }

                    @Override public void onComplete()
                    {
                        // Runs only after a successful upload: it clears the default tag name,
                        // saves the list to Realm, resets the adapter's edit state and then
                        // updates the GlobalData description. The progress dialog stays open until
                        // that second call ends, whether it succeeds or fails.
                        AccountSetting.setDefaultTagName("");
                        RealmUtils.updateTag(tagSelectionAdapter.getData());
                        tagSelectionAdapter.setEditing(false, tagLst);
                        GoogleDriveUtils.updateGlobalDataDescription().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>()
                        {
                            @Override public void onSubscribe(Disposable d)
                            {
                                Timber.d("onSubscribe");
                            }

                            @Override public void onNext(Object object)
                            {
                                Timber.d("onNext");
                            }

                            @Override public void onError(Throwable e)
                            {
                                Timber.d("onError");
                                hideProgressDialog();
                            }

                            @Override public void onComplete()
                            {
                                hideProgressDialog();
                            }
                        });
                    }
                });
            }
        } else
        {
            ToastUtils.show(getString(R.string.error_content_no_internet_connection));
        }
    }

    /**
     * Edit and add are hidden while editing, and cancel and done are shown. Choose mode keeps the
     * edit button hidden whatever the state.
     */
    private void setEditing(boolean edit)
    {
        navImgEdit.setVisibility(edit ? View.GONE : View.VISIBLE);
        navImgAdd.setVisibility(edit ? View.GONE : View.VISIBLE);
        navImgCancel.setVisibility(edit ? View.VISIBLE : View.GONE);
        navImgDone.setVisibility(edit ? View.VISIBLE : View.GONE);
        tagSelectionAdapter.setEditing(edit, tagLst);
        isEditing = edit;

        if (!isSetting)
        {
            navImgEdit.setVisibility(View.GONE);
        }
    }

    /**
     * An index of -1 means add a new tag with no prefilled text. Any other index renames that row
     * and prefills its current name.
     */
    private void addEditTag(final int tagIndex)
    {
        String showText = tagIndex < 0 ? null : tagSelectionAdapter.getData().get(tagIndex).getShowText();
        EnterStringDialog.getInstance(getString(R.string.torrorel), getString(R.string.dialog_content_add_tag), showText,
                new EnterStringDialog.DialogCallback()
                {
                    @Override public void onOk(String content)
                    {
                        if (!TextUtils.isEmpty(content))
                        {
                            // Names must be unique by exact match, so renaming a tag to its
                            // current name also matches itself and is rejected.
                            Tag foundTag = findExistingTag(content);
                            if (foundTag != null)
                            {
                                ToastUtils.show(getString(R.string.new_tag_exists, content));
                            } else
                            {
                                // A new tag is uploaded at once. A rename only reaches the cloud
                                // when done is pressed.
                                if (tagIndex < 0)
                                {
                                    tagSelectionAdapter.addItem(content);
                                    updateDataToCloud();
                                } else
                                {
                                    tagSelectionAdapter.editItem(tagIndex, content);
                                }
                            }
                        } else
                        {
                            ToastUtils.show(getString(R.string.new_tag_empty));
                        }
                    }

                    @Override public void onCancel()
                    {

                    }
                }).show(getFragmentManager(), "EnterStringDialog");
    }

    /**
     * Compares names case-sensitively with TextUtils.equals. It returns the last match, or null
     * when there is none.
     */
    private Tag findExistingTag(String content)
    {
        Tag foundTag = null;
        for (Tag f : tagSelectionAdapter.getData())
        {
            if (TextUtils.equals(f.getShowText(), content))
            {
                foundTag = f;
            }
        }

        return foundTag;
    }

}
