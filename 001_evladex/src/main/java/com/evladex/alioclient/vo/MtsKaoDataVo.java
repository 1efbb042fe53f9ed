/*
 * Carries the rich-message fields for one message and renders them as a single JSON attachment
 * through the shared Gson instance. A non-empty tranAttachment is used as the whole attachment.
 * Otherwise the JSON is built from the button, title, supplement, price, currency and header
 * fields.
 */
package com.evladex.alioclient.vo;

import com.evladex.common.AlioUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class MtsKaoDataVo {
	
	String tranButton;
	String tranTitle;
	String tranSupplement;
	int tranPrice;
	String tranCurrency;
	String tranHeader;
	String tranAttachment;
	
	/**
	 * Every String field must be non-null before this runs. When tranAttachment is set, the other
	 * fields are ignored. When nothing is set, the result is "{}".
	 */
	public String toJson(){
		
		JsonObject attachment;
		
		if(!this.tranAttachment.isEmpty()) {
			attachment = AlioUtil.gson.fromJson(this.tranAttachment, JsonObject.class);
		} else {
			attachment = new JsonObject();
			JsonObject extra = new JsonObject();
	
			if(!this.tranButton.isEmpty()) {
				// tranButton holds comma-separated JSON objects without brackets, so it is wrapped
				// in [ ] to parse as an array; '{"a":1},{"b":2}' becomes a two-element array.
				JsonArray button = AlioUtil.gson.fromJson("["+this.tranButton+"]", JsonArray.class);
				attachment.add("button", button);
			}
			
			if(!this.tranTitle.isEmpty())
				extra.addProperty("title", this.tranTitle);
			if(!this.tranSupplement.isEmpty()) {
				// tranSupplement must be a JSON object, not an array or a bare value.
				JsonObject supplement = AlioUtil.gson.fromJson(this.tranSupplement, JsonObject.class);
				extra.add("supplement", supplement);
			}
			// Zero or negative prices are left out of the JSON.
			if(this.tranPrice>0)
				extra.addProperty("price", this.tranPrice);
			if(!this.tranCurrency.isEmpty())
				extra.addProperty("currency_type", this.tranCurrency);
			if(!this.tranHeader.isEmpty())
				extra.addProperty("header", this.tranHeader);
			
			// "extra" is left out entirely when none of its fields were set, so an attachment with
			// only buttons has no empty "extra" object.
			if(extra.size()>0)
				attachment.add("extra", extra);
				
		}
		
		return AlioUtil.gson.toJson(attachment);
	}
	
	/**
	 * A price of exactly 0 counts as empty, but a negative price does not, even though toJson()
	 * would not output it.
	 */
	public boolean isEmpty(){
		return this.tranButton.isEmpty() && 
				this.tranTitle.isEmpty() && 
				this.tranSupplement.isEmpty() && 
				this.tranPrice==0 && 
				this.tranCurrency.isEmpty() && 
				this.tranHeader.isEmpty() &&
				this.tranAttachment.isEmpty();
		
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

	public int getTranPrice() {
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

	public void setTranPrice(int tranPrice) {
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
