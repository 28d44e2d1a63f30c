package com.evtevia.shopassistant.module.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.utils.SpManager;

/**
 * Home tab of the bottom-tab shell: greets the signed-in operator. days (the statistics period the
 * shell passes on, -1 for none) is kept in the arguments.
 */
public class NavIndexFragment extends Fragment {

    /**
     * days goes into the arguments so it survives the fragment being recreated.
     */
    public static NavIndexFragment newInstance(int days) {
        Bundle args = new Bundle();
        args.putInt("days", days);
        NavIndexFragment fragment = new NavIndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nav_index, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so a changed nickname shows on return. The view exists here
        // because onCreateView always returns one.
        TextView tvWelcome = getView().findViewById(R.id.tv_index_welcome);
        tvWelcome.setText(getString(R.string.nav_index_welcome, SpManager.getNickname()));
    }
}
