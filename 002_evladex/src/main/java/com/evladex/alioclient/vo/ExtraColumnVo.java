/*
 * Serializable bean pairing data with a telegram key; Lombok generates accessors, equals, hashCode
 * and toString.
 */
package com.evladex.alioclient.vo;

import java.beans.ConstructorProperties;
import java.io.Serializable;

import lombok.Data;

@Data
public class ExtraColumnVo implements Serializable {
    private static final long serialVersionUID = 1L;

    String data;
    String telegramKey;

    /**
     * Lets bean tools match constructor parameters to properties.
     */
    @ConstructorProperties({"data", "telegramKey"})
    public ExtraColumnVo(String data, String telegramKey) {
        this.data = data;
        this.telegramKey = telegramKey;
    }
}
