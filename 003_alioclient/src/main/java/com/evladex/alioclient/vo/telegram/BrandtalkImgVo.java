package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.MessageVo;

/**
 * The DD packet body of a Kakao brand-talk image message (message type 11, device BI). It is laid
 * out like the brand message, whose JSON part names the image type in extra.msg_type.
 */
public class BrandtalkImgVo extends BrandMessageVo {

	public BrandtalkImgVo(MessageVo message) {
		super(message);
		this.device = "BI";
	}
}
