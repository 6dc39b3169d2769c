/*
 * Stand-in for the private rate-us library com.rateus.lib (no registry serves it): what the user
 * chose in the rate-us dialog.
 */
package com.rateus.lib.listener;

public interface RateUsListener {
    void onRated();

    void onFeedback();

    void onDeclined();

    void onDismissed();
}
