/*
 * Builds a non-cancelable AlertDialog with an age field and validates the entry only when OK is
 * tapped. A number goes to confirmAge, which sets App.ageConsent and the age preference, then the
 * ad rating, then the server report, then the listener, and finally dismisses the dialog. The
 * listener is kept in a static field that every newInstance call overwrites.
 */
package com.tormedor.girlsskins.dialogs.age;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.util.AdConsentHelper;

/**
 * Asks the user's age. A confirmed age is saved, sets the ad content rating and is reported to
 * the server; an empty or non-number entry keeps the dialog open.
 */
public class AgeDialog extends DialogFragment {

    public interface AgeConfirmListener {
        /**
         * isAdult is age >= 18, so 17 gives false and 18 gives true.
         */
        void onConfirmed(boolean isAdult);
    }

    /**
     * Static, as in DownloadDialogFragment, so a dialog brought back after recreation still
     * reaches the listener of the latest newInstance call.
     */
    private static AgeConfirmListener confirmListener;

    public static AgeDialog newInstance(AgeConfirmListener listener) {
        confirmListener = listener;
        AgeDialog dialog = new AgeDialog();
        // Together with setCanceledOnTouchOutside(false) below, this stops back and outside taps
        // from closing the dialog, so only a parsed age ends it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null root is fine here because the dialog supplies the view's parent.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_age, null);
        final EditText ageInput = view.findViewById(R.id.ageInput);
        final TextView ageError = view.findViewById(R.id.ageError);
        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.age_title)
                .setView(view)
                .setPositiveButton(R.string.btn_ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // The button is wired after show, so that a refused entry does not close the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns the button only once the dialog is shown, which is why the
                // wiring waits for onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int age;
                        try {
                            // Spaces are trimmed, so " 30 " gives 30; "", "abc" and numbers beyond
                            // int range throw and show the error instead.
                            age = Integer.parseInt(ageInput.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            // Nothing in this dialog hides the error again.
                            ageError.setVisibility(View.VISIBLE);
                            return;
                        }
                        confirmAge(age);
                    }
                });
            }
        });
        return dialog;
    }

    private void confirmAge(int age) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        App.ageConsent = age;
        prefs.edit().putInt("age", age).apply();
        AdConsentHelper.applyContentRating(prefs, age);
        AdConsentHelper.reportAge(requireContext().getApplicationContext(), age);
        if (confirmListener != null) {
            confirmListener.onConfirmed(age >= 18);
        }
        dismiss();
    }
}
