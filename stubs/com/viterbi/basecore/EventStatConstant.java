package com.viterbi.basecore;

/**
 * Plain stand-in for the maker's ad/stat SDK: the tab names it is told of.
 */
public class EventStatConstant {
    public static final String PAGE_TAB1 = "tab1";
    public static final String PAGE_TAB3 = "tab3";
    public static final String PAGE_TAB4 = "tab4";
}
