/*
 * Screen for buying points: a ViewPager of PointsPagerAdapter pages under a SlidingTabLayout, plus
 * an IabHelper whose setup, inventory and purchase results arrive through listener fields.
 * onCreate passes handleSetupResult to billingHelper.a; on success inventoryListener is passed to
 * billingHelper.a, and its results go to PointsBilling.handleInventory. The balance text comes
 * from SayHiSettings.points and is refreshed on start, restart, activity results and
 * purchaseReceiver broadcasts, and the receiver is registered from onStart to onStop. onDestroy
 * sets billingHelper to null, and the async listeners return early when they find it null.
 */
package com.velbetro.sayhi.points;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.melrabex.chatroulette.callback.PurchaseCallback;
import com.melrabex.chatroulette.utils.AppUtils;
import com.velbetro.sayhi.BillingUtils;
import com.velbetro.sayhi.SayHiSettings;

import common.customview.SlidingTabLayout;
import common.utils.ActivityUtils;
import common.utils.ErrorLog;
import common.utils.ToastUtils;

import live.aha.n.SayHiLayoutIds;
import live.aha.n.SayHiStringIds;
import live.aha.n.SayHiViewIds;
import live.aha.n.SwipeActionBarActivity;

public class BuyPointsActivity extends SwipeActionBarActivity {
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    private PointsPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;

    SetupListener setupListener;
    PointsItem pointsItem;
    /**
     * The last balance shown; purchaseReceiver compares against it to skip updates that change
     * nothing.
     */
    int points;

    IabHelper billingHelper;
    /**
     * Cleared in onPause and set in onResume; purchaseReceiver ignores the chrl.aem broadcast
     * while it is false.
     */
    boolean resumed = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setupContentView(this, SayHiLayoutIds.activity_buy_points);
        this.billingHelper = new IabHelper(this);
        // handleSetupResult is the only path from onCreate to inventoryListener.
        this.billingHelper.a(result -> this.handleSetupResult(result));

        this.viewPager = (ViewPager) findViewById(SayHiViewIds.points_pager);
        this.pagerAdapter = new PointsPagerAdapter(this, this);

        // Set up the ViewPager with the sections adapter.
        viewPager.a(this.pagerAdapter);
        this.tabLayout = (SlidingTabLayout) findViewById(SayHiViewIds.points_tabs);

