/*
 * Shows one of two pages, picked by an intent extra: an onboarding slider with sign-in buttons, or
 * a connect-drive page with a single Google sign-in button. On the login page, onStart tries to
 * sign in automatically. It uses a remembered account, or else a silent sign-in. Every successful
 * sign-in passes through signInWithGoogleAccountCheck, whose server response code decides between
 * a warning dialog and signInWithGoogleAccount. signInWithGoogleAccount builds the Drive client
 * and either opens MainActivity at once or first runs a chain of Drive and Realm setup steps. The
 * fields skipOnce and mProgressDialog are shared by onStart, onResume, onStop and the setup chain
 * to keep a progress dialog visible across lifecycle callbacks.
 */
package com.torrorel.app4android.activities;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.interfaces.OnTaskDone;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.TorrorelFolder;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.reminder.TimeAlarmReceiver;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.DialogUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.NetworkUtils;
import com.torrorel.app4android.utils.RestClient;
import com.torrorel.app4android.utils.SpannableUtil;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.convenientbanner.ConvenientBanner;
import com.torrorel.app4android.widgets.convenientbanner.holder.CBViewHolderCreator;
import com.torrorel.app4android.widgets.convenientbanner.holder.Holder;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Implements OnConnectionFailedListener so the activity itself can be passed as the failure
 * listener to enableAutoManage in setupGoogleSignIn.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

  /**
   * Constants
   */
  private static final String PAGE_TYPE = "page_type";
  /**
   * Request code that onActivityResult uses to recognise results coming back from the Google
   * sign-in intent.
   */
  private static final int RC_SIGN_IN = 9001;
  /**
   * Values of the PAGE_TYPE extra; PAGE_LOGIN is also the value used when the extra is absent.
   */
  private static final int PAGE_LOGIN = 0;
  private static final int PAGE_CONNECT_DRIVER = 1;

  /**
   * Slider pager object
   */
  private ArrayList<SlideObject> slideObjects = new ArrayList<>();

  /**
   * Layout View
   */
  ConvenientBanner convenientBanner;
  /**
   * These views are only looked up for the page that is inflated, so the connect-drive page leaves
   * the banner and login-page buttons null, and the login page leaves btnLoginGoogle null.
   */
  RelativeLayout btnCreateAccount;
  TextView tvHasAccount;
  RelativeLayout btnLoginGoogle;

  /**
   * Rebuilt by every call to setupGoogleSignIn; the previous client is released there first.
   */
  private GoogleApiClient mGoogleApiClient;
  /**
   * Created lazily by showProgressDialog and null until then, which is why the hide and stop paths
   * check for null.
   */
  private ProgressDialog mProgressDialog;

  /**
   * Variables
   */
  private int pageType;
  /**
   * Set to true right before the dialog is shown from an asynchronous path, so the next onResume
   * consumes the flag instead of hiding the dialog.
   */
  private boolean skipOnce = false;

  /**
   * Global Data+ check
   */
  private boolean globalDataPlusIsNull = true;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The theme has to be set before super.onCreate and before any layout is inflated to affect
    // the views.
    setTheme(R.style.AppTheme_NoActionBar);
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());
    Intent intent = getIntent();
    // Kept in a field because onStart also reads it, to skip automatic sign-in on the
    // connect-drive page.
    pageType = intent.getIntExtra(PAGE_TYPE, PAGE_LOGIN);
    initViewListener(pageType);
  }

  /**
   * Inflates the layout for the given page and wires its buttons. A page value other than the two
   * constants inflates nothing.
   */
  private void initViewListener(int page) {

    switch (page) {
      case PAGE_CONNECT_DRIVER:
        setContentView(R.layout.activity_connect_driver);
        btnLoginGoogle = findViewById(R.id.lout_login_google);
        // The client is rebuilt with a server auth code request before the sign-in intent is taken
        // from it, so the interactive sign-in result can carry the code that handleSignInResult
        // looks for.
        btnLoginGoogle.setOnClickListener(view -> {
          setupGoogleSignIn(true);
          startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient),
              RC_SIGN_IN);
        });
        break;
      case PAGE_LOGIN:
        setContentView(R.layout.activity_login);
        convenientBanner = findViewById(R.id.convenientBanner);
        btnCreateAccount = findViewById(R.id.rl_create_free_account);
        tvHasAccount = findViewById(R.id.btn_has_account);
        // Opens a second instance of this activity on the connect-drive page instead of signing in
        // here.
        btnCreateAccount.setOnClickListener(view -> {
          Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
          intent.putExtra(PAGE_TYPE, PAGE_CONNECT_DRIVER);
          startActivity(intent);
        });
        tvHasAccount.setOnClickListener(view -> {
          setupGoogleSignIn(true);
          startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient),
              RC_SIGN_IN);
        });
        // Only the login layout has the banner, so the slider is set up only on this branch.
        initSliderView();
        break;
      default:
        break;
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // No automatic sign-in on the connect drive page
    if (pageType == PAGE_CONNECT_DRIVER) {
      return;
    }

    // check if there is a previous signed in account
    GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
    if (acct != null) {
      // The no-op callback means this path runs only the branching inside
      // signInWithGoogleAccountCheck, not the follow-up server calls of handleSignInResult.
      signInWithGoogleAccountCheck(acct, new OnTaskDone() {
        @Override
        public void OnDone(int which) {
          // Do nothing
        }
      });
    } else {
      // Silent sign-in is built without a server auth code request, unlike the button paths.
      setupGoogleSignIn(false);
      OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi
          .silentSignIn(mGoogleApiClient);
      if (opr.isDone()) {
        // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
        // and the GoogleSignInResult will be available instantly.
        GoogleSignInResult result = opr.get();
        handleSignInResult(result);
      } else {
        // If the user has not previously signed in on this device or the sign-in has expired,
        // this asynchronous branch will attempt to sign in the user silently.  Cross-device
        // single sign-on will occur in this branch.
        // Keep the progress dialog showing through the next onResume
        skipOnce = true;
        showProgressDialog();
        opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
          @Override
          public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
            hideProgressDialog();
            handleSignInResult(googleSignInResult);
          }
        });
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Example: onStart shows the dialog and sets skipOnce, then the onResume that follows clears
    // the flag and leaves the dialog up. A later onResume, with the flag false, hides it.
    if (skipOnce) {
      skipOnce = false;
    } else {
      hideProgressDialog();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // getSignInResultFromIntent turns the returned intent into the same result type that the
    // silent sign-in produces, so both paths share handleSignInResult.
    if (requestCode == RC_SIGN_IN) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(result);
    }
  }

  /**
   * Builds the Google API client used for sign-in, optionally requesting a server auth code.
   */
  private void setupGoogleSignIn(boolean serverAuthCode) {
    // These two Drive scopes must match the ones given to the credential in
    // signInWithGoogleAccount, or the Drive client would ask for access the sign-in never granted.
    GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(
        GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.metadata"))
        .requestEmail();

    if (serverAuthCode) {
      builder.requestServerAuthCode(getString(R.string.server_client_id));
    }

    GoogleSignInOptions gso = builder.build();

    // Only one auto-managed client per activity is allowed, so the old client is stopped and
    // disconnected before enableAutoManage is called again on the new one.
    if (mGoogleApiClient != null) {
      mGoogleApiClient.stopAutoManage(this);
      mGoogleApiClient.disconnect();
    }

    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, this)
        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();
  }

  private void handleSignInResult(GoogleSignInResult result) {
    // A failed result, or one without an account, is ignored here; the user stays on the current
    // page.
    if (result.isSuccess() && result.getSignInAccount() != null) {
      final GoogleSignInAccount acct = result.getSignInAccount();
      // To check if the user account has server auth code or not
      if (acct != null && !TextUtils.isEmpty(acct.getServerAuthCode())) {
        // To check if old app user or not
        signInWithGoogleAccountCheck(acct, new OnTaskDone() {
          @Override
          public void OnDone(int which) {
            //Check if it is the first time using new app
            RestClient
                .checkIfNewUser(acct.getEmail(), acct.getGivenName(), acct.getFamilyName(),
                    acct.getServerAuthCode(), AppUtil.getOsVersion(),
                    AppUtil.getAppVersion(LoginActivity.this))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                  @Override
                  public void onSubscribe(Disposable d) {
                  }

                  @Override
                  public void onNext(Object o) {
                  }

                  @Override
                  public void onError(Throwable e) {
                  }

                  @Override
                  public void onComplete() {
                    // Update user email process msg
                    RestClient.getMsgList(acct.getEmail()).subscribe();
                  }
                });
          }
        });
      } else {
        // Without an auth code the same account check still runs, with a callback that does
        // nothing.
        if (acct != null) {
          signInWithGoogleAccountCheck(acct, new OnTaskDone() {
            @Override
            public void OnDone(int which) {
              // Do nothing
            }
          });
        }
        Timber.e("GoogleSignInAccount is null");
      }
    }
  }

  /**
   * Runs the server check when online. Code 0 signs in. Code 2 and any other code each log out and
   * show a different warning message. Offline, or on a server error, the check is skipped and
   * sign-in goes ahead. In those two cases OnDone runs before signInWithGoogleAccount, the reverse
   * of the code-0 order.
   */
  private void signInWithGoogleAccountCheck(GoogleSignInAccount account, OnTaskDone onTaskDone) {
    if (NetworkUtils.isNetworkConnected(this)) {
      // Results are observed on the main thread because the handlers show dialogs and start
      // activities.
      RestClient.checkIsOldAppUser(account.getEmail())
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Integer integer) {
              if (integer == 2) {
                handleNewUser(false);
              } else if (integer == 0) {
                // signInWithGoogleAccount first points Realm at this user's folder, so what the
                // follow-up work in handleSignInResult stores lands there; that work still runs
                // alongside the Drive setup rather than after it.
                signInWithGoogleAccount(account);
                onTaskDone.OnDone(0);
              } else {
                handleNewUser(true);
              }
            }

            @Override
            public void onError(Throwable e) {
              onTaskDone.OnDone(0);
              signInWithGoogleAccount(account);
            }

            @Override
            public void onComplete() {
            }
          });
    } else {
      onTaskDone.OnDone(0);
      signInWithGoogleAccount(account);
    }
  }

  private void handleNewUser(boolean isRegistered) {
    // Logs out of Drive before showing the warning, so the account is not left signed in here. The
    // dialog's only button opens the store listing in the URL below.
    GoogleDriveUtils.logoutFunc(LoginActivity.this, false);
    DialogUtil.showOneButtonDialog(LoginActivity.this, getString(R.string.warning),
        isRegistered ? getString(R.string.handle_new_user_msg)
            : getString(R.string.handle_new_user_msg_non_registered),
        getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(
                    "https://play.google.com/store/apps/details?id=com.torrorel.android.cloud")));
          }
        }, false);
  }

  // Sign in using google account
  private void signInWithGoogleAccount(GoogleSignInAccount account) {

    // Kept in a static field of AppUtil, so the account stays reachable after this activity
    // finishes.
    AppUtil.DEFAULT_GOOGLE_SIGNIN_ACCOUNT = account;

    // Save default account and init google drive service
    GoogleAccountCredential credential = GoogleAccountCredential
        .usingOAuth2(this, Arrays.asList("https://www.googleapis.com/auth/drive.file",
            "https://www.googleapis.com/auth/drive.metadata"))
        .setBackOff(new ExponentialBackOff());
    // The "com.google" account type tells the Android account manager that this is a Google
    // account, which the OAuth2 credential needs in order to fetch tokens for these scopes.
    credential.setSelectedAccount(new Account(account.getEmail(), "com.google"));

    HttpTransport transport = AndroidHttp.newCompatibleTransport();
    JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    // The Drive client is stored in a static field of GoogleDriveUtils before any of the setup
    // steps below are started.
    GoogleDriveUtils.mService = new Drive.Builder(
        transport,
        jsonFactory,
        credential)
        .setApplicationName(getString(R.string.app_name))
        .build();

    // Check whether the local root folder exists for this account
    boolean localFolderExists = FileManager.checkIfLocalHasRootFolder(this, account.getEmail());

    // If reminders are switched on in the saved settings, the next reminder is scheduled again for
    // this account.
    if (TextUtils
        .equals(AccountSetting.getReminderStatus(), StringUtils.SETTING_REMINDER_STATUS_ON)) {
      TimeAlarmReceiver.scheduleNextReminder(true, LoginActivity.this);
    }

    AccountSetting.addOrUpdate("FIRST_NAME", account.getGivenName());
    AccountSetting.addOrUpdate("LAST_NAME", account.getFamilyName());

    // Update user email process msg
    RestClient.getMsgList(account.getEmail()).subscribe();

    // Go straight to the main page only when the local root folder exists and the
    // initialization has been done before; otherwise run the initialization steps.
    if (localFolderExists && AccountSetting.getInitialDone()) {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    } else {
      RealmUtils.getFileId();
      // Keep the progress dialog showing through the next onResume
      skipOnce = true;
      showProgressDialog();
      // Each flatMap waits for the previous step. The steps are: Drive root id, the Torrorel
      // folder under it, that folder's children, saving recognised folders, creating missing
      // folders, listing the global data files, and syncing the config files. Because the chain
      // runs on the io scheduler, progress text goes through updateProgressDialog.
      GoogleDriveUtils
          .getRootId()
          .flatMap(s -> {
            updateProgressDialog("Getting root ID");
            // Get Torrorel folder id
            return GoogleDriveUtils.getFolderId(s, "Torrorel");
          })
          .flatMap(s -> {
            updateProgressDialog("Getting all folders");
            return GoogleDriveUtils.getFileListByParent(s);
          })
          .flatMap(list -> {
            // Only children whose names TorrorelFolder accepts are written to Realm, and a folder
            // whose description does not pass hasValidDescription is updated from the stored
            // object.
            for (File folder : list) {
              if (TorrorelFolder.isValidFolder(folder.getName())) {
                TorrorelFolder folderObj = RealmUtils
                    .addOrUpdateFolder(folder.getName(), folder.getId(), folder.getDescription());
                if (!TorrorelFolder.hasValidDescription(folder)) {
                  // Save description in app and cloud if necessary
                  GoogleDriveUtils.updateFolder(folderObj);
                }
              }
            }

            updateProgressDialog("Create necessary folders");
            // Checked after the loop has stored the listed folders but before
            // createNecessaryFolder runs. It therefore records whether GlobalData+ already existed
            // on Drive, not whether it exists once the missing folders are created.
            globalDataPlusIsNull =
                RealmUtils.getFolderIdFromFileName("GlobalData+") == null;

            // Create the missing folders
            return GoogleDriveUtils.createNecessaryFolder();
          })
          .flatMap(s -> {
            // Example: if Drive had GlobalData but no GlobalData+, the flag is true and the old
            // GlobalData folder is listed. If neither id is known, an empty list still lets
            // syncConfig run.
            if (globalDataPlusIsNull) {
              String folderId = RealmUtils.getFolderIdFromFileName("GlobalData");
              if (folderId == null) {
                return Observable.just(new ArrayList<File>(0));
              }
              return GoogleDriveUtils.getFileListByParent(folderId);
            } else {
              String folderId = RealmUtils.getFolderIdFromFileName("GlobalData+");
              return GoogleDriveUtils.getFileListByParent(folderId);
            }
          })
          .flatMap(globalFileList -> {
            updateProgressDialog("Creating config files");
            // Synchronize the config files from the global data folder
            return GoogleDriveUtils
                .syncConfig(getApplication(), globalFileList, globalDataPlusIsNull);
          })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull String s) {
            }

            // On failure only the dialog is hidden. The initial flag stays unset, so the next
            // sign-in runs the whole chain again.
            @Override
            public void onError(@NonNull Throwable e) {
              Timber.d(e);
              hideProgressDialog();
            }

            @Override
            public void onComplete() {
              // A second chain starts only after the first completes: it updates the global data
              // description, then sends the Realm currency list to the server.
              GoogleDriveUtils.updateGlobalDataDescription().flatMap(b -> {
                updateProgressDialog("Getting all currencies");
                return RestClient.updateCurrencies(RealmUtils.getCurrencyList());
              })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                      Timber.d(e);
                      hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                      // The flag is set only after both chains succeed. Together with the local
                      // folder check, it lets later sign-ins go straight to MainActivity.
                      AccountSetting.setInitialDone(true);
                      startActivity(new Intent(LoginActivity.this, MainActivity.class));
                      finish();
                    }
                  });
            }
          });
    }
  }

  private void initSliderView() {

    // Each piece is styled before it is appended, so its two numbers are offsets within that
    // piece's own text, not within the whole page. For example, in "average of $800 on tax\n" the
    // range 11 to 22 spans "$800 on tax".
    SpannableString pageTwoStringStartPart = SpannableUtil
        .parseToBoldStyle(this, "Scan receipts\non the go\nand keep expenses current",
            R.color.colorPrimary, 0, 23);
    SpannableStringBuilder pageTwoString = new SpannableStringBuilder(pageTwoStringStartPart);

    SpannableString startString = SpannableUtil
        .parseToBoldStyle(this, "Our users save an\n", R.color.colorPrimary, 10, 14);
    SpannableString middlePartString = SpannableUtil
        .parseToBoldStyle(this, "average of $800 on tax\n", R.color.colorPrimary, 11, 22);
    // Plain strings appended without styling keep the default appearance; only the SpannableString
    // pieces carry the bold colour.
    SpannableStringBuilder pageOneString = new SpannableStringBuilder().append(startString)
        .append(middlePartString)
        .append("every year, by tracking\n").append("receipts regularly");

    SpannableString pageOneStringStartPart = SpannableUtil
        .parseToBoldStyle(this, "expense reports\n", R.color.colorPrimary, 0, 15);
    SpannableString pageOneStringMiddlePart = SpannableUtil
        .parseToBoldStyle(this, "for your tax filing\n", R.color.colorPrimary, 9, 19);
    SpannableString pageOneStringEndPart = SpannableUtil
        .addLineSpace(this, 30,
            "Your accountant will love it!");
    SpannableStringBuilder pageThreeString = new SpannableStringBuilder()
        .append("Easily generate year-end\n")
        .append(pageOneStringStartPart)
        .append(pageOneStringMiddlePart)
        .append(pageOneStringEndPart);

    SpannableString pageSixStringStartPart = SpannableUtil
        .parseToBoldStyle(this, "Receipt tracking\n", R.color.colorPrimary, 0, 16);
    SpannableString pageSixStringMiddlePart = SpannableUtil
        .parseToBoldStyle(this, "so tax time is breezy", R.color.colorPrimary, 3, 11);
    SpannableStringBuilder pageSevenString = new SpannableStringBuilder()
        .append(pageSixStringStartPart)
        .append("made easy\n")
        .append(pageSixStringMiddlePart);

    SpannableString pageNineStartPart = SpannableUtil
        .parseToBoldStyle(this, "Register Free Plan\n", R.color.colorPrimary, 9, 18);
    SpannableString pageNineMiddle = SpannableUtil
        .parseToBoldStyle(this, "new user bonus!\n", R.color.colorPrimary, 0, 15);
    SpannableString pageNineEndPart = SpannableUtil.addLineSpace(this, 30, "200 free scans");
    SpannableStringBuilder pageEightString = new SpannableStringBuilder()
        .append(pageNineStartPart)
        .append("now and get\n")
        .append(pageNineMiddle)
        .append(pageNineEndPart);

    SpannableString pageFiveStartPart = SpannableUtil
        .parseToBoldStyle(this, "Got email receipts?\n", R.color.colorPrimary, 0, 19);
    SpannableStringBuilder pageFourString = new SpannableStringBuilder()
        .append(pageFiveStartPart)
        .append("Simply forward them\n")
        .append("to Torrorel");

    // The slide order comes from these add calls, not from the variable names: receipt tracking
    // first and the bonus page last.
    slideObjects.add(new SlideObject(R.drawable.icon_login_receipttracking, pageSevenString));
    slideObjects.add(new SlideObject(R.drawable.icon_login_scanonthego, pageTwoString));
    slideObjects.add(new SlideObject(R.drawable.icon_login_emailreceipts, pageFourString));
    slideObjects.add(new SlideObject(R.drawable.icon_login_yearendreport, pageThreeString));
    slideObjects.add(new SlideObject(R.drawable.icon_login_save_tax, pageOneString));
    slideObjects.add(new SlideObject(R.drawable.icon_login_bonus, pageEightString));

    // The holder creator gives the banner the slide layout and a LocalImageHolderView for each
    // page, and the indicator array holds the normal and the focused dot drawables.
    convenientBanner.setPages(new CBViewHolderCreator() {
      @Override
      public Holder createHolder(View itemView) {
        return new LocalImageHolderView(itemView);
      }

      @Override
      public int getLayoutId() {
        return R.layout.activity_login_slide;
      }
    }, slideObjects)
        .setPageIndicator(
            new int[]{R.drawable.ic_banner_indicator, R.drawable.ic_banner_indicator_focused})
        .setCanLoop(true);
    convenientBanner.startTurning(5000);
  }

  @Override
  public void onStop() {
    super.onStop();
    // The dialog is dismissed here so its window is not left attached to a stopped activity; the
    // same object is reused by a later showProgressDialog.
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
    }
  }

  /**
   * Not cancelable, so the back key cannot close the dialog while sign-in or setup is still
   * running.
   */
  private void showProgressDialog() {
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(this);
      mProgressDialog.setMessage(getString(R.string.loading));
      mProgressDialog.setIndeterminate(true);
      mProgressDialog.setCancelable(false);
    }
    mProgressDialog.show();
  }

  /**
   * Relies on showProgressDialog having created the dialog, which signInWithGoogleAccount does
   * before starting the chain that calls this.
   */
  private void setProgressMessage(String msg) {
    mProgressDialog.setMessage(msg);
  }

  /**
   * The setup chain calls this from the io scheduler, so the message change is posted to the UI
   * thread.
   */
  final void updateProgressDialog(String msg) {
    runOnUiThread(() -> {
      setProgressMessage(msg);
    });
  }

  /**
   * Uses hide rather than dismiss, which keeps the dialog object for the next showProgressDialog.
   */
  final void hideProgressDialog() {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.hide();
    }
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // Any connection failure of the auto-managed sign-in client shows a login-failed toast;
    // nothing is retried here.
    UIUtil.showToast(getString(R.string.login_failed), this);
  }

  /**
   * One slider page: a drawable resource id and its styled text, given to the banner through
   * slideObjects.
   */
  private class SlideObject {

    private int icon;
    private SpannableStringBuilder string;

    public SlideObject(int icon, SpannableStringBuilder msg) {
      this.icon = icon;
      this.string = msg;
    }

    public int getIcon() {
      return icon;
    }

    public void setIcon(int icon) {
      this.icon = icon;
    }

    public SpannableStringBuilder getMessage() {
      return string;
    }

    public void setMessage(SpannableStringBuilder msg) {
      this.string = msg;
    }
  }

  /**
   * Finds the logo and message views of one slide layout in initView. updateUI then fills them
   * from the SlideObject of the page being shown.
   */
  public class LocalImageHolderView extends Holder<SlideObject> {

    private ImageView imageView;
    private TextView msg;

    public LocalImageHolderView(View itemView) {
      super(itemView);
    }

    @Override
    protected void initView(View itemView) {
      imageView = itemView.findViewById(R.id.activity_login_slide_logo);
      msg = itemView.findViewById(R.id.activity_login_slide_msg);
    }

    @Override
    public void updateUI(SlideObject data) {
      imageView.setImageResource(data.getIcon());
      msg.setText(data.getMessage());
    }
  }
}
