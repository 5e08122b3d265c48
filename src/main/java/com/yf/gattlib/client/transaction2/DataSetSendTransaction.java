/*
 * Sends a data set to the device in 20-byte frames. A subclass builds the payload, which is cut
 * into 16-byte blocks with a CRC16, announced by a head frame and then sent in groups of blockSize
 * blocks, each group waiting for the device's reply. Replies with the matching response code pick
 * the next step from the top two bits of byte 2: head ack, group ack or resend request, or
 * last-frame ack. In large-packet mode the payload goes as segments of up to 4096 bytes, each with
 * its own head and CRC, and sentLength tracks the bytes done; timeouts resend the head or the
 * current group up to three times. Results reach the SendListener through onEvent.
 */
package com.yf.gattlib.client.transaction2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.PacketUtils;
import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

/**
 * 分帧发送大数据的抽象事务
 */
public abstract class DataSetSendTransaction extends Transaction {

    private enum State {
        IDLE,
        SEND_HEAD,
        SEND_DATA
    }

    private int commandId;
    private int responseCode; //用来判断是否是对应接口的请求回来
    /**
     * SEND_HEAD or SEND_DATA while awaiting a reply, IDLE once one arrives; only the large-packet
     * timeout reads it.
     */
    private State state;

    protected final String tag = this.getClass().getSimpleName();

    private SendListener listener;

    /**
     * One 20-byte frame per 16 data bytes, data in bytes 3..18; header bytes and checksum are
     * written when each is sent.
     */
    private byte[][] blocks = null;// 分块的数据，初始化前为空
    /**
     * Blocks per group; the device replies once per group.
     */
    private int blockSize = 20;//分包的块大小
    private int dataLength = -1; //数据长度
    private int dataCrc16 = -1; //crc16校验码
    /**
     * Highest absolute block already resent, so repeated resend requests at or below it are
     * ignored.
     */
    private int lastResentBlock = -1;
    private int retryCount;
    /**
     * Adds 16384 per wrap of the 14-bit sequence to turn reply sequences into block indexes.
     */
    private int wrapCount; //序号回绕计数
    /**
     * Last block index sent, used to resume after a timeout.
     */
    private int currentBlock = 0; //分片的位置

    private int totalLength = 0; //buildPayload 的总长度
    /**
     * Payload bytes already acknowledged, in large-packet mode.
     */
    private int sentLength = 0; //分包用到的
    /**
     * Timeout resends since the last reply.
     */
    private int timeoutRetries = 0;
    private byte[] payload;
    // On the main looper, so a transaction can be built on any thread.
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean largeDataEnabled;


    public DataSetSendTransaction(SendListener listener, int commandId, int responseCode) {
        this.listener = listener;
        this.commandId = commandId;
        this.responseCode = responseCode;
        flags = new boolean[]{false};
        largeDataEnabled = (GattApp.getInstance().getDeviceConfig().isLargePacketDevice()
                || GattApp.getInstance().getDeviceConfig().isLargePacketDeviceV2());
    }

    protected void setListener(SendListener listener) {
        this.listener = listener;
    }


    @Override
    public void onEvent(int what, int param1, int param2, Object... extras) {
        switch (what) {
            case 2:
                stopShortTimer();
                // For event 2, param1 0 means success and 4 a timeout; anything else is a failure.
                switch (param1) {
                    case 0:
                        if (listener != null) {
                            listener.onResult(true);
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onTimeout();
                        }
                        break;
                    default:
                        if (listener != null) {
                            listener.onResult(false);
                        }
                        break;
                }
                break;
            default:
                super.onEvent(what, param1, param2, extras);
                break;
        }
    }


    @Override
    public void onReceive(byte[] data, Object... vals) {
        if (data == null || data.length != 20) {
            return;
        }

        // Only replies whose byte 0 equals responseCode are handled; any such reply clears the
        // timeout count and the short timer.
        if ((data[0] & 0xFF) != responseCode) {
            return;
        }
        state = State.IDLE;
        timeoutRetries = 0;
        stopShortTimer();
        switch ((data[2] & 0xFF) >> 6) {
            case 0:
                handleAckFrame(data);
                break;
            case 1: //start block
            case 2: //continue block
                handleResendRequest(data);
                break;
            case 3: //tail block
                handleLastAck(data);
                break;
        }
    }

