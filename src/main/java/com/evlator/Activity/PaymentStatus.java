/*
 * Shows the transaction status text from the "transStatus" intent extra in textView1; showToast
 * shows a long toast of its message with a "Toast: " prefix.
 */
package com.evlator.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evlator.R;

public class PaymentStatus extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_status);

        Intent intent = getIntent();
        TextView textView1 = findViewById(R.id.textView1);
        // A missing extra gives null, which setText shows as empty text.
        textView1.setText(intent.getStringExtra("transStatus"));
    }

    public void showToast(String message) {
        Toast.makeText(this, "Toast: " + message, Toast.LENGTH_LONG).show();
    }
}
