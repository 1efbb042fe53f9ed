/*
 * Holds one attachment: inline contents, local and server file references, type strings and a URL,
 * with accessors, equals, hashCode and toString generated by Lombok @Data.
 */
package com.evladex.alioclient.vo;

import java.io.File;
import java.net.URL;

import lombok.Data;

@Data
/**
 * The Class AttachementVo.
 */
public class AttachementVo
{
    
    /** The contents. */
    String contents;
    
    /** The sendfile. */
    File sendfile;
    
    String sendFileName;
    
    File usingFile;
    
    String serverFileName;
    
    String contentsType;
    
    String mimeType;
    
    URL url;
}