    @Override
    public void onStart() {
        wrapCount = 0;
        sentLength = 0;
        //设置totalLength总共的数据
        // Built once per start: a source such as a firmware stream can be read only once.
        payload = buildPayload();
        totalLength = payload.length;
        // In large-packet mode only the first segment of up to 4096 bytes is prepared, otherwise
        // the whole payload; if no blocks exist the transaction fails.
        if (largeDataEnabled) {
            prepareNextPacket();
        } else {
            initData(payload);
        }
        if (dataLength <= 0 || blocks == null) {
            setState(-1);
        } else {
            sendHead();
        }
    }

    /**
     * 计算data的crc16校验码和长度, 并把data按16字节拆分为分片, 每片放在20字节结构的[3..18]
     */
    private void initData(byte[] data) {
        // Empty input leaves the previous blocks, length and CRC as they were.
        if (data == null || data.length == 0) {
            //NO DATA, SKIP
            LogUtils.logError(tag, "empty data");
            return;
        }
        //长度
        dataLength = data.length;
        lastResentBlock = -1;
        dataCrc16 = PacketUtils.computeCrc16(data, dataLength, (short) 0xFFFF) & 0xFFFF;
        // Rounds up to whole blocks, e.g. 23 bytes give 2 blocks, the second holding 7 bytes
        // followed by zeros.
        int l = dataLength / 16;
        if (dataLength % 16 != 0) {
            l++; //不满16字节的余下部分占一个分片
        }

        Log.i(tag, "initData mDataSet size:" + l);
        blocks = new byte[l][20];

        for (int outerIndex = 0; outerIndex < l; outerIndex++) {
            for (int innerIndex = 0; innerIndex < 16; innerIndex++) {
                int dataIndex = outerIndex * 16 + innerIndex;
                if (dataIndex >= dataLength) break;
                blocks[outerIndex][innerIndex + 3] = data[dataIndex];
            }

        }
    }

    /**
     * Rebuilds blocks from a fresh payload only when no data length is set yet.
     */
    private void ensureData() {
        if (dataLength <= 0) {
            //重新获取数据
            byte[] payload = buildPayload();
            initData(payload);
        }
    }

    private void resetBlockSize() {
        if (blockSize < 0) {
            blockSize = 20;
        }
    }

    private void sendHead() {
        //发送包头
        state = State.SEND_HEAD;
        byte[] share = buildHead();
        ChecksumUtils.appendChecksum(share);

        //包头发送完马上开始短计时
        sendBytes(share);
        startShortTimer();
    }

    protected byte[] buildHead() {
            byte[] tmp = new byte[20];
            tmp[0] = (byte) commandId;

        if (largeDataEnabled) {
            int leftLength;
            tmp[1] = (byte) 0x00;                                 //[1] 必须是0
            tmp[2] = (byte) 0x00;
            // Head fields are little-endian. A segment more than 4096 bytes from the end announces
            // 4096; otherwise it announces everything left, e.g. total 10000 with 8192 sent gives
            // 1808 for both fields.
            if (totalLength - sentLength > 4096) {
                //[3,4,5,6] 剩余长度
                leftLength = totalLength - sentLength;
                tmp[3] = (byte) leftLength;
                tmp[4] = (byte) (leftLength >> 8);
                tmp[5] = (byte) (leftLength >> 16);
                tmp[6] = (byte) (leftLength >> 24);
                //[7,8] crc16
                tmp[7] = (byte) dataCrc16;
                tmp[8] = (byte) (dataCrc16 >> 8);
                //[9,10] 分块大小
                tmp[9] = (byte) blockSize;
                tmp[10] = (byte) (blockSize >> 8);

                //[11,12] 本包长度, 最大4096
                tmp[11] = (byte) 4096;
                tmp[12] = (byte) (4096 >> 8);
                //[13,14,15,16] 已发送长度
                tmp[13] = (byte) sentLength;
                tmp[14] = (byte) (sentLength >> 8);
                tmp[15] = (byte) (sentLength >> 16);
                tmp[16] = (byte) (sentLength >> 24);
            } else {

                leftLength = totalLength - sentLength;

                //[3,4,5,6] 剩余长度
                tmp[3] = (byte) leftLength;
                tmp[4] = (byte) (leftLength >> 8);
                tmp[5] = (byte) (leftLength >> 16);
                tmp[6] = (byte) (leftLength >> 24);
                //[7,8] crc16
                tmp[7] = (byte) dataCrc16;
                tmp[8] = (byte) (dataCrc16 >> 8);
                //[9,10] 分块大小
                tmp[9] = (byte) blockSize;
                tmp[10] = (byte) (blockSize >> 8);

                //[11,12] 本包长度
                tmp[11] = (byte) leftLength;
                tmp[12] = (byte) (leftLength >> 8);
                //[13,14,15,16] 已发送长度
                tmp[13] = (byte) sentLength;
                tmp[14] = (byte) (sentLength >> 8);
                tmp[15] = (byte) (sentLength >> 16);
                tmp[16] = (byte) (sentLength >> 24);

            }

        } else {
            int leftLength;
            tmp[1] = (byte) 0x00;                                 //[1] 必须是0
            tmp[2] = (byte) 0x00;

            //[3,4,5,6] 数据长度
            leftLength = dataLength;
            tmp[3] = (byte) leftLength;
            tmp[4] = (byte) (leftLength >> 8);
            tmp[5] = (byte) (leftLength >> 16);
            tmp[6] = (byte) (leftLength >> 24);
            //[7,8] crc16
            tmp[7] = (byte) dataCrc16;
            tmp[8] = (byte) (dataCrc16 >> 8);
            //[9,10] 分块字节数
            int headblockSize = blockSize * 16;
            tmp[9] = (byte) headblockSize;
            tmp[10] = (byte) (headblockSize >> 8);
        }

        return tmp;
    }

