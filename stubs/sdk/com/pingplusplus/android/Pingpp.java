package com.pingplusplus.android;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android.Pingpp): the payment screen is
 * the stand-in PaymentActivity, which answers unpaid.
 */
public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    /** Opens the payment screen for the charge; its answer comes to the fragment's onActivityResult. */
    public static void createPayment(Fragment fragment, String charge, String qqWalletScheme) {
        // qqWalletScheme is ignored in this stub; Ping++ uses it to return from QQ Wallet.
        fragment.startActivityForResult(new Intent(fragment.getContext(), PaymentActivity.class)
                .putExtra("charge", charge), REQUEST_CODE_PAYMENT);
    }
}
