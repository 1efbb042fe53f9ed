/*
 * Holds the optional column names used for rich-message fields and joins the non-empty ones into a
 * fragment that can be appended after other column names.
 */
package com.evladex.alioclient.vo;

public class MtsAtColumnNameVo {
	
	String tranButton;
	String tranTitle;
	String tranSupplement;
	String tranPrice;
	String tranCurrency;
	String tranHeader;
	String tranAttachment;
	
	/**
	 * Each non-empty name is prefixed with ", ", so the result is either "" or begins with a
	 * comma. For example, a button of "BTN" and a title of "TTL" give ", BTN, TTL". The order is
	 * fixed, and every field must be non-null, even if only "", or isEmpty() throws
	 * NullPointerException.
	 */
	public String getColumns(){
		StringBuilder sb = new StringBuilder();
		if(!this.tranButton.isEmpty())
			sb.append(", ").append(this.tranButton);
		if(!this.tranTitle.isEmpty())
			sb.append(", ").append(this.tranTitle);
		if(!this.tranSupplement.isEmpty())
			sb.append(", ").append(this.tranSupplement);
		if(!this.tranPrice.isEmpty())
			sb.append(", ").append(this.tranPrice);
		if(!this.tranCurrency.isEmpty())
			sb.append(", ").append(this.tranCurrency);
		if(!this.tranHeader.isEmpty())
			sb.append(", ").append(this.tranHeader);
		if(!this.tranAttachment.isEmpty())
			sb.append(", ").append(this.tranAttachment);
		
		return sb.toString();
	}
	
	public String getTranButton() {
		return tranButton;
	}

	public String getTranTitle() {
		return tranTitle;
	}

	public String getTranSupplement() {
		return tranSupplement;
	}

	public String getTranPrice() {
		return tranPrice;
	}

	public String getTranCurrency() {
		return tranCurrency;
	}

	public String getTranHeader() {
		return tranHeader;
	}

	public String getTranAttachment() {
		return tranAttachment;
	}

	public void setTranButton(String tranButton) {
		this.tranButton = tranButton;
	}

	public void setTranTitle(String tranTitle) {
		this.tranTitle = tranTitle;
	}

	public void setTranSupplement(String tranSupplement) {
		this.tranSupplement = tranSupplement;
	}

	public void setTranPrice(String tranPrice) {
		this.tranPrice = tranPrice;
	}

	public void setTranCurrency(String tranCurrency) {
		this.tranCurrency = tranCurrency;
	}

	public void setTranHeader(String tranHeader) {
		this.tranHeader = tranHeader;
	}

	public void setTranAttachment(String tranAttachment) {
		this.tranAttachment = tranAttachment;
	}

}
