package com.getui.gs.ias.entities;

/**
 * 一个可见的 fragment: 名称, 是否在 ViewPager 中, 它的 childFragmentManager
 */
public class FragmentInfo {
    private final String name;
    private final boolean inViewPager;
    private final Object childFragmentManager;

    public FragmentInfo(String name, boolean inViewPager, Object childFragmentManager) {
        this.name = name;
        this.inViewPager = inViewPager;
        this.childFragmentManager = childFragmentManager;
    }

    public String getName() {
        return name;
    }

    public boolean isInViewPager() {
        return inViewPager;
    }

    public Object getChildFragmentManager() {
        return childFragmentManager;
    }
}
