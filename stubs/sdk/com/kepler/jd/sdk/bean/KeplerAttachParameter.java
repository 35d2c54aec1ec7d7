// Stand-in for JD's Kepler SDK (com.kepler.jd): extra parameters of a JD page (none are set here).
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
