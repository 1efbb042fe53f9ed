/*
 * Pairs a content part's type with its server file name for telegram output.
 */
package com.evladex.common.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ContentsVo {
    String type;
    String serverFileName;
}
