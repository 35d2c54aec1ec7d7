// Stand-in for JD's Kepler SDK (com.kepler.jd): the result of the SDK's start.
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
