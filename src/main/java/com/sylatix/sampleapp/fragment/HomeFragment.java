/*
 * Shows a numeric keypad for entering a payment amount and starts processing once it is confirmed.
 * Digit buttons append to the amount text, del removes the last character, and a long press on del
 * clears it. Pressing OK, or arriving with amount, currency and trxId arguments whose currency
 * matches the library default, calls onStartOperation. That method converts the amount to
 * hundredths, saves it under "AMOUNT" and replaces this fragment with ProcessingFragment, passing
 * on the same arguments.
 */
package com.sylatix.sampleapp.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.sylatix.sampleapp.R;
import com.sylatix.sampleapp.models.MposLibraryStatus;

public class HomeFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {
    private final String TAG = "HomeFragment";
    private View            rootView;
    /**
     * Returns null until onCreateView has run.
     */
    public View getRootView() {
        return rootView;
    }

    private TextView        amount;

    /**
     * Bundle.getFloat returns 0 when the key is absent, so this is only null when there are no
     * arguments at all.
     */
    private Float getAmount() { return getArguments() != null ? getArguments().getFloat("amount") : null; }

    private String getCurrency() { return getArguments() != null ? getArguments().getString("currency") : null; }

    private String getTrxId() { return getArguments() != null ? getArguments().getString("trxId") : null; }

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        final MposLibraryStatus mpos = getMposLibraryStatus(this.getActivity());
        setUpClickListeners(rootView);
        amount = rootView.findViewById(R.id.amount);

        // The currency label always shows the library's default currency, not the currency
        // argument.
        String currencyInLib = mpos.getDefaultCurrency();
        TextView currencyText = rootView.findViewById(R.id.currency_text);
        currencyText.setText(currencyInLib);

        // The automatic start needs all three arguments and a case-insensitive currency match, so
        // "eur" passes for "EUR"; on a mismatch a toast is shown and nothing starts.
        if (getAmount() != null && getCurrency() != null && getTrxId() != null) {
            if(getCurrency().equalsIgnoreCase(currencyInLib)) {
                // The amount is written into the TextView first because onStartOperation reads the
                // amount from the view, not from the arguments.
                amount.setText(String.valueOf(getAmount()));

                onStartOperation();
            } else {
                Toast.makeText(getContext(), "Invalid currency, should be: " + currencyInLib, Toast.LENGTH_LONG).show();
            }
        }
        return rootView;
    }

    /**
     * To set click listeners to all elements
     */
    private void setUpClickListeners(View rootView) {
        rootView.findViewById(R.id.one).setOnClickListener(this);
        rootView.findViewById(R.id.two).setOnClickListener(this);
        rootView.findViewById(R.id.three).setOnClickListener(this);
        rootView.findViewById(R.id.four).setOnClickListener(this);
        rootView.findViewById(R.id.five).setOnClickListener(this);
        rootView.findViewById(R.id.six).setOnClickListener(this);
        rootView.findViewById(R.id.seven).setOnClickListener(this);
        rootView.findViewById(R.id.eight).setOnClickListener(this);
        rootView.findViewById(R.id.nine).setOnClickListener(this);
        rootView.findViewById(R.id.del).setOnClickListener(this);
        rootView.findViewById(R.id.zero).setOnClickListener(this);
        rootView.findViewById(R.id.ok).setOnClickListener(this);
        // del gets both listeners: a tap deletes one character and a long press clears the field.
        rootView.findViewById(R.id.del).setOnLongClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the activity title while this fragment is shown.
        getActivity().setTitle(null);
    }

    @Override
    public void onClick(View v) {
        // Maps each keypad id to its digit; any other id is only logged.
        switch(v.getId()){
            case(R.id.del):
                delText();
                break;
            case(R.id.eight):
                addText("8");
                break;
            case(R.id.five):
                addText("5");
                break;
            case(R.id.four):
                addText("4");
                break;
            case(R.id.nine):
                addText("9");
                break;
            case(R.id.ok):
                onStartOperation();
                break;
            case(R.id.one):
                addText("1");
                break;
            case(R.id.seven):
                addText("7");
                break;
            case(R.id.six):
                addText("6");
                break;
            case(R.id.three):
                addText("3");
                break;
            case(R.id.two):
                addText("2");
                break;
            case(R.id.zero):
                addText("0");
                break;
            default:
                Log.e(TAG,"onClick: unIdentified ButtonID was encountered");
        }
    }

    private void delText() {
        // Does nothing on empty text, so repeated taps on del are harmless.
        if(amount.getText().length()>0) {
            amount.setText(amount.getText().subSequence(0, amount.getText().length() - 1));
        }
    }

    private void addText(final CharSequence c){
        // Length and leading zeros are not limited: "0" then "5" gives "05", which still parses as
        // 5.
        amount.setText(amount.getText().toString() + c);
    }

    @Override
    public boolean onLongClick(View v) {
        if(v.getId() == R.id.del) {
            amount.setText("");
            // Returning true consumes the long press, so no tap-delete follows it.
            return true;
        }
        return false;

    }

    private void onStartOperation(){
        Fragment fragment = new ProcessingFragment();
        // ProcessingFragment receives the same arguments, including any trxId.
        if(getArguments() != null) {
            fragment.setArguments(getArguments());
        }

        String amountStr = amount.getText().toString();

        // The length check runs first, so an empty field never reaches parseFloat; text from the
        // arguments can hold a decimal, e.g. "12.5".
        if (amountStr.length()>0 && Float.parseFloat(amountStr)>0) {
            // Converts to hundredths: 12.5 becomes 1250.0.
            float amountPoints = (Float.parseFloat(amountStr)*100);
            getDataManager().saveFloatData("AMOUNT", amountPoints );
            // Reads the value back from the data manager, so the logged number is what was stored.
            amountPoints = getDataManager().getFloatData("AMOUNT");
            Log.e(TAG, "onStartOperation: "+amountPoints);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replaces whatever is shown in content_frame, which is where this fragment is
            // expected to sit.
            transaction.replace(R.id.content_frame,fragment);
            transaction.commit();
        } else {
            // A zero or empty amount only shows the invalid-amount snackbar and stays on this
            // screen.
            Snackbar.make(rootView, R.string.invalid_amount, Snackbar.LENGTH_SHORT).show();
        }
    }
}