    protected abstract byte[] buildPayload();


    private void handleAckFrame(byte[] data) {
        boolean needResend = true;

        // Status as a 14-bit value in bytes 2..3: 0 head accepted, 1 head checksum error, 2 block
        // size rejected; other values count as accepted without resend.
        int typeFrame = ((data[2] & 0x3F) << 8 | data[3] & 0xFF);
        switch (typeFrame) {
            case 0x00:
                //包头一次过
                retryCount = 0;
                needResend = false;
                break;
            case 0x01:
                //包头校验错误，那就重新生成
                ensureData();
                break;

            case 0x02:
                //分段不支持，改成20
                resetBlockSize();
                break;
            default:
                needResend = false;
                break;
        }
        //包头错误时重发
        if (needResend) {
            // Up to three head resends, sharing retryCount with block resends; large-packet mode
            // rebuilds the current segment first.
            if (retryCount++ < 3) {

                if (largeDataEnabled) {
                    sendNextHead();
                } else {
                    sendHead();
                }

            } else {
                setState(-1);
            }
        } else {
            // In large-packet mode a byte 5 of 0 counts this segment as delivered without sending
            // its blocks.
            if (largeDataEnabled && data[5] == 0x00) {
                sentLength += dataLength;
                handleSegmentAck(data);
            } else {
                //从第0块开始发送数据
                sendBlocks(0);
            }
        }
    }

    //连续发送一组数据块
    private void sendBlocks(int start) {
        // Sends from start up to the end of its group or the last block, e.g. blockSize 20 and
        // start 25 send blocks 25..39; one short timer then covers the group.
        state = State.SEND_DATA;

        for (int i = start; ; ++i) {
            currentBlock = i;
            byte[] block = buildBlock(i);
            sendBytes(block);
            if (blockSize != 0 && (i + 1) % blockSize == 0) {
                break;
            }
            if (i + 1 == blocks.length) {
                break;
            }
        }
        //这个整组发送完，就需要启动短计时
        startShortTimer();
    }

    private void handleResendRequest(byte[] data) {

        // Bytes 2..3 hold a 14-bit block sequence.
        int start = (data[2] & 0x3F) << 8 | data[3] & 0xFF;
        //下位机要求重传
        if ((data[1] & 0xFF) != 0x00 ||
                (data[4] & 0xFF) == 0x01) {
            // A sequence above 16364 is taken as coming from before the latest wrap, so wrapCount
            // drops by one; e.g. with wrapCount 1, a reply of 16380 maps to block 16380.
            if (start > 16364) { //16384 - 20
                wrapCount--;
            }
            start = start + wrapCount * 16384;
            if (lastResentBlock >= start) {
                return;
            }
            LogUtils.logError(tag, "onResponseOther need resend " + start);
            lastResentBlock = start;
            // Resending begins after the named block, except for block 0 or the last block, which
            // are resent themselves.
            if ((start != 0 && start != blocks.length - 1)) {
                start++;
            }
            if (retryCount++ < 3) {
                // Block-based progress is reported only in normal mode.
                if (!largeDataEnabled) {
                    notifyBlockProgress(start);
                }
                sendBlocks(start);
            } else {
                setState(-1);
            }
        } else {
            retryCount = 0;
            // A good group ack moves on to the block after the named one.
            start = start + wrapCount * 16384 + 1;
            if (!largeDataEnabled) {
                notifyBlockProgress(start);
            }
            sendBlocks(start);
        }
    }

