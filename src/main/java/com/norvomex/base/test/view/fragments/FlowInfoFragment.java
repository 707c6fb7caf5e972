/*
 * Shows the reported events as plain text in a scrolling view. The text is rebuilt from a fresh
 * EventReporter snapshot each time the fragment resumes, so events added while the page was away
 * show up on return. Subclasses narrow the list by overriding shows, and withTitle is the shared
 * factory step that stores the page title in the arguments.
 */
package com.norvomex.base.test.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norvomex.base.test.EventReporter;

/**
 * The flow: every event that EventReporter recorded, in order.
 */
public class FlowInfoFragment extends Fragment {
    private TextView list;

    public static FlowInfoFragment newInstance(String title) {
        return withTitle(new FlowInfoFragment(), title);
    }

    static <T extends Fragment> T withTitle(T fragment, String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filter hook: this base page keeps every event, while KeyEventFragment keeps only WARNING and
     * ERROR.
     */
    protected boolean shows(EventReporter.Event event) {
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        // Kept in a field because onResume, which runs after onCreateView, writes into it.
        list = new TextView(inflater.getContext());
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        StringBuilder text = new StringBuilder();
        for (EventReporter.Event event : EventReporter.getInstance().getEvents()) {
            if (shows(event)) {
                text.append(event).append('\n');
            }
        }
        list.setText(text);
    }
}
