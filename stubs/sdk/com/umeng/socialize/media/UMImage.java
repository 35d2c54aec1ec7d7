// Stand-in for Umeng Share (com.umeng.socialize): the picture of a share; the app's ShareImage
// holds the picture itself.
package com.umeng.socialize.media;

public class UMImage {
}
