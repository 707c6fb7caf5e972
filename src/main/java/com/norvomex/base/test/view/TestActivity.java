/*
 * Hosts three fragment pages in a ViewPager2 with a matching TabLayout. onCreate builds the page
 * list and the title list in the same order. TestPagerAdapter serves the fragments, and
 * TabLayoutMediator asks applyTabTitle for each tab's text. onStart makes this activity the
 * AppEventBus subscriber and onStop resets the subscriber to null.
 */
package com.norvomex.base.test.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norvomex.base.test.view.fragments.FlowInfoFragment;
import com.norvomex.base.test.view.fragments.FunctionTestFragment;
import com.norvomex.base.test.view.fragments.KeyEventFragment;

import java.util.Arrays;
import java.util.List;

import core.AppEventBus;
import core.AppResources;

// 核心Activity：托管TabLayout和ViewPager2
public class TestActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(AppResources.LayoutIds.activityTest);

        // 1. 初始化视图
        TabLayout tabLayout = findViewById(AppResources.ViewIds.tabLayout);
        ViewPager2 viewPager2 = findViewById(AppResources.ViewIds.viewPager);

        // 2. 准备数据：Tab标题
        List<String> tabTitles = Arrays.asList("流程信息", "关键事件检测", "功能测试");
        // Entry i here must match entry i of tabTitles, because tab titles are looked up by page
        // position.
        List<Fragment> fragments = Arrays.asList(
                FlowInfoFragment.newInstance("流程信息"),
                KeyEventFragment.newInstance("关键事件检测"),
                FunctionTestFragment.newInstance("功能测试")
        );

        // 3. 给ViewPager2设置适配器
        TestPagerAdapter pagerAdapter = new TestPagerAdapter(this, fragments);
        // The adapter has to be set before attach, because TabLayoutMediator requires the
        // ViewPager2 to already have an adapter at that point.
        viewPager2.setAdapter(pagerAdapter);

        // 4. 绑定TabLayout和ViewPager2
        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                applyTabTitle(tabTitles, tab, position);
            }
        }).attach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start and cleared on every stop, so a stopped activity is not left
        // registered as the subscriber.
        AppEventBus.getInstance().setSubscriber(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppEventBus.getInstance().setSubscriber(null);
    }

    /**
     * Sets the tab's text to the title at the given position.
     */
    private static void applyTabTitle(List<String> tabTitles, TabLayout.Tab tab, int position) {
        // position comes from the pager, so tabTitles needs an entry for every page the adapter
        // reports; otherwise get throws IndexOutOfBoundsException.
        tab.setText(tabTitles.get(position));
    }
}
