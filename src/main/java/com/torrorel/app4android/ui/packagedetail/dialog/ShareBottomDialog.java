/*
 * Shows a bottom sheet of share targets and, depending on the row tapped, shares a fixed link or
 * text through the Facebook share dialog, a Twitter status update, a plain-text send intent aimed
 * at Google Plus, or a LinkedIn API post. The Facebook, Twitter and LinkedIn paths are
 * asynchronous, and each registers a callback whose success goes through onShareCompleted.
 * onShareCompleted reports the network's display name to the ShareListener and dismisses the
 * sheet. Results of activities started here return through onActivityResult, which forwards them
 * to the Facebook CallbackManager when one exists and then dismisses. ButterKnife binds the click
 * handlers in onCreateView, and they are unbound in onDestroyView.
 */
package com.torrorel.app4android.ui.packagedetail.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.torrorel.android.R;
import com.torrorel.app4android.common.Constants;
import com.torrorel.app4android.utils.ToastUtils;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import timber.log.Timber;

public class ShareBottomDialog extends BottomSheetDialogFragment {
    /**
     * Created anew on each Facebook tap and read by onActivityResult; it stays null until the
     * Facebook row is tapped, so the forward there is skipped for other networks.
     */
    private CallbackManager callbackManager;
    /**
     * Set only after Twitter authorization succeeds; postToTwitter dereferences it, so it must run
     * only after that point.
     */
    private TwitterApiClient twitterApiClient;

    private Unbinder unbinder;
    /**
     * Used as the Facebook content URL, as the tweet text and as the target URL of the LinkedIn
     * post request.
     */
    private String linkShare = "https://itunes.apple.com/app/idYOUR_APP_ID";

    /**
     * Used as the Facebook title and description and as the body text of the Google Plus send
     * intent.
     */
    private String contentShare = "Slipbox is the easiest way to manage receipts on Google Drive directly from your mobile.";
    private ShareListener shareListener;

    /**
     * Attaches the listener directly to the new instance; a null listener is accepted because
     * onShareCompleted checks for it.
     */
    public static ShareBottomDialog getInstance(ShareListener shareListener) {
        ShareBottomDialog shareBottomDialog = new ShareBottomDialog();
        shareBottomDialog.shareListener = shareListener;
        return shareBottomDialog;
    }

