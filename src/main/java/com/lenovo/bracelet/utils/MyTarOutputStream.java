package com.lenovo.bracelet.utils;

import org.apache.tools.tar.TarOutputStream;

import java.io.OutputStream;

/**
 * Ant's tar writer, taking long entry names in the GNU way.
 */
public class MyTarOutputStream extends TarOutputStream {

    public MyTarOutputStream(OutputStream os) {
        super(os);
        setLongFileMode(LONGFILE_GNU);
    }
}
