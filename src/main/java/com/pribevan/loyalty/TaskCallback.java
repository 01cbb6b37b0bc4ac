package com.pribevan.loyalty;

/** Listener of VoucherAddressTask (the nearby-voucher search); vouchers.TaskCallback is this type. */
public interface TaskCallback {
    void onProgress(String status);

    void onResult();
}
