/*
 * Stand-in for the Nordic DFU library's DfuService (no.nordicsemi.android:dfu), which Maven
 * Central does not serve as a usable class: the band's firmware update runs over Bluetooth to a
 * device that can't be had here. It takes the intent VB10DFUManager sends, reads the firmware file
 * and answers with the broadcasts DfuUpdateReceiver listens for. The image goes out in 20-byte
 * packets to DfuService.target (null: the packets are dropped and the update still completes).
 */
package no.nordicsemi.android.dfu;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DfuService extends IntentService {
    private static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    private static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    private static final String EXTRA_FILE_URI = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI";
    private static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    private static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    private static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";

    /** EXTRA_DATA of BROADCAST_PROGRESS below 0 is a state; 1..99 is the percentage sent */
    private static final int PROGRESS_CONNECTING = -1;
    private static final int PROGRESS_STARTING = -2;
    private static final int PROGRESS_DISCONNECTING = -5;
    private static final int PROGRESS_COMPLETED = -6;

    private static final int ERROR_DEVICE_DISCONNECTED = 0x1000;
    private static final int ERROR_FILE_NOT_FOUND = 0x1001;
    private static final int ERROR_FILE_INVALID = 0x1002;
    private static final int ERROR_FILE_IO_EXCEPTION = 0x1003;

    private static final String PERMISSION = "com.lenovo.vb10.premission";
    private static final int PACKET_SIZE = 20;

    /** Where the image packets go: the band in DFU mode. */
    public interface Target {
        /** Throws IOException when the band is gone; the update then fails with ERROR_DEVICE_DISCONNECTED. */
        void write(String address, byte[] packet) throws IOException;
    }

    public static volatile Target target;

    public DfuService() {
        super("DfuService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        Uri uri = intent.getParcelableExtra(EXTRA_FILE_URI);
        sendProgress(PROGRESS_CONNECTING);
        byte[] image;
        try {
            image = read(path, uri);
        } catch (FileNotFoundException e) {
            sendError(ERROR_FILE_NOT_FOUND);
            return;
        } catch (IOException e) {
            sendError(ERROR_FILE_IO_EXCEPTION);
            return;
        }
        // Only an empty file counts as invalid here, and the raw file bytes are sent as they are;
        // the real library parses an Intel HEX image into binary and also rejects a malformed one.
        if (image.length == 0) {
            sendError(ERROR_FILE_INVALID);
            return;
        }
        sendProgress(PROGRESS_STARTING);
        int lastPercent = 0;
        for (int offset = 0; offset < image.length; offset += PACKET_SIZE) {
            byte[] packet = new byte[Math.min(PACKET_SIZE, image.length - offset)];
            System.arraycopy(image, offset, packet, 0, packet.length);
            try {
                Target t = target;
                if (t != null) {
                    t.write(address, packet);
                }
            } catch (IOException e) {
                sendError(ERROR_DEVICE_DISCONNECTED);
                return;
            }
            int percent = (int) ((offset + packet.length) * 100L / image.length);
            if (percent > lastPercent && percent < 100) {
                sendProgress(percent);
                lastPercent = percent;
            }
        }
        // This stub never reports the validating state (-4), which the real library sends after
        // the image and before disconnecting.
        sendProgress(PROGRESS_DISCONNECTING);
        sendProgress(PROGRESS_COMPLETED);
    }

    /** The path wins when both are given; neither one counts as a missing file. */
    private byte[] read(String path, Uri uri) throws IOException {
        InputStream in;
        if (path != null) {
            in = new FileInputStream(path);
        } else if (uri != null) {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
        } else {
            throw new FileNotFoundException("no file path or uri");
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void sendProgress(int progress) {
        sendBroadcast(new Intent(BROADCAST_PROGRESS).putExtra(EXTRA_DATA, progress), PERMISSION);
    }

    private void sendError(int error) {
        sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_DATA, error), PERMISSION);
    }
}