        tabLayout.setTabViewLayout(SayHiLayoutIds.points_tab);
        tabLayout.setViewPager(viewPager);
    }
    /**
     * Logs and stops when result.a() is false. The null check covers a helper that onDestroy
     * cleared before this result arrived.
     */
    private void handleSetupResult(IabResult result) {
        if (!result.a()) {
            Log.e("BuyPointsActivity", "Problem setting up in-app billing: " + result);
            return;
        }
        try {
            if(this.billingHelper != null) {
                this.billingHelper.a(this.inventoryListener);
            }
        } catch (IllegalStateException e) {
            ErrorLog.log("BuyPointsActivity", "IllegalStateException",e);
            // Retry the inventory query a second later on the UI thread.
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        // Checked again after the sleep because onDestroy may have cleared the
                        // field in the meantime.
                        if (BuyPointsActivity.this.billingHelper != null) {
                            BuyPointsActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        BuyPointsActivity.this.billingHelper.a(BuyPointsActivity.this.inventoryListener);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            })).start();
        }
    }

    private static void onDialogNegativeClick(DialogInterface dialog, int id) {
    }

    /**
     * The receiver registered here is unregistered in onStop, so registrations stay paired across
     * start and stop cycles.
     */
    protected void onStart() {
        super.onStart();

        this.registerReceiver(this.purchaseReceiver, this.intentFilter);

        this.points = SayHiSettings.points;
        // A negative stored balance leaves the balance text unchanged.
        if (this.points >= 0) {
            f().b(getString(SayHiStringIds.points_balance, String.valueOf(this.points)));
        }
    }

    /**
     * Shows the cached points without reading SayHiSettings again; the onStart that follows a
     * restart reads them again.
     */
    protected void onRestart() {
        super.onRestart();

        this.f().b(getString(SayHiStringIds.points_balance, String.valueOf(this.points)));
    }

    protected void onStop() {
        super.onStop();

        this.unregisterReceiver(this.purchaseReceiver);
        // Any BillingUtils progress is dismissed here, because the broadcasts that would dismiss
        // it are no longer received.
        BillingUtils.dismissProgress();
    }

    /**
     * Setting billingHelper to null after billingHelper.a() makes the pending listeners return
     * early; exceptions from that call are ignored.
     */
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (this.billingHelper != null) {
                this.billingHelper.a();
                this.billingHelper = null;
            }
        } catch (Exception e) {
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    /**
     * Ids 1 and 2 give warning dialogs; 0 and any other id give no dialog.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
            default:
                return null;
            case 1:
                return createAlertDialog(SayHiStringIds.billing_warning_title, SayHiStringIds.billing_warning_message);
            case 2:
                return createAlertDialog(SayHiStringIds.purchase_warning_title, SayHiStringIds.purchase_warning_message);
        }
    }

    /**
     * Built non-cancelable, so it closes only through its buttons; OK has no listener, and the
     * negative button calls onDialogNegativeClick, which does nothing.
     */
    private Dialog createAlertDialog(int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(SayHiStringIds.dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onDialogNegativeClick(dialog, id);
                    }
                });
        return builder.create();
    }

    /**
     * Returns when the helper is gone or when result.b() is true; otherwise it calls
     * PointsBilling.onPurchaseSucceeded.
     */
    public final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public final void a(IabResult result, Purchase purchase) {
            if (BuyPointsActivity.this.billingHelper == null) {
                return;
            }
            new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);
            if (result.b()) {
                return;
            }
            IabHelper helper = BuyPointsActivity.this.billingHelper;

            PurchaseCallback callback = (i,o) -> BuyPointsActivity.consumePurchase(helper, purchase, i, o);
            PointsBilling.onPurchaseSucceeded();
        }
    };

    /**
     * Passes purchase and PointsBilling.consumeListener to helper.a only when code is 0;
     * exceptions are logged, not rethrown.
     */
    private static void consumePurchase(IabHelper helper, Purchase purchase, int code, Object data) {
        if(code == 0) {
            try {
                helper.a(purchase, PointsBilling.consumeListener);
            } catch (Exception e) {
                ErrorLog.log("BuyPointsActivity", e);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // If a helper exists, the result goes straight to billingHelper.a. If it was cleared, a
        // new helper is created, and the result is passed to it only after its setup succeeds.
        try {
            if (this.billingHelper != null) {
                this.billingHelper.a(requestCode, resultCode, intent);
            } else {
                this.billingHelper = new IabHelper(this);
                Log.e("BuyPointsActivity", "Starting setup.");
                this.billingHelper.a(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        Log.e("BuyPointsActivity", "Setup finished.");
                        if (result.a()) {
                            BuyPointsActivity.this.billingHelper.a(BuyPointsActivity.this.inventoryListener);
                            BuyPointsActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    IabHelper helper = BuyPointsActivity.this.billingHelper;
                                    // When billingHelper.a returns false, the result falls back to
                                    // the default activity handling.
                                    if (!helper.a(requestCode, resultCode, intent)) {
                                        BuyPointsActivity.super.onActivityResult(requestCode, resultCode, intent);
                                    }
                                    return;
                                }
                            });
                        }

                    }
                });
            }

            // The balance text is refreshed on both branches, before a newly created helper
            // finishes setup; any exception in this method is logged.
            points = SayHiSettings.points;
            f().b(getString(SayHiStringIds.points_balance, String.valueOf(this.points)));
            return;
        } catch (Exception e) {
            ErrorLog.log("BuyPointsActivity", "ERROR in BuyPoints onActResult!!", e);
        }
    }

    /**
     * Ignores results that arrive after onDestroy and logs a failure when result.b() is true;
     * otherwise it passes the inventory and the helper to PointsBilling.handleInventory.
     */
    final IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public final void a(IabResult result, Inventory inventory) {
            if (BuyPointsActivity.this.billingHelper == null) {
                return;
            }
            if (result.b()) {
                Log.e("BuyPointsActivity","ERROR: Failed to query inventory: " + result);
                return;
            }
            PointsBilling.handleInventory(inventory, BuyPointsActivity.this.billingHelper);
        }
    };

    /**
     * For chrl.aem while resumed, a chrl.dt extra of 127 dismisses the progress and shows
     * points_notice, and other values do nothing. For aha.ptschngd, the text updates only when the
     * stored points are positive and differ from those shown. Any exception dismisses the progress
     * and is logged.
     */
    private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("chrl.aem")) {
                    if (!BuyPointsActivity.this.resumed) {
                        return;
                    }
                    if (intent.getIntExtra("chrl.dt", -1) == 127) {
                        BillingUtils.dismissProgress();
                        ToastUtils.show(BuyPointsActivity.this, SayHiStringIds.points_notice);
                        return;
                    }
                } else if (action.equals("aha.ptschngd")) {
                    int points = SayHiSettings.points;
                    if (points != BuyPointsActivity.this.points && points > 0) {
                        BuyPointsActivity.this.points = points;

                        BuyPointsActivity.this.f().b(BuyPointsActivity.this.getString(SayHiStringIds.points_balance, String.valueOf(points)));
                        BillingUtils.dismissProgress();
                        return;
                    }
                }
            } catch (Exception e) {
                BillingUtils.dismissProgress();
                ErrorLog.log("BuyPointsActivity", "ERROR in onReceive", e);
            }
        }
    };
    private final IntentFilter intentFilter;

    {
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction("chrl.aem");
        this.intentFilter.addAction("aha.ptschngd");
    }

    protected void onResume() {

        // Accepts chrl.aem broadcasts again.
        this.resumed = true;
        super.onResume();
    }

    protected void onPause() {
        super.onPause();

        this.resumed = false;
    }

    /**
     * The one matching item id navigates up through ActivityUtils and consumes the event; every
     * other id goes to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != 16908332) {
            return super.onOptionsItemSelected(item);
        } else {
            ActivityUtils.navigateUp(this);
            return true;
        }
    }
}
