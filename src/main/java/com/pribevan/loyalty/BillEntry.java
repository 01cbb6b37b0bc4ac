/*
 * An immutable record of one order: the constructor copies its text arguments into final fields,
 * and the getters hand them back either as they are or, for the item lists, split on "~/" at each
 * call. Getter names follow the places callers put the values, so several return a field of
 * another name, as traced below.
 */
package com.pribevan.loyalty;

/**
 * One order of the order history (an ORDER_DATA element of GetHistory), as bill_history reads it and
 * BillAdapter shows it. The getter names are those the callers use; each returns the value that the
 * caller puts in that place of the card or of ReceiptDialog. Item lists are "~/"-joined.
 */
public class BillEntry {
    /**
     * A null item, itemQty or itemAmount is stored as it is and throws NullPointerException only
     * when the matching split getter runs.
     */
    private final String businessName, statusCode, date, orderNo, status, amount, item, itemQty, itemAmount,
            personalUcid, comUcid, ucidName, address, number, time, billId, businessAddress,
            paidStatus, discountPrice, comment, notes, deliveryPrice, deliveryMode, currency, discountType,
            topping, toppingQty, businessPhone, businessCountryCode;

    /**
     * Arguments bind by position, not by name: accept fills statusCode, ucid fills personalUcid
     * and id fills billId.
     */
    public BillEntry(String businessName, String accept, String date, String orderNo, String status, String amount,
                     String item, String itemQty, String itemAmount, String ucid, String comUcid, String ucidName,
                     String address, String number, String time, String id, String deliver, String businessType,
                     String businessAddress, String paidStatus, String discountPrice, String comment, String notes,
                     String entryId, String deliveryPrice, String deliveryMode, String reorder, String currency,
                     String discountType, String topping, String toppingQty, String businessPhone,
                     String businessCountryCode) {
        this.businessName = businessName; this.statusCode = accept; this.date = date; this.orderNo = orderNo;
        this.status = status; this.amount = amount; this.item = item; this.itemQty = itemQty;
        this.itemAmount = itemAmount; this.personalUcid = ucid; this.comUcid = comUcid; this.ucidName = ucidName;
        this.address = address; this.number = number; this.time = time; this.billId = id;
        this.businessAddress = businessAddress; this.paidStatus = paidStatus;
        this.discountPrice = discountPrice; this.comment = comment; this.notes = notes;
        this.deliveryPrice = deliveryPrice; this.deliveryMode = deliveryMode; this.currency = currency;
        this.discountType = discountType; this.topping = topping; this.toppingQty = toppingQty;
        this.businessPhone = businessPhone; this.businessCountryCode = businessCountryCode;
    }

    public String getBusinessName() { return businessName; }
    /** Order stage "1".."5" (ACCEPT): prepare, track, review, request, ready to collect. */
    public String getStatusCode() { return statusCode; }
    public String getStatus() { return status; }
    public String getPaidStatus() { return paidStatus; }
    public String getOrderNo() { return orderNo; }
    public String getDate() { return date; }
    public String getBillId() { return billId; }
    /** The user's own UCID (perUcid of the order pages). */
    public String getNumber() { return personalUcid; }
    public String getComUcid() { return comUcid; }
    public String getCurrency() { return currency; }
    public String getPhoneCode() { return businessCountryCode; }
    public String getPhone() { return businessPhone; }
    public String getAmount() { return amount; }
    /**
     * String.split drops trailing empty entries, so "a~/b~/" gives two names, while an empty text
     * gives one empty name.
     */
    public String[] getItemNames() { return item.split("~/"); }
    public String[] getItemQuantities() { return itemQty.split("~/"); }
    public String[] getItemPrices() { return itemAmount.split("~/"); }
    /**
     * Splits the names again on each call, so an empty item text counts as 1, not 0. Quantities
     * and prices are split separately, so their array lengths follow their own texts.
     */
    public int getItemCount() { return getItemNames().length; }

    // ReceiptDialog arguments, in the order BillAdapter passes them
    public String loadSummary() { return businessAddress; }
    public String loadTimes() { return time; }
    public String loadDetails() { return ucidName; }
    public String loadItems() { return number; }
    public String loadAddress() { return address; }
    /**
     * Returns the unsplit "~/"-joined item quantities; with getBusinessAddress (item names) and
     * getNotes (item prices) it hands ReceiptDialog the raw lists that getItemNames and its
     * neighbours split.
     */
    public String getTime() { return itemQty; }
    public String getBusinessAddress() { return item; }
    public String getNotes() { return itemAmount; }
    /**
     * From here to getItemAmount the getters return discount price, notes, comment, delivery mode,
     * delivery price, discount type, topping names and topping quantities, in that order.
     */
    public String getUcid() { return discountPrice; }
    public String getUcidName() { return notes; }
    public String getBusinessType() { return comment; }
    public String getPaidAmount() { return deliveryMode; }
    public String getDiscount() { return deliveryPrice; }
    public String loadContacts() { return discountType; }
    public String getItem() { return topping; }
    public String getItemAmount() { return toppingQty; }
}
