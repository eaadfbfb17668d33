/*
 * Starts PaymentStatus with a transStatus extra and checks that textView1 shows that string
 * unchanged.
 */
package com.evlator.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evlator.AppTestSupport;
import com.evlator.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentStatusTest extends AppTestSupport {

    @Test
    public void showsTransStatus() {
        Intent intent = new Intent(context, PaymentStatus.class).putExtra("transStatus", "Transaction Successful");
        // setup() runs create, start and resume, so the text must be in place once the activity is
        // shown.
        PaymentStatus status = Robolectric.buildActivity(PaymentStatus.class, intent).setup().get();
        assertEquals("Transaction Successful", ((TextView) status.findViewById(R.id.textView1)).getText().toString());
    }
}
