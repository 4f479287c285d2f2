package com.gardefen.voicechange.testlib;

/**
 * The tabs of LinkActivity; each value equals the matching SampleFragmentPagerAdapter position.
 */
public enum PageType {
    GAME(SampleFragmentPagerAdapter.GAME_FRAGMENT),
    APP(SampleFragmentPagerAdapter.APP_FRAGMENT),
    KID(SampleFragmentPagerAdapter.KID_FRAGMENT);

    private final int value;

    PageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
