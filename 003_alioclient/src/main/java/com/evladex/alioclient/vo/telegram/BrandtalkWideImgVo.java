package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.MessageVo;

/**
 * The DD packet body of a Kakao brand-talk wide image message (message type 12, device BW).
 */
public class BrandtalkWideImgVo extends BrandMessageVo {

	public BrandtalkWideImgVo(MessageVo message) {
		super(message);
		this.device = "BW";
	}
}
