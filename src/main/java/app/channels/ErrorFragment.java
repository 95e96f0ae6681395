/*
 * Shows an error screen whose text is the message passed in the fragment's arguments.
 */
package app.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellelio.simpleiptv.R;

public class ErrorFragment extends Fragment {

    View rootView;
    ImageView errorImage;
    TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.error_view, container, false);

        errorImage = rootView.findViewById(R.id.image_error);
        errorText = rootView.findViewById(R.id.error_text);
        // Arguments must be set with an ErrorMessage string before the view is created; with no
        // arguments bundle getArguments returns null and this line throws.
        errorText.setText(getArguments().getString("ErrorMessage"));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
