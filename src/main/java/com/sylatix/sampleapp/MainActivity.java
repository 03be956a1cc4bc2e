/*
 * Starts the app on the keypad screen and lets the menu open the stored transaction list on top of
 * it. On first creation the launching intent's extras go to the keypad as its arguments, so a
 * caller can hand in a payment. A list opened from the menu is put on the back stack, so Back
 * returns to the keypad.
 */
package com.sylatix.sampleapp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.sylatix.sampleapp.fragment.HomeFragment;
import com.sylatix.sampleapp.fragment.TransactionListFragment;

/**
 * The launcher: the keypad, given the launching intent's extras ("amount", "currency", "trxId") so
 * that another app can start a payment, and the transaction list from the menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the shown screen
        // itself, and adding a keypad here would stack a second one over it.
        if (savedInstanceState == null) {
            HomeFragment home = new HomeFragment();
            // The extras are passed as they are and are null when the intent has none.
            home.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, home).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_transactions) {
            // Added to the back stack, so Back pops the list and shows the keypad that it
            // replaced.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new TransactionListFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
