// Stand-in for the ad SDK (not served): its ad listener, called members only.
package com.google.ads;

public interface c_2 {
    /** onFailedToReceiveAd(error) */
    void a(e error);

    /** onReceiveAd() */
    void a();

    /** onPresentScreen(): the user clicked the ad */
    void b();
}
