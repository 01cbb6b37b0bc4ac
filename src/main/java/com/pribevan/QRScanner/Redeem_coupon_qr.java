package com.pribevan.QRScanner;

import com.google.zxing.BarcodeFormat;

/**
 * The QR tab of Redeem_screen: shows the voucher code of the DATA extra as a QR code. It takes the
 * same extras, layout and close/back routing as the barcode tab, Redeem_coupon_Bar.
 */
public final class Redeem_coupon_qr extends Redeem_coupon_Bar {
	{
		barcodeFormat = BarcodeFormat.QR_CODE;
	}
}
