/*
 * Donation screen with a single button that buys the donation SKU through the application-wide
 * IabHelper. onCreateView disables the button, then either labels it as already owned from saved
 * preferences, or shows the known price, runs billing setup if needed and calls queryDonation.
 * queryDonation enables the button and refreshes the shared CAApplication.mCachedInventory, which
 * updateDonateButton uses for the price. A click runs setup first when needed and then launches
 * the purchase flow, whose result reaches mPurchaseFinishedListener.
 */
package fr.alrorex.activities.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.android.vending.billing.utils.SkuDetails;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.utils.AndroidUtils;
import fr.alrorex.utils.PreferencesHelper;

import java.util.Collections;

public class UnlockFragment extends Fragment
{
    private static final String TAG = "UnlockFragment";

    /**
     * Assigned by UnlockFragment_ViewBinding, which also routes its clicks to onDonateButtonClick.
     */
    @BindView(R.id.donate_button)
    Button mDonateButton;

    /**
     * A null result, or any response other than OK or ITEM_ALREADY_OWNED, only shows an error
     * toast and leaves the button as it was, so the user can try again. Either accepted response
     * records the donation through PreferencesHelper.didDonate and disables the button. The two
     * responses differ only in the toast shown.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (result == null || (result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_OK && result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED))
            {
                Toast.makeText(UnlockFragment.this.getActivity(), getString(R.string.error_purchasing), Toast.LENGTH_LONG).show();
            }
            else
            {
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK)
                {
                    Toast.makeText(UnlockFragment.this.getActivity(), getString(R.string.donation_successful), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(UnlockFragment.this.getActivity(), getString(R.string.donation_already_owned), Toast.LENGTH_SHORT).show();
                }

                PreferencesHelper.didDonate(UnlockFragment.this.getActivity());

                mDonateButton.setEnabled(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.unlock, container, false);
        ButterKnife.bind(this, view);

        // The button stays disabled until billing setup succeeds and queryDonation enables it. In
        // the already-donated branch it stays disabled.
        mDonateButton.setEnabled(false);

        if (PreferencesHelper.hasDonated(this.getActivity()))
        {
            // A donation is already recorded, so no billing setup or inventory query happens.
            mDonateButton.setText(getString(R.string.donation_already_owned));
        }
        else
        {
            // Shows a price straight away, from the cached inventory or saved preferences, before
            // any network query returns.
            updateDonateButton();

            // The helper is shared through CAApplication, so setup runs only while it is not yet
            // done. If setup fails, an alert is shown and the button stays disabled.
            if (!CAApplication.getIabHelper(getActivity().getApplicationContext()).isSetupDone())
            {
                CAApplication.getIabHelper(getActivity().getApplicationContext()).startSetup(new IabHelper.OnIabSetupFinishedListener()
                {
                    @Override
                    public void onIabSetupFinished(IabResult result)
                    {
                        if (!result.isSuccess())
                        {
                            Log.w(TAG, "IaB setup error: " + result.toString());
                            AndroidUtils.alert(UnlockFragment.this.getActivity(), getString(R.string.error_iab_setup));
                        }
                        else
                        {
                            queryDonation();
                        }
                    }
                });
            }
            else
            {
                queryDonation();
            }
        }

        return view;
    }

    private void queryDonation()
    {
        // Enabled even without a network connection. A click then shows the network-unavailable
        // toast instead of buying.
        mDonateButton.setEnabled(true);

        if (AndroidUtils.isNetworkAvailable(getActivity()))
        {
            // Makes sure there is an Inventory object to pass to queryInventoryAsync.
            if (CAApplication.mCachedInventory == null)
            {
                CAApplication.mCachedInventory = new Inventory();
            }

            // The true flag asks for SKU details for the donation SKU only. The callback replaces
            // the cache only with a non-null inventory, and refreshes the button text either way.
            CAApplication.getIabHelper(getActivity().getApplicationContext()).queryInventoryAsync(CAApplication.mCachedInventory, true, Collections.singletonList(PreferencesHelper.getDonationSku()), new IabHelper.QueryInventoryFinishedListener()
            {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                {
                    if (inventory != null)
                    {
                        CAApplication.mCachedInventory = inventory;
                    }

                    updateDonateButton();
                }
            });
        }
    }

    /**
     * If the cached inventory has details for the donation SKU, their price is saved to
     * preferences first. The label is then built from the saved price, so a price cached earlier
     * is still shown when offline.
     */
    private void updateDonateButton()
    {
        if (CAApplication.mCachedInventory != null)
        {
            SkuDetails skuDetails = CAApplication.mCachedInventory.getSkuDetails(PreferencesHelper.getDonationSku());
            if (skuDetails != null)
            {
                PreferencesHelper.cacheDonationPrice(getActivity(), skuDetails.getPrice());
            }
        }

        mDonateButton.setText(getString(R.string.donate_button, PreferencesHelper.getDonationPrice(getActivity())));
    }

    @OnClick(R.id.donate_button)
    public void onDonateButtonClick()
    {
        if (AndroidUtils.isNetworkAvailable(getActivity()))
        {
            if (CAApplication.getIabHelper(getActivity().getApplicationContext()).isSetupDone())
            {
                // 101 is the request code passed with the purchase flow for the donation SKU.
                CAApplication.getIabHelper(getActivity().getApplicationContext()).launchPurchaseFlow(this.getActivity(), PreferencesHelper.getDonationSku(), 101, mPurchaseFinishedListener);
            }
            else
            {
                // If billing is not set up yet, it is set up here first, and the purchase starts
                // only after setup succeeds.
                CAApplication.getIabHelper(getActivity().getApplicationContext()).startSetup(new IabHelper.OnIabSetupFinishedListener()
                {
                    @Override
                    public void onIabSetupFinished(IabResult result)
                    {
                        if (!result.isSuccess())
                        {
                            Log.w(TAG, "IaB setup error: " + result.toString());
                            AndroidUtils.alert(UnlockFragment.this.getActivity(), getString(R.string.error_iab_setup));
                        }
                        else
                        {
                            CAApplication.getIabHelper(getActivity().getApplicationContext()).launchPurchaseFlow(UnlockFragment.this.getActivity(), PreferencesHelper.getDonationSku(), 101, mPurchaseFinishedListener);
                        }
                    }
                });
            }
        }
        else
        {
            // Without a network connection, only this toast is shown.
            Toast.makeText(this.getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }
}
