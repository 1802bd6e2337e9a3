/*
 * Decides how a user gets into a digital guidebook and opens the matching screen.
 * purchaseDigitalGuidebook opens it at once when it is already purchased or downloaded, and limits
 * free guidebooks to three downloads unless the user has donated. Paid guidebooks go through the
 * in-app billing helper, which is set up first if needed. A completed purchase, or a donation on a
 * free guidebook, is recorded on the guidebook and saved to the database by savePurchaseAndOpen,
 * which also opens it. The open methods pick a single-guidebook or pack activity from the
 * guidebook type and pass the guidebook as an intent extra.
 */
package fr.alrorex.activities.guidebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Purchase;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.DigitalGuidebookContentProvider;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.PreferencesHelper;

/**
 * Helper handling the purchase and the opening of digital guidebooks.
 */
public class DigitalGuidebookHelper {

    private static final String TAG = DigitalGuidebookHelper.class.getSimpleName();

    /**
     * Extra key under which startGuidebookActivity stores the guidebook in every intent it builds.
     */
    public static final String GUIDEBOOK_EXTRA = "currentGuidebook";

    /**
     * Both fields refer to the activity passed to the constructor.
     */
    private Context context;
    private Activity activity;

    public DigitalGuidebookHelper(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    public void purchaseDigitalGuidebook(final DigitalGuidebook digitalGuidebook) {
        // Guidebooks already purchased or already downloaded open without any further check.
        if (digitalGuidebook.isPurchased() || PreferencesHelper.isDigitalGuidebookDownloaded(this.context, digitalGuidebook)) {
            openDigitalGuidebook(digitalGuidebook);
        } else {
            if (digitalGuidebook.isFree()) {
                // Without a donation, free guidebooks are capped. With 3 or more free downloads
                // counted, the user only gets a dialog; with 2, the guidebook opens without being
                // marked as purchased.
                if (!PreferencesHelper.hasDonated(this.context)) {
                    long digitalGuidebookDownloaded = PreferencesHelper.countFreeDigitalGuidebooksDownloaded(this.context);

                    if (digitalGuidebookDownloaded >= 3) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
                        alertDialog.setMessage(R.string.max_guidebooks_downloaded_in_limited_version);
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(R.string.ok, null);
                        alertDialog.create().show();
                    } else {
                        // In this case, do not mark the digital guidebook as purchased
                        openDigitalGuidebook(digitalGuidebook);
                    }
                } else {
                    // Donation done => set as purchased and open it
                    savePurchaseAndOpen(null, digitalGuidebook);
                }
            } else {
                // Check for in-app purchases
                if (CAApplication.getIabHelper(this.context).isSetupDone()) {
                    // Billing is ready, launch the purchase
                    launchPurchaseFlow(digitalGuidebook);
                } else {
                    if (!CAApplication.getIabHelper(this.context).isSetupDone()) {
                        // Start setup. This is asynchronous and listener is invoked when it's finished
                        CAApplication.getIabHelper(this.context).startSetup(new IabHelper.OnIabSetupFinishedListener() {
                            public void onIabSetupFinished(IabResult result) {
                                if (!result.isSuccess()) {
                                    Log.w(TAG, "IaB setup error: " + result.toString());
                                    AndroidUtils.alert(DigitalGuidebookHelper.this.context, DigitalGuidebookHelper.this.context.getString(R.string.error_iab_setup));
                                } else {
                                    launchPurchaseFlow(digitalGuidebook);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void launchPurchaseFlow(final DigitalGuidebook digitalGuidebook) {
        // Starts the store purchase for the guidebook's SKU with request code 101. Any other
        // response code shows an error toast, and a success without Purchase data shows a blocking
        // dialog; only a success with data reaches savePurchaseAndOpen.
        CAApplication.getIabHelper(this.context).launchPurchaseFlow(this.activity, digitalGuidebook.getAndroidIabSku(), 101,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // 0: purchase OK, 7: item already owned
                        if (result.getResponse() != 0
                                && result.getResponse() != 7) {
                            Log.e(TAG, "Error purchasing guidebook: " + result.getResponse());
                            Toast.makeText(DigitalGuidebookHelper.this.context, DigitalGuidebookHelper.this.context.getString(R.string.error_purchasing), Toast.LENGTH_LONG).show();
                        } else if (info == null) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DigitalGuidebookHelper.this.context);
                            alertDialog.setMessage(R.string.in_app_problem);
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(R.string.ok, null);
                            alertDialog.create().show();
                        } else {
                            savePurchaseAndOpen(info, digitalGuidebook);
                        }
                    }
                });
    }

    /**
     * Marks the guidebook purchased in memory, adding the store's purchase JSON and signature when
     * a Purchase is given; the donation path passes null and sets only the flag. The guidebook is
     * opened before the database update runs, so the intent carries the object with the flag
     * already set. The helper is opened and closed just for this one update.
     */
    private void savePurchaseAndOpen(Purchase info, DigitalGuidebook digitalGuidebook) {
        digitalGuidebook.setPurchased(true);
        if(info != null) {
            digitalGuidebook.setPurchaseData(info.getOriginalJson());
            digitalGuidebook.setPurchaseSignature(info.getSignature());
        }
        openDigitalGuidebook(digitalGuidebook);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this.context);
        databaseHelper.open();
        DigitalGuidebookContentProvider.getInstance(databaseHelper).updateDigitalGuidebook(digitalGuidebook);
        databaseHelper.close();
    }

    public void openDigitalGuidebook(DigitalGuidebook digitalGuidebook) {
        // UNITARY guidebooks open the single-guidebook screen; any other type opens the pack
        // screen.
        if (digitalGuidebook.getType() == DigitalGuidebook.Type.UNITARY) {
            startGuidebookActivity(DigitalGuidebookActivity.class, digitalGuidebook);
        } else {
            startGuidebookActivity(DigitalGuidebookPackActivity.class, digitalGuidebook);
        }
    }

    public void openDigitalGuidebookPreview(DigitalGuidebook digitalGuidebook) {
        // Same type split as openDigitalGuidebook, for the preview screens.
        if (digitalGuidebook.getType() == DigitalGuidebook.Type.UNITARY) {
            startGuidebookActivity(DigitalGuidebookPreviewActivity.class, digitalGuidebook);
        } else {
            startGuidebookActivity(DigitalGuidebookPackPreviewActivity.class, digitalGuidebook);
        }
    }

    private void startGuidebookActivity(Class<?> clazz, DigitalGuidebook digitalGuidebook) {
        // Started from the stored activity, with the guidebook passed under GUIDEBOOK_EXTRA.
        Intent intent = new Intent(this.context, clazz);
        intent.putExtra(GUIDEBOOK_EXTRA, digitalGuidebook);
        this.activity.startActivity(intent);
    }
}
