package com.viterbi.common.base;

/**
 * Stand-in for the maker's base library (not served): the presenter type that BaseActivity and
 * BaseFragment hold.
 */
public interface BasePresenter {
}
