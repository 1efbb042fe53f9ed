package com.evladex.alioclient.vo;

import java.beans.ConstructorProperties;

import lombok.Data;

@Data
public class ExtraColumnVo {
    String data;
    String telegramKey;

    /**
     * Lets bean tools map the constructor arguments to the data and telegramKey properties.
     */
    @ConstructorProperties({"data", "telegramKey"})
    public ExtraColumnVo(String data, String telegramKey) {
        this.data = data;
        this.telegramKey = telegramKey;
    }
}
