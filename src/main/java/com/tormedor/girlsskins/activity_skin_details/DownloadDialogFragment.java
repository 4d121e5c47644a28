/*
 * Shows a download-choice dialog that cannot be cancelled by the back key or an outside touch,
 * built from an inflated layout. Its three option buttons pass codes 1, 2 and 3 to the listener
 * given to newInstance, and a close button only dismisses it. onCreateDialog stores the screen
 * width, density and smallest width in dp in fields, and onResume later reads them to size the
 * window. So it relies on the dialog lifecycle creating the dialog before resuming. The fragment
 * is retained across configuration changes and clears its dialog's dismiss message when its view
 * is destroyed.
 */
package com.tormedor.girlsskins.activity_skin_details;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tormedor.girlsskins.R;

public class DownloadDialogFragment extends DialogFragment {
    /**
     * Pixels per dp, read in onCreateDialog; onResume multiplies dp widths by it.
     */
    private float density = 0;
    /**
     * Width in pixels of the default display, caps the dialog width in onResume.
     */
    private int screenWidth = 0;
    /**
     * Smallest screen width in dp, picks the width tier in onResume.
     */
    private int smallestWidthDp = 0;
    /**
     * Set by newInstance; held by this dialog only, so it goes with the dialog.
     */
    private OptionListener optionListener;

    /**
     * The premium flag goes into the argument bundle, but the listener lives only in a field and
     * is not part of the arguments.
     */
    public static DownloadDialogFragment newInstance(boolean isPremium, OptionListener listener) {
        Bundle args = new Bundle();
        args.putBoolean("isPremium", isPremium);
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        fragment.setArguments(args);
        fragment.optionListener = listener;

        // With cancel turned off, the dialog closes only through an explicit dismiss, such as the
        // close button's.
        fragment.setCancelable(false);
        return fragment;
    }

    public DownloadDialogFragment() {}

    public interface OptionListener {
        void onOptionSelected(int option);
    }

    /**
     * Needs the listener set by newInstance, since it is called without a null check.
     */
    private void notifyOptionSelected(int option) {
        optionListener.onOptionSelected(option);
    }

    // Clear the dismiss message of the dialog before its view is destroyed
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // A retained fragment's dialog would otherwise send its dismiss message as the view is
        // torn down on a configuration change, closing a dialog that should survive it.
        if (dialog != null && getRetainInstance()) dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() == null) return;
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow == null) return;

        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Tiers are exclusive at 360, so 360dp gets 300 and 361 to 599 gets 350. For example,
        // 400dp at density 2.0 gives 700px, which is under a 1080px screen, so the width is 700.
        int cellWidth = 300;
        if (smallestWidthDp > 360 && smallestWidthDp < 600) cellWidth = 350;
        else if (smallestWidthDp >= 600 && smallestWidthDp < 720) cellWidth = 420;
        else if (smallestWidthDp >= 720) cellWidth = 520;

        // When the tier width does not fit, the dialog takes the screen width less 40dp. For
        // example, 520dp at density 2.0 is 1040px against a 1000px screen, giving 1000 - 80 = 920.
        layoutParams.width = (int)(cellWidth*density) < screenWidth ?
                (int)(cellWidth*density) : screenWidth -(int)(40*density);

        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its listener field, across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null || getActivity().isFinishing()) dismiss();

        // Measurements are cached here for onResume, which runs after the dialog exists.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        density = getResources().getDisplayMetrics().density;
        smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.DiamondDialog);
        // Inflated with no parent, since the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_download,null);
        ImageButton dialogCloseBtn = view.findViewById(R.id.dialogCloseBtn);
        Button galleryBtn = view.findViewById(R.id.btnToGallery);
        Button mcftBtn = view.findViewById(R.id.btnToMcft);
        Button mcftTrialBtn = view.findViewById(R.id.btnToMcftTrial);

        dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Option codes are 1 for gallery, 2 for mcft and 3 for mcft trial; none of these dismiss
        // the dialog, leaving that to the listener.
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOptionSelected(1);
            }
        });

        mcftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOptionSelected(2);
            }
        });

        mcftTrialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOptionSelected(3);
            }
        });

        builder.setView(view);

        return builder.create();
    }
}
