package com.evladex.common.vo;

import lombok.Data;

/**
 * In FriendtalkVo, a type of JSON makes the entry an attachment.
 */
@Data
public class ContentsVo {
    String type;
    String serverFileName;
}
