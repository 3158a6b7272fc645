/*
 * Shows a page that holds only a title: getInstance stores the title in the argument bundle, and
 * onCreateView reads it back into the card's text view.
 */
package net.taltaria.caihuang.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.caihuang.R;

/**
 * 只显示标题的页面，用于没有专门页面的底部标签
 */
public class SimpleCardFragment extends CHBaseFragment {
    private static final String TITLE = "title";

    /**
     * Passing the title through setArguments rather than a field lets it survive when the system
     * recreates the fragment.
     */
    public static SimpleCardFragment getInstance(String title) {
        SimpleCardFragment fragment = new SimpleCardFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_card, container, false);
        ((TextView) view.findViewById(R.id.tv_card_title)).setText(getArguments().getString(TITLE));
        return view;
    }
}
