package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ payment screen: no payment channel exists here, so it answers
 * pay_result "fail" with an error_msg. Only a test's own call to answerNextPayment may make the
 * next payment answer "success" or "cancel".
 */
public class PaymentActivity extends Activity {
    private static String nextResult;

    /** Test switch: the next payment answers with this pay_result ("success" or "cancel"), once. */
    public static void answerNextPayment(String payResult) {
        nextResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (nextResult == null) {
            data.putExtra("pay_result", "fail").putExtra("error_msg", "no payment channel available");
        } else {
            data.putExtra("pay_result", nextResult);
            nextResult = null;
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
