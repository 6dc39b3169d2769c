/*
 * Shows the paywall for two products, each with its own lazily created BillingHelper: the no_ads
 * subscription ("subs") and the one-time premium purchase ("inapp"). onCreate binds views and
 * queries both prices into the labels. It also adjusts the content's vertical position once, after
 * the first layout. Button clicks log an analytics event chosen by the launch source, then start
 * the purchase. onResume queries both products for existing purchases. A found or completed
 * purchase sets the matching AppPreferences flag and calls destroy on the three ad and event
 * singletons; a completed one also closes the screen. onDestroy unbinds views, disposes the layout
 * subscription and destroys any helper that was created.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.commons.inappbilling.BillingHelper;
import com.obrobex.funnyad.effects.DisplayUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.ads.AdsEventBus;
import musicplayer.musicapps.music.mp3player.ads.InterstitialAds;
import musicplayer.musicapps.music.mp3player.ads.SubscriptionEventBus;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.LocaleWrapper;
import musicplayer.musicapps.music.mp3player.utils.Logger;
import musicplayer.musicapps.music.mp3player.utils.ViewUtils;

public class SubscriptionActivity extends AppCompatActivity {

    /**
     * These fields are set by ButterKnife.bind in onCreate and set to null again by unbind in
     * onDestroy.
     */
    @BindView(R.id.btn_close)
    ImageView closeButton;
    @BindView(R.id.btn_subscribe)
    View subscribeButton;
    @BindView(R.id.content_layout)
    TableLayout contentLayout;
    @BindView(R.id.subscription_price)
    TextView subscriptionTextView;
    @BindView(R.id.btn_premium)
    TextView premiumTextView;
    Unbinder unbinder;

    /**
     * Disposed after the first debounced layout pass and again in onDestroy.
     */
    private Disposable layoutSubscription;
    /**
     * Taken from "extra_from", or -1 when absent. Only 0, 1 and 2 select an analytics event; any
     * other value logs none.
     */
    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription);

        ViewUtils.setupWindow(this);
        fromSource = getIntent().getIntExtra("extra_from", -1);

        // Binding must come before the price queries and the layout subscription, because both
        // read the bound fields.
        unbinder = ButterKnife.bind(this);

        // The requested product id must match the one given to the subscription helper in
        // getSubscriptionBilling.
        getSubscriptionBilling().querySkuDetails("subs", Collections.singletonList("musicplayer.musicapps.music.mp3player.no_ads"), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // The response can arrive after unbind has nulled the views in onDestroy, so it is
                // ignored then.
                if (subscriptionTextView == null) {
                    return;
                }
                Log.d("IAB", "SkuDetail responseCode:" + responseCode);
                // Zero is the billing library's OK code. Any other code keeps the fallback text.
                if (responseCode == 0) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        // Only the first entry is used; an empty or null list leaves the label as
                        // it is.
                        SkuDetails item = skuDetailsList.get(0);
                        Log.d("IAB", item.toString());
                        // b() then a() are joined with a single space and formatted into the
                        // subscription_price string.
                        String priceValue = item.b();
                        String priceCurrency = item.a();
                        subscriptionTextView.setText(getString(R.string.subscription_price, priceValue + " " + priceCurrency));
                    }
                }
            }
        });
        // Same flow for the premium product, using the "inapp" type and the one_time_purchase
        // string.
        getPremiumBilling().querySkuDetails("inapp", Collections.singletonList("musicplayer.musicapps.music.mp3player.premium"), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (premiumTextView == null) {
                    return;
                }
                Log.d("IAB", "SkuDetail responseCode:" + responseCode);
                if (responseCode == 0) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        SkuDetails item = skuDetailsList.get(0);
                        Log.d("IAB", item.toString());
                        String priceValue = item.b();
                        String priceCurrency = item.a();
                        premiumTextView.setText(getString(R.string.one_time_purchase, priceValue + " " + priceCurrency));
                    }
                }
            }
        });
        // Once laid out, move the content up if it does not fit centred on the screen.
        layoutSubscription = com.jakewharton.rxbinding2.view.RxView.globalLayouts(contentLayout).debounce(30L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aVoid -> {
            // Runs once, 30 ms after layout callbacks settle, on the main thread. This is after
            // onCreate has returned, so layoutSubscription is already assigned when disposed
            // below.
            int screenHeight = DisplayUtils.getScreenHeight(this);
            int height = contentLayout.getHeight();
            // Half the free vertical space is compared with 160 dp. For example, on a 1920 px
            // screen at 3x density, 160 dp is 480 px. Content 1700 px tall leaves (1920-1700)/2 =
            // 110 < 480, so topMargin becomes 220-480 = -260. Content taller than the screen
            // always takes this branch.
            if ((screenHeight - height) / 2 < DisplayUtils.dpToPx(this, 160.0F)) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
                lp.topMargin = (screenHeight - height) - DisplayUtils.dpToPx(this, 160.0F);
                // With the bottom constraint unset, the view is no longer centred between top and
                // bottom, and the top margin alone places it.
                lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                contentLayout.setLayoutParams(lp);
            }
            // Disposing here stops the setLayoutParams call above from triggering the adjustment
            // again on the next layout pass.
            layoutSubscription.dispose();
        }, e -> e.printStackTrace());
        // Fallback price text; a successful query callback also writes these labels.
        subscriptionTextView.setText(getString(R.string.subscription_price, "USD $0.99"));
        premiumTextView.setText(getString(R.string.one_time_purchase, "USD $6.99"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the stored language so every resource lookup in this
        // activity uses that locale.
        super.attachBaseContext(LocaleWrapper.wrap(base, AppPreferences.getInstance(base).getLanguage()));
    }

    @OnClick(R.id.btn_close)
    public void onCloseClick() {
        closeScreen();
    }

    @OnClick(R.id.btn_subscribe)
    public void onSubscribeClicked() {
        if (fromSource == 0) {
            // These event labels depend on fromSource, which is read in onCreate.
            Analytics.trackEvent(this, "付费订阅","点击试用/设置页进入");
        } else if (fromSource == 1) {
            Analytics.trackEvent(this, "付费订阅","点击试用/皮肤页进入");
        } else if (fromSource == 2) {
            Analytics.trackEvent(this, "付费订阅","点击试用/Drawer菜单");
        }
        // The helper's listener handles the result: onPurchaseSuccess logs, sets the flag and
        // closes the screen.
        getSubscriptionBilling().purchase();
    }

    @OnClick(R.id.btn_premium)
    public void onPremiumClicked() {
        // Logs the same category and labels as onSubscribeClicked before starting the premium
        // purchase.
        if (fromSource == 0) {
            Analytics.trackEvent(this, "付费订阅","点击试用/设置页进入");
        } else if (fromSource == 1) {
            Analytics.trackEvent(this, "付费订阅","点击试用/皮肤页进入");
        } else if (fromSource == 2) {
            Analytics.trackEvent(this, "付费订阅","点击试用/Drawer菜单");
        }
        getPremiumBilling().purchase();
    }

    @OnClick(R.id.subscription_detail)
    public void onSubscriptionDetailClicked() {
        // Opens WebActivity with the subscription policy page passed in the "Extra_URL" extra.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("Extra_URL", "https://www.app.example/subscription_policy.html");
        startActivity(intent);
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks both products on every resume. A purchase found here goes to onPurchaseFound,
        // which sets the flag only if it is not already set.
        getSubscriptionBilling().queryPurchases();
        getPremiumBilling().queryPurchases();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Disposing again after the one-shot dispose in the layout callback has no further effect.
        layoutSubscription.dispose();
        // The fields are read directly rather than through the getters, so destroying never
        // creates a helper.
        if (subscriptionBilling != null) {
            subscriptionBilling.destroy();
        }
        if (premiumBilling != null) {
            premiumBilling.destroy();
        }
    }

    /**
     * Created on first use by the getters below; each helper is tied to one product id and type.
     */
    private BillingHelper subscriptionBilling;
    private BillingHelper premiumBilling;

    /**
     * Builds the helper on first call and returns the same instance afterwards, so queries,
     * purchase and destroy all act on one helper.
     */
    private BillingHelper getSubscriptionBilling() {
        if (subscriptionBilling == null) {
            final Activity activity = this;
            subscriptionBilling = new BillingHelper(this, "musicplayer.musicapps.music.mp3player.no_ads", "subs", new BillingHelper.PurchaseListener() {
                @Override
                public void onPurchaseFound() {
                    Log.e("iab", "subscription purchased succeed");
                    Logger.getInstance(activity).log("subscription purchased succeed");
                    // Checking the stored flag first means the ad singletons are torn down only on
                    // the first detection, not on every resume.
                    if (!AppPreferences.getInstance(activity).isNoAdUser()) {
                        markSubscribed();
                    }
                }

                @Override
                public void onNotPurchased() {
                    Log.e("iab", "subscription not purchased");
                    Logger.getInstance(activity).log("remove ads not purchased");
                }

                @Override
                public void onPurchaseSuccess() {
                    if (fromSource == 0) {
                        Analytics.trackEvent(activity, "付费订阅","订阅成功/设置页进入");
                    } else if (fromSource == 1) {
                        Analytics.trackEvent(activity, "付费订阅","订阅成功/皮肤页进入");
                    } else if (fromSource == 2) {
                        Analytics.trackEvent(activity, "付费订阅","订阅成功/Drawer菜单");
                    }
                    Log.e("iab", "Purchase success");
                    Logger.getInstance(activity).log("Purchase success");
                    markSubscribed();
                    closeScreen();
                }
            });
        }
        return subscriptionBilling;
    }

    /**
     * Mirrors getSubscriptionBilling for the premium product, checking and setting the VIP flag
     * instead of the no-ads flag.
     */
    private BillingHelper getPremiumBilling() {
        if (premiumBilling == null) {
            final Activity activity = this;
            premiumBilling = new BillingHelper(this, "musicplayer.musicapps.music.mp3player.premium", "inapp", new BillingHelper.PurchaseListener() {
                @Override
                public void onPurchaseFound() {
                    Log.e("iab", "premium purchased succeed");
                    Logger.getInstance(activity).log("premium purchased succeed");
                    if (!AppPreferences.getInstance(activity).isVipUser()) {
                        markPremium();
                    }
                }

                @Override
                public void onNotPurchased() {
                    Log.e("iab", "premium not purchased");
                    Logger.getInstance(activity).log("premium not purchased");
                }

                @Override
                public void onPurchaseSuccess() {
                    if (fromSource == 0) {
                        Analytics.trackEvent(activity, "Premium付费","付费成功/设置页进入");
                    } else if (fromSource == 1) {
                        Analytics.trackEvent(activity, "Premium付费","付费成功/皮肤页进入");
                    } else if (fromSource == 2) {
                        Analytics.trackEvent(activity, "Premium付费","付费成功/Drawer菜单");
                    }
                    Log.e("iab", "Purchase success");
                    Logger.getInstance(activity).log("Purchase success");
                    markPremium();
                    closeScreen();
                }
            });
        }
        return premiumBilling;
    }

    /**
     * Persists the no-ads flag, then calls destroy on the ad and event singletons for this
     * activity.
     */
    private void markSubscribed() {
        AppPreferences.getInstance(this).setNoAdUser(true);
        unregisterBillingListeners();
    }

    private void markPremium() {
        AppPreferences.getInstance(this).setVipUser(true);
        unregisterBillingListeners();
    }

    /**
     * Calls destroy on the interstitial ads singleton and both event buses with this activity;
     * markSubscribed and markPremium both call it.
     */
    private void unregisterBillingListeners() {
        InterstitialAds.getInstance().destroy(this);
        AdsEventBus.getInstance().destroy(this);
        SubscriptionEventBus.getInstance().destroy(this);
    }
}
