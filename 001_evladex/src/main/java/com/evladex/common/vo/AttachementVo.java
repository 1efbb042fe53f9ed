/*
 * Lombok @Data generates accessors, equals and hashCode for one attachment's content, files,
 * server name, types, URL, JSON and MtsKaoDataVo.
 */
package com.evladex.common.vo;

import com.evladex.alioclient.vo.MtsKaoDataVo;

import java.io.File;
import java.net.URL;

import lombok.Data;

@Data
public class AttachementVo {
    String contents;
    File sendfile;
    String sendFileName;
    File usingFile;

    String serverFileName;
    String contentsType;
    String mimeType;

    URL url;
    String json;

    MtsKaoDataVo mtsKaoDataVo;
}
