/*
 * Subclass of Ant's TarOutputStream that adds nothing but a constructor wrapping the given stream.
 */
package com.lenovo.bracelet.utils;

import org.apache.tools.tar.TarOutputStream;

import java.io.OutputStream;

/**
 * Ant's tar writer.
 */
public class MyTarOutputStream extends TarOutputStream {

    public MyTarOutputStream(OutputStream os) {
        super(os);
    }
}
