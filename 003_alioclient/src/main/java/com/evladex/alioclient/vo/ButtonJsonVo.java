package com.evladex.alioclient.vo;

import java.util.Map;

import lombok.Data;

/**
 * The parts of a brand-talk JSON attachment that BizProtocol checks: the button list and the
 * extra map (message_variable, button_variable, msg_type).
 */
@Data
public class ButtonJsonVo {
	Object button;
	Map<String, Object> extra;
}
