/*
 * Home screen fragment that inflates fragment_home without attaching it, because the fragment
 * manager adds the returned view to the container itself.
 */
package vn.zaldalio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_home, container, false);
        return rootview;
    }
}
