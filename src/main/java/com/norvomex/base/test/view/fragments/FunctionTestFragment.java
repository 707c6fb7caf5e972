/*
 * Builds a vertical column of buttons in code, each wired to a lambda that exercises one platform
 * feature by hand: vibration, the web view screen and the reminder notification.
 */
package com.norvomex.base.test.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norvomex.base.activities.WebViewActivity;
import com.norvomex.base.notification.NotificationHelper;

import org.cocos2dx.cpp.VibratorHelper;

import core.AppResources;

/**
 * One button per function a tester triggers by hand.
 */
public class FunctionTestFragment extends Fragment {
    public static FunctionTestFragment newInstance(String title) {
        return FlowInfoFragment.withTitle(new FunctionTestFragment(), title);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "Vibrate", v -> {
            // Calls init with this context before vibrate, the same order AppActivity.onCreate
            // uses.
            VibratorHelper.init(context);
            VibratorHelper.vibrate(200);
        });
        // Opens WebViewActivity on the debug URL string; the "url" extra is also what JsBridge
        // compares the shown page's scheme, host and port against before obeying close or back.
        addButton(buttons, "Web view", v -> startActivity(new Intent(context, WebViewActivity.class)
                .putExtra("title", "Web view")
                .putExtra("url", getString(AppResources.StringIds.debugWebUrl))));
        // Posts the same reminder notification that AlarmScheduler shows when a reminder falls
        // due, without scheduling anything.
        addButton(buttons, "Reminder notification", v -> NotificationHelper.showNotification(context));
        return buttons;
    }

    private static void addButton(LinearLayout parent, String text, View.OnClickListener onClick) {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        parent.addView(button);
    }
}
