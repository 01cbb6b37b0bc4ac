package com.pribevan.loyalty;

/** Listener of PointsRedeemTask and RemoveLoyaltyTask; points.RedeemCallback is this type. */
public interface RedeemCallback {
    void onResult();

    void onProgress(String results);
}
