package com.pribevan.loyalty;

/**
 * One row of a business's points history (an ENTRY of pointsHistory), built by Redeem_History and
 * shown by PointsListAdapter. For a POINTS entry the ENTRY children give, by position: [1] date,
 * [3] amount, [4] currency, [5] temp points, [6] recommender name, [7] receipt file, [9] source
 * ("0" purchase, "1" recommendation), [10] business type, [11] receipt flag ("1" = receipt ready).
 */
public class RedeemHistoryItem {
    private final String type, source, date, amount, currency, redeemBusinessType, redeemDate, businessType,
            points, name, receiptFile, receiptFlag;

    public RedeemHistoryItem(String type, String note, String date, String amount, String balance, String title,
                             String redeemDate, String extra, String pendingPoints, String value, String info,
                             String footer) {
        this.type = type; this.source = note; this.date = date; this.amount = amount; this.currency = balance;
        this.redeemBusinessType = title; this.redeemDate = redeemDate; this.businessType = extra;
        this.points = pendingPoints; this.name = value; this.receiptFile = info; this.receiptFlag = footer;
    }

    public String getType() { return type; }
    public String getSource() { return source; }
    public String getDate() { return date; }
    public String getAmount() { return amount; }
    public String getCurrency() { return currency; }
    public String getRedeemBusinessType() { return redeemBusinessType; }
    public String getRedeemDate() { return redeemDate; }
    public String getBusinessType() { return businessType; }
    public String getPoints() { return points; }
    public String getName() { return name; }
    public String getReceiptFile() { return receiptFile; }
    public String getReceiptFlag() { return receiptFlag; }
}
