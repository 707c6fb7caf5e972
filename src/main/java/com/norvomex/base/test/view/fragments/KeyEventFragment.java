package com.norvomex.base.test.view.fragments;

import com.norvomex.base.test.EventReporter;
import com.norvomex.base.test.data.EventLevel;

/**
 * The key events to catch: only the WARNING and ERROR events of the flow.
 */
public class KeyEventFragment extends FlowInfoFragment {
    public static KeyEventFragment newInstance(String title) {
        return withTitle(new KeyEventFragment(), title);
    }

    @Override
    protected boolean shows(EventReporter.Event event) {
        return event.level == EventLevel.WARNING || event.level == EventLevel.ERROR;
    }
}
