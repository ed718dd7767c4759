/*
 * Implements ApplicationComponent by wiring module factory methods into providers. Gson, the
 * logging interceptor, OkHttpClient, Retrofit and ApiService are each memoized, so one instance
 * serves the component's whole lifetime. FirebaseConfig is not cached and goes back to
 * NetworkModule on every request. The Builder collects the modules and build creates the
 * component, whose initialize links each provider to the ones it depends on. plus returns an inner
 * ActivityComponentImpl that reads those same providers, and its inject methods either pass the
 * object to a members injector or do nothing.
 */
package com.torrorel.app4android.di.component;

import com.torrorel.app4android.activities.AdvancedSettingsActivity;
import com.torrorel.app4android.activities.GetScansActivity;
import com.torrorel.app4android.activities.GetScansActivity_MembersInjector;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.activities.MainActivity_MembersInjector;
import com.torrorel.app4android.activities.NewReceiptActivity;
import com.torrorel.app4android.activities.ReceiptDetailEditActivity;
import com.torrorel.app4android.activities.RegularActivity;
import com.torrorel.app4android.di.module.ActivityModule;
import com.torrorel.app4android.di.module.ApplicationModule;
import com.torrorel.app4android.di.module.ApplicationModule_ProvideApiServiceFactory;
import com.torrorel.app4android.di.module.ApplicationModule_ProvideGsonFactory;
import com.torrorel.app4android.di.module.ApplicationModule_ProvideHttpLoggingInterceptorFactory;
import com.torrorel.app4android.di.module.ApplicationModule_ProvideOkHttpClientFactory;
import com.torrorel.app4android.di.module.ApplicationModule_ProvideRetrofitFactory;
import com.torrorel.app4android.di.module.NetworkModule;
import com.torrorel.app4android.di.module.NetworkModule_ProvideFirebaseConfigFactory;
import com.torrorel.app4android.di.module.StorageModule;
import com.torrorel.app4android.fragments.DashboradFragment;
import com.torrorel.app4android.fragments.ReceiptsFragment;
import com.torrorel.app4android.fragments.SubscriptionRenewFragment;
import com.torrorel.app4android.fragments.SubscriptionRenewFragment_MembersInjector;
import com.torrorel.app4android.network.ApiService;
import com.torrorel.app4android.ui.about.AboutUs;
import com.torrorel.app4android.ui.account.AccountSelectionActivity;
import com.torrorel.app4android.ui.account.AccountSelectionFragment;
import com.torrorel.app4android.ui.account.NewAccount;
import com.torrorel.app4android.ui.budget.Budget;
import com.torrorel.app4android.ui.gmailreceipt.GmailInbox;
import com.torrorel.app4android.ui.merchant.MerchantSelectionFragment;
import com.torrorel.app4android.ui.merchant.NewMerchant;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.ui.more.views.MoreFragment_MembersInjector;
import com.torrorel.app4android.ui.packagedetail.views.SubscriptionDetail;
import com.torrorel.app4android.ui.packagedetail.views.SubscriptionDetail_MembersInjector;
import com.torrorel.app4android.ui.passcode.PasscodeInput;
import com.torrorel.app4android.ui.passcode.PasscodeSetting;
import com.torrorel.app4android.ui.referral.ReferralFragment;
import com.torrorel.app4android.ui.reminder.ReminderFragment;
import com.torrorel.app4android.ui.switchgoogdrive.SwitchGoogleDrive;
import com.torrorel.app4android.ui.tag.TagSelectionActivity;
import com.torrorel.app4android.ui.tag.TagSelectionFragment;
import com.torrorel.app4android.utils.FirebaseConfig;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Unscoped: every get calls into the NetworkModule factory again instead of reusing an earlier
   * result.
   */
  private Provider<FirebaseConfig> provideFirebaseConfigProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<HttpLoggingInterceptor> provideHttpLoggingInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  /**
   * End of the chain. Its first get builds Retrofit, which pulls in Gson and OkHttpClient, and
   * OkHttpClient in turn pulls in the logging interceptor, each exactly once.
   */
  private Provider<ApiService> provideApiServiceProvider;

  /**
   * Private, so an instance only comes from Builder.build, which has already made sure both
   * modules are present.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The assignments follow dependency order. Each create call captures the provider fields it is
   * given at that moment, so moving the OkHttpClient line above the interceptor line would hand it
   * a null provider.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideFirebaseConfigProvider =
        NetworkModule_ProvideFirebaseConfigFactory.create(builder.networkModule);
    // DoubleCheck.provider memoizes the first result under a lock, so even concurrent first calls
    // yield a single Gson.
    this.provideGsonProvider =
        DoubleCheck.provider(ApplicationModule_ProvideGsonFactory.create(builder.applicationModule));
    this.provideHttpLoggingInterceptorProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideHttpLoggingInterceptorFactory.create(
                builder.applicationModule));
    // This receives the interceptor provider, not an interceptor, so the interceptor is built only
    // when the client is first requested.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideOkHttpClientFactory.create(
                builder.applicationModule, provideHttpLoggingInterceptorProvider));
    // Retrofit depends on both the Gson and OkHttpClient providers, which is why it must come
    // after both of them.
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideRetrofitFactory.create(
                builder.applicationModule, provideGsonProvider, provideOkHttpClientProvider));
    this.provideApiServiceProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideApiServiceFactory.create(
                builder.applicationModule, provideRetrofitProvider));
  }

  @Override
  public ActivityComponent plus(ActivityModule activityModule) {
    // Each call builds a fresh subcomponent with its own injectors, but they read the outer
    // providers, so two screens injected through different subcomponents get the same ApiService.
    return new ActivityComponentImpl(activityModule);
  }

  /**
   * Collects the module instances before the component exists. No StorageModule is kept because no
   * binding here comes from it.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private NetworkModule networkModule;

    private Builder() {}

    public ApplicationComponent build() {
      // NetworkModule gets a default instance when none was given, but ApplicationModule never
      // does, so build throws IllegalStateException without it.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null is rejected at once with a NullPointerException instead of surfacing later in
      // build; a second call keeps the last module given.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder storageModule(StorageModule storageModule) {
      // A null is still rejected, but the module is then dropped.
      Preconditions.checkNotNull(storageModule);
      return this;
    }
  }

  /**
   * A non-static inner class, so it reads the outer component's provider fields directly. That is
   * how injections through this subcomponent share the application-level singletons.
   */
  private final class ActivityComponentImpl implements ActivityComponent {
    private final ActivityModule activityModule;

    /**
     * Only five screen types have real injectors; the other overloads use a no-op.
     */
    private MembersInjector<MoreFragment> moreFragmentMembersInjector;

    private MembersInjector<SubscriptionDetail> subscriptionDetailMembersInjector;

    private MembersInjector<MainActivity> mainActivityMembersInjector;

    private MembersInjector<GetScansActivity> getScansActivityMembersInjector;

    private MembersInjector<SubscriptionRenewFragment> subscriptionRenewFragmentMembersInjector;

    private ActivityComponentImpl(ActivityModule activityModuleParam) {
      // A null module fails here with a NullPointerException before any injector is set up.
      this.activityModule = Preconditions.checkNotNull(activityModuleParam);
      initialize();
    }

    /**
     * The injectors receive providers, not values, so nothing is fetched or built until
     * injectMembers runs for the matching screen.
     */
    @SuppressWarnings("unchecked")
    private void initialize() {
      this.moreFragmentMembersInjector =
          MoreFragment_MembersInjector.create(provideFirebaseConfigProvider);
      this.subscriptionDetailMembersInjector =
          SubscriptionDetail_MembersInjector.create(provideApiServiceProvider);
      this.mainActivityMembersInjector = MainActivity_MembersInjector.create(provideApiServiceProvider);
      this.getScansActivityMembersInjector =
          GetScansActivity_MembersInjector.create(provideFirebaseConfigProvider);
      this.subscriptionRenewFragmentMembersInjector =
          SubscriptionRenewFragment_MembersInjector.create(provideFirebaseConfigProvider);
    }

    @Override
    public void inject(AdvancedSettingsActivity advancedSettingsActivity) {
      // A no-op injector: this graph supplies nothing to AdvancedSettingsActivity, so the call
      // leaves it unchanged.
      MembersInjectors.<AdvancedSettingsActivity>noOp().injectMembers(advancedSettingsActivity);
    }

    @Override
    public void inject(MoreFragment moreFragment) {
      // Fills the fragment's injected FirebaseConfig with a value from a fresh NetworkModule call,
      // not a shared instance.
      moreFragmentMembersInjector.injectMembers(moreFragment);
    }

    @Override
    public void inject(SubscriptionDetail subscriptionDetail) {
      // Fills the injected ApiService. The first such request in the app triggers building the
      // whole chain from the logging interceptor through Retrofit.
      subscriptionDetailMembersInjector.injectMembers(subscriptionDetail);
    }

    @Override
    public void inject(MainActivity mainActivity) {
      // Receives the same memoized ApiService instance as SubscriptionDetail.
      mainActivityMembersInjector.injectMembers(mainActivity);
    }

    @Override
    public void inject(DashboradFragment dashboradFragment) {
      MembersInjectors.<DashboradFragment>noOp().injectMembers(dashboradFragment);
    }

    @Override
    public void inject(ReceiptsFragment receiptsFragment) {
      MembersInjectors.<ReceiptsFragment>noOp().injectMembers(receiptsFragment);
    }

    @Override
    public void inject(ReferralFragment referralFragment) {
      MembersInjectors.<ReferralFragment>noOp().injectMembers(referralFragment);
    }

    @Override
    public void inject(NewReceiptActivity newReceiptActivity) {
      MembersInjectors.<NewReceiptActivity>noOp().injectMembers(newReceiptActivity);
    }

    @Override
    public void inject(RegularActivity regularActivity) {
      MembersInjectors.<RegularActivity>noOp().injectMembers(regularActivity);
    }

    @Override
    public void inject(GetScansActivity getScansActivity) {
      // Like MoreFragment, this gets its own FirebaseConfig from a separate NetworkModule call.
      getScansActivityMembersInjector.injectMembers(getScansActivity);
    }

    @Override
    public void inject(PasscodeSetting passcodeSetting) {
      MembersInjectors.<PasscodeSetting>noOp().injectMembers(passcodeSetting);
    }

    @Override
    public void inject(PasscodeInput passcodeInput) {
      MembersInjectors.<PasscodeInput>noOp().injectMembers(passcodeInput);
    }

    @Override
    public void inject(MerchantSelectionFragment merchantSelectionFragment) {
      MembersInjectors.<MerchantSelectionFragment>noOp().injectMembers(merchantSelectionFragment);
    }

    @Override
    public void inject(NewMerchant newMerchant) {
      MembersInjectors.<NewMerchant>noOp().injectMembers(newMerchant);
    }

    @Override
    public void inject(Budget budget) {
      // As with the other no-op overloads, nothing on the Budget screen is touched here.
      MembersInjectors.<Budget>noOp().injectMembers(budget);
    }

    @Override
    public void inject(ReminderFragment reminderFragment) {
      MembersInjectors.<ReminderFragment>noOp().injectMembers(reminderFragment);
    }

    @Override
    public void inject(SubscriptionRenewFragment subscriptionRenewFragment) {
      // The third FirebaseConfig consumer, again served by an uncached call to NetworkModule.
      subscriptionRenewFragmentMembersInjector.injectMembers(subscriptionRenewFragment);
    }

    @Override
    public void inject(GmailInbox gmailInbox) {
      MembersInjectors.<GmailInbox>noOp().injectMembers(gmailInbox);
    }

    @Override
    public void inject(AboutUs aboutUs) {
      MembersInjectors.<AboutUs>noOp().injectMembers(aboutUs);
    }

    @Override
    public void inject(SwitchGoogleDrive switchGoogleDrive) {
      MembersInjectors.<SwitchGoogleDrive>noOp().injectMembers(switchGoogleDrive);
    }

    @Override
    public void inject(TagSelectionFragment tagSelectionFragment) {
      MembersInjectors.<TagSelectionFragment>noOp().injectMembers(tagSelectionFragment);
    }

    @Override
    public void inject(AccountSelectionFragment accountSelectionFragment) {
      MembersInjectors.<AccountSelectionFragment>noOp().injectMembers(accountSelectionFragment);
    }

    @Override
    public void inject(NewAccount newAccount) {
      MembersInjectors.<NewAccount>noOp().injectMembers(newAccount);
    }

    @Override
    public void inject(AccountSelectionActivity accountSelectionActivity) {
      MembersInjectors.<AccountSelectionActivity>noOp().injectMembers(accountSelectionActivity);
    }

    @Override
    public void inject(TagSelectionActivity tagSelectionActivity) {
      MembersInjectors.<TagSelectionActivity>noOp().injectMembers(tagSelectionActivity);
    }

    @Override
    public void inject(ReceiptDetailEditActivity receiptDetailEditActivity) {
      // Returns without touching the activity, as do all the other no-op overloads in this class.
      MembersInjectors.<ReceiptDetailEditActivity>noOp().injectMembers(receiptDetailEditActivity);
    }
  }
}
