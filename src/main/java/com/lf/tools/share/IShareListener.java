package com.lf.tools.share;

/**
 * Result of a share started through ShareManager or ShareGridView.
 */
public interface IShareListener {

    void onStart();

    void onSuccess(SharePlatform platform);

    void onFail(SharePlatform platform);
}
