/*
 * Describes one financing product as returned by a product query: identifiers, name, currency,
 * price, level and limits, the publishing period, and a list of further key-value fields.
 * QueryFinancingResponseBody holds a list of these. All values are stored and returned as given,
 * without checks or conversion.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

public class FinancingProductDetail implements Serializable {
    /**
     * bankVersionID and bankLoginID have the same names and types as the fields in
     * QueryFinancingRequestBody, so values can be copied across one for one.
     */
    private String bankVersionID;
    private String bankLoginID;
    private String productCode;
    private String productName;
    private String currency;
    /**
     * buyPrice, redeemMin and redeemMax are Strings, so no number format is enforced here. Nothing
     * checks that redeemMin is below redeemMax, or that any of them lies in a given range.
     */
    private String buyPrice;
    private String riskLev;
    private String redeemMin;
    private String redeemMax;
    /**
     * The publishing dates are LocalDate values, unlike the text fields, so they carry no time or
     * zone. Nothing checks that the start is on or before the end.
     */
    private LocalDate publishStartDate;
    private LocalDate publishEndDate;
    /**
     * Kept by reference and null until set; each element is one FinancingBankField triple.
     */
    private List<FinancingBankField> bankFields;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getRiskLev() {
        return riskLev;
    }

    public void setRiskLev(String riskLev) {
        this.riskLev = riskLev;
    }

    public String getRedeemMin() {
        return redeemMin;
    }

    public void setRedeemMin(String redeemMin) {
        this.redeemMin = redeemMin;
    }

    public String getRedeemMax() {
        return redeemMax;
    }

    public void setRedeemMax(String redeemMax) {
        this.redeemMax = redeemMax;
    }

    public LocalDate getPublishStartDate() {
        return publishStartDate;
    }

    public void setPublishStartDate(LocalDate publishStartDate) {
        this.publishStartDate = publishStartDate;
    }

    public LocalDate getPublishEndDate() {
        return publishEndDate;
    }

    public void setPublishEndDate(LocalDate publishEndDate) {
        this.publishEndDate = publishEndDate;
    }

    public List<FinancingBankField> getBankFields() {
        return bankFields;
    }

    public void setBankFields(List<FinancingBankField> bankFields) {
        this.bankFields = bankFields;
    }
}
