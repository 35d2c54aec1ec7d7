// Stand-in for JD's Kepler SDK (com.kepler.jd): the progress of opening a JD page in the JD app.
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int status, String url);
}
