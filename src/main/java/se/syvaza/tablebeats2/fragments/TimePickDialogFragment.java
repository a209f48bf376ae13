/*
 * Dialog that lets the user pick a whole number of minutes and reports the choice to its host
 * activity. instance turns seconds into a minute of the hour stored in the arguments,
 * onCreateDialog seeds a 0 to 59 picker from it, and the Set button writes the pick back as
 * seconds into total before calling the listener. Cancel only notifies the listener and leaves
 * total as it was.
 */
package se.syvaza.tablebeats2.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import se.syvaza.tablebeats2.R;
import se.syvaza.tablebeats2.interfaces.DialogListener;

public class TimePickDialogFragment extends DialogFragment{

    private DialogListener listener;

    private static final String ARG_MIN = "arg_min";

    public int total;

    public static TimePickDialogFragment instance(int seconds){

        // Drops whole hours: 3725 seconds leaves 125, giving 2 minutes, which fits the picker's 0
        // to 59 range.
        final int minutes = seconds % 3600 / 60;

        final Bundle bundle = new Bundle();
        bundle.putInt(ARG_MIN, minutes);

        final TimePickDialogFragment frag = new TimePickDialogFragment();
        frag.setArguments(bundle);

        return frag;

    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The host must implement DialogListener, otherwise this fails as soon as the dialog
        // attaches.
        try {
            // The host activity receives the dialog's events
            listener = (DialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement DialogListener");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // Null unless the fragment was made through instance(), so create it that way.
        final Bundle args = this.getArguments();

        final LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        final View view = layoutInflater.inflate(R.layout.fragment_dialog_time, null);

        final NumberPicker minutes = (NumberPicker) view.findViewById(R.id.minutes);

        minutes.setMinValue(0);
        minutes.setMaxValue(59);
        minutes.setValue(args.getInt(ARG_MIN, 0));

        final DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                int minutes_value = minutes.getValue();

                // Set before the callback so the listener can read it from the fragment it is
                // given; 2 minutes gives 120.
                total = minutes_value * 60;
                listener.onDialogPositiveClick(TimePickDialogFragment.this);
            }
        };

        final DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onDialogNegativeClick(TimePickDialogFragment.this);
            }
        };

        builder.setView(view);
        builder.setPositiveButton("Set", positive);
        builder.setNegativeButton("Cancel", cancel);

        final Window window = this.getActivity().getWindow();

        // Applies to the host activity's window, not the dialog's, so the activity stays
        // fullscreen after the dialog closes.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return builder.create();
    }
}