    //最后一帧的回复, data[1] 与 data[5] 都为0时成功
    private void handleLastAck(byte[] data) {
        // Large-packet mode needs only byte 1 to be 0 before moving on; normal mode also needs
        // byte 5 to be 0.
        if (largeDataEnabled) {
            if ((data[1] & 0xFF) == 0x00) {
                sentLength += dataLength;
                handleSegmentAck(data);
            } else {
                LogUtils.logError(tag, "onResponseLast failed");
                setState(-1);
            }
        } else {
            if ((data[1] & 0xFF) == 0x00 && (data[5] & 0xFF) == 0x00) {

                if (listener != null) {
                    listener.onProgress(100);
                }

                complete();
            } else {
                LogUtils.logError(tag, "onResponseLast failed");
                setState(-1);
            }
        }
    }

    private void handleSegmentAck(byte[] data) {
        // With bytes left the next segment's head follows; after the last segment the transaction
        // completes only when byte 5 is 0, and otherwise nothing is sent.
        boolean startNext = sentLength < totalLength;
        if (startNext) {
            notifyByteProgress();
            sendNextHead();
        } else {
            //全部发送完，等下位机提示成功
            if (data[5] == 0x00) {
                notifyByteProgress();
                complete();
            }
        }
    }

    private void sendNextHead() {
        prepareNextPacket();
        sendHead();
    }

    /**
     * Writes the header into the stored block itself, so a resend reuses the same frame. Type is 1
     * for block 0 (even when it is the only block), 3 for the last and 2 otherwise, above a 14-bit
     * sequence; e.g. last block 40 gives 0xC0 0x28.
     */
    private byte[] buildBlock(int index) {
        byte[] cmd = blocks[index];
        cmd[0] = (byte) commandId;
        int type;
        if (index == 0) {
            type = 1;
        } else if (index == blocks.length - 1) {
            type = 3;
        } else {
            type = 2;
        }
        int seq = index % 16384;

        if (index != 0 && seq == 0) {
            wrapCount++;
        }
        int val = (type << 14) | seq & 0x3FFF; //11000000 0000 0000
        cmd[1] = (byte) (val >> 8);
        cmd[2] = (byte) val;
        ChecksumUtils.appendChecksum(cmd);
        return cmd;
    }

    private void notifyBlockProgress(int index) {
        if (listener != null) {
            // Percentage of blocks, e.g. block 50 of 200 gives 25.
            int progress = index * 100 / blocks.length;
            listener.onProgress(progress);
        }
    }

    private void notifyByteProgress() {
        if (listener != null) {
            // E.g. 4096 of 10000 bytes gives 40.
            int progress = sentLength * 100 / totalLength;

            listener.onProgress(progress);
        }

    }

    private void prepareNextPacket() {
        // Next slice of up to 4096 bytes from sentLength, e.g. 10000 bytes give 4096, 4096, then
        // 1808.
        int remainLength = payload.length - sentLength;
        byte[] tmp;
        if (remainLength < 4096) {
            tmp = new byte[remainLength];
            System.arraycopy(payload, sentLength, tmp, 0, remainLength);
        } else {
            tmp = new byte[4096];
            System.arraycopy(payload, sentLength, tmp, 0, 4096);
        }
        initData(tmp);
    }

    public interface SendListener {
        void onResult(boolean success);

        void onTimeout();

        void onProgress(int progress);
    }

    @Override
    protected void onTimeout(final String tag, final long delay) {
        super.onTimeout(tag, delay);
        //超大包模式下超时重发, 最多3次
        if (largeDataEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (timeoutRetries++ < 3) {
                        if (state == State.SEND_HEAD) {
                            sendNextHead();
                        } else if (state == State.SEND_DATA) {
                            sendBlocks(currentBlock);
                        }
                    } else {
                        timeoutRetries = 0;
                        setState(-1);
                    }
                }
            });
        }
    }
}