    /**
     * LinkedIn
     */
    private static Scope buildScope() {
        // Scope requested by onLinkedInFunc when it initializes the LinkedIn session, before
        // onShareLinkedIn can post.
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE, Scope.R_EMAILADDRESS);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_bottom_dialog, container, false);
        // Binding wires the five click handlers; the returned Unbinder is kept so onDestroyView
        // can detach them.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @OnClick(R.id.lout_facebook)
    public void onFacebookFunc() {
        // A new manager on each tap replaces the earlier one, so only the latest dialog's result
        // reaches its callback through onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        ShareDialog shareDialog = new ShareDialog(this);
        // Only success is reported; cancel and error leave the sheet open and notify no one.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onShareCompleted(getResources().getString(R.string.share_sn_facebook));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(linkShare))
                .setContentTitle(contentShare)
                .setContentDescription(contentShare)
                .build();

        // AUTOMATIC lets the SDK pick how the dialog is shown; the outcome arrives later through
        // onActivityResult and callbackManager.
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }

    @OnClick(R.id.lout_twitter)
    public void onTwitterFunc() {
        // This intent only probes which apps handle plain-text sends; it is never started.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final PackageManager pm = getContext().getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean twitterFound = false;
        for (final ResolveInfo info : matches) {
            // Prefix match, so any activity in that package counts; if none matches, a toast is
            // shown and no login is tried.
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                twitterFound = true;
                break;
            }
        }
        if (twitterFound) {
            TwitterAuthClient client = new TwitterAuthClient();
            // Authorization completes asynchronously; on failure nothing is shown and the sheet
            // stays open.
            client.authorize(getActivity(), new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> twitterSessionResult) {
                    final TwitterSession session = twitterSessionResult.data;
                    // Session-scoped client stored in the field that postToTwitter reads right
                    // after.
                    twitterApiClient = TwitterCore.getInstance().getApiClient(session);
                    postToTwitter(linkShare);
                }

                @Override
                public void failure(TwitterException e) {
                }
            });
        } else {
            ToastUtils.showLong(getContext(), "Twitter app isn't found");
        }
    }

    /**
     * Posts description as a status through the REST client; callers must have a successful
     * authorization first, since that is what sets twitterApiClient.
     */
    public void postToTwitter(String description) {
        StatusesService statusesService = twitterApiClient.getStatusesService();
        Call<Tweet> tweetCall = statusesService.update(description, null, null,
                null, null, null, null, null, "");
        // enqueue sends the request asynchronously; success reports and dismisses, while failure
        // shows a toast and keeps the sheet open.
        tweetCall.enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                onShareCompleted(getResources().getString(R.string.share_sn_twitter));
            }

            @Override
            public void failure(TwitterException e) {
                ToastUtils.show(getString(R.string.share_unsuccessful));
            }
        });
    }

    /**
     * Hands the text to the Twitter app's own share activity instead of the API; its result
     * returns under SHARE_TWITTER_CODE, which onActivityResult only dismisses on.
     */
    private void shareTwitter(String url) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean success = false;
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                // Naming the exact activity makes the send go straight to it without a chooser.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                success = true;
                break;
            }
        }
        if (success) {
            startActivityForResult(intent, Constants.SHARE_TWITTER_CODE);
        } else {
            Toast.makeText(getContext(),
                    "Twitter app isn't found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Form-encodes s as UTF-8; Java requires every platform to support UTF-8, so the catch branch
     * is not expected to run.
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException w) {
            Log.wtf("DevLog", "UTF-8 should always be supported", w);
            return "";
        }
    }

    @OnClick(R.id.lout_google)
    public void onGoogleFunc() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, contentShare);

        // Find Google Plus
        for (ResolveInfo info : getContext().getPackageManager().queryIntentActivities(share, 0)) {
            // The package name is lower-cased before matching; with no match the intent stays
            // untargeted and the system resolves it among all plain-text handlers.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.google.android.apps.plus")) {
                share.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        // Only RESULT_OK for this request code counts as a completed share in onActivityResult.
        startActivityForResult(share, Constants.SHARE_GOOGLE_CODE);
    }

    @OnClick(R.id.lout_linkedin)
    public void onLinkedInFunc() {

        // Same probe as the Twitter row: the intent is only queried, never started.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final PackageManager pm = getContext().getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean linkedInFound = false;
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.startsWith("com.linkedin.android")) {
                linkedInFound = true;
                break;
            }
        }
        if (linkedInFound) {
            // Starts LinkedIn authorization; success goes on to post, and an error is only logged,
            // leaving the sheet open.
            LISessionManager.getInstance(getContext()).init(getActivity(), buildScope(), new AuthListener() {
                @Override
                public void onAuthSuccess() {
                    onShareLinkedIn();
                }

                @Override
                public void onAuthError(LIAuthError error) {
                    Timber.d(error.toString());
                }
            }, false);
        } else {
            ToastUtils.showLong(getContext(), "LinkedIn app isn't found");
        }
    }

    private void onShareLinkedIn() {
        // Post body: visibility set to anyone plus a fixed comment string.
        JSONObject shareJson = new JSONObject();
        try {
            JSONObject visibility = new JSONObject();
            visibility.put("code", "anyone");
            shareJson.put("visibility", visibility);
            shareJson.put("comment", "I am attending ");

        } catch (JSONException e) {
        }
        // Posts the JSON body to linkShare; success reports and dismisses, and an error shows a
        // toast and leaves the sheet open.
        APIHelper.getInstance(getActivity())
                .postRequest(getActivity(), linkShare, shareJson, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        onShareCompleted(getResources().getString(R.string.share_sn_linked_in));
                    }

                    @Override
                    public void onApiError(LIApiError liApiError) {
                        ToastUtils.show(getString(R.string.share_unsuccessful));
                    }
                });
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClicked() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the click listeners set at bind time; the binding throws if unbound twice, so
        // this must run once per onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("ShareBottomDialog: " + requestCode + "------" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook share results are delivered only through this forward, which fires the callback
        // registered in onFacebookFunc.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Example: RESULT_OK with SHARE_GOOGLE_CODE reports Google Plus through onShareCompleted,
        // which dismisses, then dismisses again here; RESULT_OK with SHARE_TWITTER_CODE matches no
        // case and only dismisses.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.SHARE_GOOGLE_CODE:
                    onShareCompleted(getResources().getString(R.string.share_sn_google_plus));
                    break;
            }
            dismiss();
        } else {
            dismiss();
        }
    }

    /**
     * shareListener is set only by getInstance; a dialog built any other way, for example one
     * recreated by the system, has a null listener, and the success is then not reported.
     * onShareFailed is never called from this class.
     */
    private void onShareCompleted(String socialNetwork) {
        if (shareListener != null) {
            shareListener.onShareSuccess(socialNetwork);
        }
        dismiss();
    }

    /**
     * Host callback; onShareSuccess receives the network's display name read from string
     * resources.
     */
    public interface ShareListener {
        void onShareSuccess(String socialNetwork);

        void onShareFailed(String socialNetwork);
    }
}
