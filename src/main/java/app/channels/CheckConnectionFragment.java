package app.channels;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ellelio.simpleiptv.R;

/**
 * Screen offering two ways out when there is no connection: going back, or opening the device
 * settings.
 */
public class CheckConnectionFragment extends Fragment {

    Button backButton;
    Button settingsButton;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_check_connection, container, false);

        // Find the buttons in the fragment's layout
        backButton = rootView.findViewById(R.id.btnBack);
        settingsButton = rootView.findViewById(R.id.btnSettings);

        // Set a click listener for the "Back" button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the "Back" button click
                getFragmentManager().popBackStack();
            }
        });

        // Set a click listener for the "Open Settings" button
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the "Open Settings" button click
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(settingsIntent);
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
