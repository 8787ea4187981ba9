/*
 * Part of the QuickSDK stand-in (the channel SDK's sign-in and billing services are not rebuilt here).
 */
package com.quicksdk.entity;

/**
 * Only cpOrderID can be read back; toString lists every field, showing an unset count as 0 and
 * amount as 0.0.
 */
public class OrderInfo {
    private String cpOrderID;
    private String goodsName;
    private int count;
    private double amount;
    private String goodsID;
    private String extrasParams;

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    @Override
    public String toString() {
        return "cpOrderID=" + cpOrderID + " goodsName=" + goodsName + " count=" + count + " amount=" + amount
                + " goodsID=" + goodsID + " extras=" + extrasParams;
    }
}
