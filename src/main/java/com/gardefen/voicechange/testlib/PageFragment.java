/*
 * Shows one tab's list of promoted apps and opens a store page for the tapped row. newInstance
 * puts the list, serialized, and the tab type into the fragment's arguments. onCreate reads the
 * list back from them, onCreateView builds a ListView with SinglePageAdapter over it, and the row
 * click looks up the same list by position to pick the package for goToApp.
 */
package com.gardefen.voicechange.testlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardefen.voicechange.R;

import java.util.ArrayList;

/**
 * One tab of LinkActivity: the list of its apps. Tapping an app opens its store page.
 */
public class PageFragment extends Fragment {
    public static final String ARG_ITEMS = "ARG_ITEMS";
    public static final String ARG_TYPE = "ARG_TYPE";

    private ArrayList<ItemRef> itemRefs;

    /**
     * Use this rather than the constructor: onCreate calls getArguments() with no null check, so a
     * fragment made without arguments fails there.
     */
    public static PageFragment newInstance(ArrayList<ItemRef> itemRefs, int type) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEMS, itemRefs);
        args.putInt(ARG_TYPE, type);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemRefs = (ArrayList<ItemRef>) getArguments().getSerializable(ARG_ITEMS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.page_fragment, container, false);
        listView.setAdapter(new SinglePageAdapter(getActivity(), itemRefs));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToApp(itemRefs.get(position).getPackageName());
            }
        });
        return listView;
    }

    // as MainActivity.goToApp: the store app's page, or the web page where no store app takes it
    private void goToApp(String appName) {
        try {
            // startActivity throws when no installed app handles the market scheme, and the catch
            // then opens the web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (Exception anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }
    }
}
