/*
 * Reads one EPO file into memory and derives a header from it: the start block from the first
 * three bytes and a CRC16 for each 2304-byte six-hour block. A file counts as valid only if that
 * header was built; any length or start check failure, or a read error, leaves the header null.
 */
package com.yf.smart.lenovo.gps.epo;

import android.util.Log;

import com.yf.gattlib.client.PacketUtils;
import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EpoFile {

    private byte[] data;
    private File file;
    private EpoFragmentDataEntity header;


    public EpoFile(File f) {
        this.file = f;
        load(f);
    }

    public boolean isValid(){
        return header != null;
    }

    public EpoFragmentDataEntity getHeader() {
        return header;
    }

    public byte[] getData() {
        return data;
    }

    private void load(File f){
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            // available() is taken as the whole file length, and the data is read with a single
            // read call.
            int length = fis.available();
            // the file is made of 2304-byte six-hour blocks
            if (length % 2304 == 0){
                data = new byte[length];
                fis.read(data);

                int startSecond = 0;

                // start time is stored little-endian in the first three bytes
                for (int i = 2; i >= 0; --i)
                {
                    // Example: first bytes 0x0C, 0x00, 0x00 give 12, which passes the
                    // multiple-of-6 check and becomes start block 2.
                    startSecond += ((data[i] & 0xFF) << i * 8);
                }
                // A 6912-byte file holds 3 blocks.
                int count = length / 2304;

                if (startSecond % 6 != 0 || length % 2304 != 0) {
                    return;
                }

                List<Short> crcList = new ArrayList<>();
                for (int i = 0; i < count; ++i)
                {
                    // Each block's CRC16 starts from 65535 and covers exactly that block's 2304
                    // bytes, so it can be compared block by block with CRCs from the device.
                    short crc = PacketUtils.computeCrc16(data, i * 2304, 2304, (short) 65535);
                    crcList.add(crc);
                }

                header = new EpoFragmentDataEntity(startSecond / 6, count, crcList);
            } else {
                Log.e("EPOFile", "Epo file:" + f.getName() + " length: " + length + "is not valid.");
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
