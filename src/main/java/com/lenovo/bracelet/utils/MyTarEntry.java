/*
 * Thin subclass of Ant's TarEntry whose only member is a File constructor passed straight through.
 */
package com.lenovo.bracelet.utils;

import org.apache.tools.tar.TarEntry;

import java.io.File;

/**
 * A tar entry for a file: size, time and mode taken from the file.
 */
public class MyTarEntry extends TarEntry {

    public MyTarEntry(File file) {
        super(file);
    }
}
