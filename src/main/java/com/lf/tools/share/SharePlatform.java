package com.lf.tools.share;

/**
 * Share channels. The *_LOCAL ones hand the content to the installed app's own share screen
 * (LocalShareTool); WEIXIN, WEIXIN_FRIEND, QQ, QQ_ZONE and SINA are the platform shares of
 * ShareManager.directShare. COPY, IMAGE, MORE and SAVE are the copy, share-picture, system
 * chooser and save-to-gallery items of the share grid.
 */
public enum SharePlatform {
    WX_LOCAL, WXCIRCLE_LOCAL, QQ_LOCAL, QQZONE_LOCAL, SINA_LOCAL,
    WEIXIN, WEIXIN_FRIEND, QQ, QQ_ZONE, SINA,
    COPY, IMAGE, MORE, SAVE
}
