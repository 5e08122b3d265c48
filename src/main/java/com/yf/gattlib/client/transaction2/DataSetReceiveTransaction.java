/*
 * Receives a data set that the device sends in 20-byte frames. A subclass sends the request and
 * says which frames are acknowledgements and which carry data; this class walks head, data and
 * last frames, copies 16 payload bytes per frame into receivedData, acknowledges each group and
 * checks a CRC16 at the end. Frame counter, offsets and the retry count live in fields, so a head
 * frame must come before data or last frames. In large-packet mode each head opens a segment,
 * finished segments are appended to fullData, and the request is sent again until totalSize bytes
 * have arrived. The outcome reaches the DataListener through onEvent.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.PacketUtils;
import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.command.ByteUtils;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;

/**
 * 分帧接收大数据的抽象事务
 */
public abstract class DataSetReceiveTransaction extends Transaction {

    /**
     * Next expected 14-bit frame sequence; it rises by one per accepted data frame and wraps from
     * 16383 to 0.
     */
    private int frameSeq; //帧序号
    /**
     * Large-packet mode only: whole size announced by the first head, grown when a later head
     * needs more room.
     */
    private int totalSize;//总共长度
    /**
     * In large-packet mode this counts 16-byte frames per acknowledged group; otherwise it counts
     * bytes.
     */
    private int blockSize;//分块大小
    /**
     * Write position in receivedData, advanced by 16 per data frame and by the remainder in the
     * last frame.
     */
    private int dataOffset; //data 偏移量
    /**
     * Current segment, sized by the head; in normal mode this is the whole result.
     */
    private byte[] receivedData;
    /**
     * Large-packet mode: all segments joined, with receivedSize bytes of it filled.
     */
    private byte[] fullData;
    private int receivedSize;
    private int expectedCrc16;//校验码, 下位机发来
    private final String tag = this.getClass().getSimpleName();
    private int commandId;


    protected abstract boolean isAckFrame(byte[] data);

    protected abstract boolean isDataFrame(byte[] data);

    protected abstract Result parseResult(byte[] data);

    private DataListener listener;


    /**
     * Shared by ack, data and last-frame handling and reset to 0 on any good frame, so three
     * resends in a row are allowed and the fourth failure ends the transaction.
     */
    private int retryCount; //重传
    private boolean largeDataEnabled = false; //超大包
    private byte[] partialData;

    public DataSetReceiveTransaction(int commandId, DataListener listener) {
        this.commandId = commandId;
        this.listener = listener;
        flags = new boolean[]{false};
        // Read once from the device config; it decides which head layout is parsed and how groups
        // are counted.
        largeDataEnabled = (GattApp.getInstance().getDeviceConfig().isLargePacketDevice()
                || GattApp.getInstance().getDeviceConfig().isLargePacketDeviceV2());
    }

    @Override
    public void onEvent(int what, int param1, int param2, Object... extras) {
        LogUtils.logError(tag, "onTransactionEvent event=" + what + "; param1=" + param1 + "; " + param2);
        switch (what) {
            case 2:
                switch (param1) {
                    // For event 2 with param1 0 the collected bytes go to the listener as
                    // complete; in large-packet mode only the filled part of fullData is passed,
                    // copied out when fewer than totalSize bytes arrived.
                    case 0:
                        if (largeDataEnabled) { //大数据转换
                            if (receivedSize == totalSize) {
                                notifyResult(fullData, true, 0);
                            } else {
                                partialData = new byte[receivedSize];
                                System.arraycopy(fullData, 0, partialData, 0, receivedSize);
                                notifyResult(partialData, true, 0);
                            }
                        } else {
                            notifyResult(receivedData, true, 0);
                        }
                        break;
                    default:
                        // Any other param1 reports failure with param2 as the error code, except
                        // that in large-packet mode 4096 or more received bytes are treated as a
                        // finished download.
                        if (largeDataEnabled) {
                            //已接收4096以上就按完成处理
                            if (receivedSize >= 4096) {
                                complete();
                                break;
                            }
                        }
                        notifyResult(null, false, param2);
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
        // Frames other than 20 bytes are dropped, as are frames that are neither ack nor data; the
        // middle timer is stopped only for frames that will be handled.
        if (data == null || data.length != 20) {
            return;
        }
        //处理前切断计时器
        if (isAckFrame(data)) {
            stopMiddleTimer();
            handleAck(data);
        } else if (isDataFrame(data)) {
            stopMiddleTimer();
            dispatchData(data);
        }
    }

    @Override
    public void onStart() {
        // The middle timer guards the wait for the device's first reply.
        sendRequest();
        startMiddleTimer();
    }

    //数据返回字节判断 请求是否失败
    private void handleAck(byte[] data) {
        // Byte 1 is the request status; a nonzero value resends the request and restarts the timer
        // until retries run out.
        int resultType = data[1] & 0xFF;
        if (resultType != 0) { //0是成功，其他的是失败 重传3次
            LogUtils.logError(tag, "onReceiveDataInfo check failed retry " + retryCount);
            if (retryCount++ < 3) {
                sendRequest();
                startMiddleTimer();
            } else {
                setState(-1);
            }
        } else { //0 成功
            retryCount = 0;
            // An accepted result just waits for data frames, with no timer restarted here; a
            // finished result completes, a refused one fails with the device's code.
            Result result = parseResult(data);
            //accepted 代表开始传输数据, 等待数据帧
            if (!result.accepted) {
                if (result.complete) { //当下载完成
                    complete();
                } else {
                    setStateArgs(-1, result.errorCode);
                }
            }
        }
    }

    private void dispatchData(byte[] data) {
        // Top two bits of byte 1 give the frame type: 0 head, 1 and 2 data, 3 last.
        int type = ((data[1] & 0xFF) >> 6);
        switch (type) {
            case 0:
                handleHead(data);
                break;
            case 1:
            case 2:
                handleData(data);
                break;
            case 3:
                handleLast(data);
                break;
        }
    }

    private void handleHead(byte[] data) {
        int size;
        // Each large-packet head starts a new segment, so offset and sequence are reset; in normal
        // mode they are not reset here.
        if (largeDataEnabled) {
            dataOffset = 0; // 0位偏移
            frameSeq = 0;
            //第一次进来：初始化 fullData[], 总共大小 = data[3..6]
            if (fullData == null) {
                // Little-endian 32-bit total from bytes 3..6, e.g. 0x10 0x27 0x00 0x00 gives
                // 10000; a negative value (top bit set) becomes 0.
                totalSize = (data[6] & 0xFF) << 24 | (data[5] & 0xFF) << 16 | (data[4] & 0xFF) << 8 | data[3] & 0xFF;
                if (totalSize < 0) {
                    totalSize = 0;
                }
                //初始化FULL大小
                fullData = new byte[totalSize];
                //第一次进来：已经写入多少大小
                receivedSize = 0;
            }

            //本包大小 = data[11,12]
            size = (data[12] & 0xFF) << 8 | data[11] & 0xFF;

            //超过了totalSize时, 扩大fullData并保留已写入的数据
            if (receivedSize + size > totalSize) {
                LogUtils.logDebug("xh3slog Head totleDataSize:" + totalSize + ",Received curDataSize:" + receivedSize + ",Rest size:" + size + ",Actual totleDataSize:" +(receivedSize + size));
                LogDispatcher.logIfEnabled("xh3slog Head totleDataSize:" + totalSize + ",Received curDataSize:" + receivedSize + ",Rest size:" + size + ",Actual totleDataSize:" +(receivedSize + size));

                // Grows by copying the filled prefix out and back into a larger array, e.g. 8192
                // filled plus a 4096 segment against a total of 10000 gives a new total of 12288.
                byte[] newArray = new byte[receivedSize];
                System.arraycopy(fullData, 0, newArray, 0, receivedSize);
                totalSize = receivedSize + size;
                fullData =null;
                fullData = new byte[totalSize];
                System.arraycopy(newArray, 0, fullData, 0, receivedSize);
            }
        } else {
            // dataLen 长度数据
            size = (data[6] & 0xFF) << 24 | (data[5] & 0xFF) << 16 | (data[4] & 0xFF) << 8 | data[3] & 0xFF;
        }
        boolean checksum = ChecksumUtils.verifyChecksum(data);

        //回复的状态: 0 正常, 1 长度异常, 2 分块大小异常
        int status = size <= 0 ? 1 : 0;

        // With a bad size the buffer has length 0, so every later data frame fails the range
        // check.
        receivedData = new byte[status == 0 ? size : 0];

        //[7,8]存放校验码Crc16
        expectedCrc16 = (data[8] & 0xFF) << 8 | data[7] & 0xFF;
        // Block value from bytes 9..10, little-endian; a value not divisible by 16 is reported as
        // status 2 but still stored and used.
        blockSize = (data[10] & 0xFF) << 8 | data[9] & 0xFF;
        //分块大小需要是16的倍数
        if (blockSize % 16 != 0) {
            status = 2;
        }

        LogUtils.logError(tag, "onReceiveHead size=" + size + "; crc16=" + expectedCrc16 + "; blockSize=" + blockSize);
        LogDispatcher.logIfEnabled("DataSetDownloadTransaction onReceiveHead size=" + size + "; crc16=" + expectedCrc16 + "; blockSize=" + blockSize);
        // The head ack carries status and checksum result and restarts the middle timer.
        sendBlockAck(status, checksum);
    }

    private void handleData(byte[] data) {

        boolean ret = ChecksumUtils.verifyChecksum(data);
        //序号对不上时, 回复 frameack 1
        if (!isExpectedSeq(data)) {
            int seq = (data[1] & 0x3F) << 8 | data[2] & 0xff;
            LogUtils.logError(tag, "onReceiveData frame missing need " + frameSeq + " but receive " + seq);
            // A gap is answered with a resend ack naming the last accepted frame; this path does
            // not count against retries.
            sendFrameAck(true, ret);
        } else if (!ret) {
            //序号可以对上时, 再检查 checksum

            LogUtils.logError(tag, "onReceiveData check failed retry " + retryCount);
            if (retryCount++ < 3) {
                sendFrameAck(true, false);
            } else {
                setState(-1);
            }
        } else {
            // A frame that would run past the buffer sized by the head, or arrives before any
            // head, fails the transaction.
            if (receivedData == null || dataOffset < 0 || dataOffset + 16 > receivedData.length) {
                LogUtils.logError(tag, "onReceiveData out of range offset=" + dataOffset);
                setState(-1);
                return;
            }
            frameSeq++;
            // The sequence field is 14 bits wide, so it wraps to 0 after 16383.
            if (frameSeq == 16384) {
                frameSeq = 0;
            }
            retryCount = 0;
            //写入对应位置

            System.arraycopy(data, 3, receivedData, dataOffset, 16);
            dataOffset += 16; // 16个字节
            if (largeDataEnabled) {
                // Acknowledges each full group, e.g. blockSize 20 in large-packet mode means every
                // 320 bytes (20 frames); in normal mode blockSize is already in bytes.
                if (blockSize != 0 && dataOffset % (blockSize * 16) == 0) {
                    sendFrameAck(false, true);
                }
            } else {
                if (blockSize != 0 && dataOffset % blockSize == 0) {
                    sendFrameAck(false, true);
                }
            }
        }
    }

    private void handleLast(byte[] data) {

        boolean ret = ChecksumUtils.verifyChecksum(data);
        // A sequence gap is answered with a frame ack, not a last-frame ack.
        if (!isExpectedSeq(data)) {
            sendFrameAck(true, ret);
        } else if (!ret) {
            LogUtils.logError(tag, "onReceiveLast check failed retry " + retryCount);
            if (retryCount++ < 3) {
                sendLastAck(true, false, false);
            } else {
                setState(-1);
            }
        } else {
            retryCount = 0;
            if (receivedData == null) {
                LogUtils.logError(tag, "onReceiveLast without head");
                setState(-1);
                return;
            }
            //得到 remain size
            int size = receivedData.length - dataOffset;
            // The remainder must fit after the 3 header bytes, at most 17, e.g. a 23-byte buffer
            // at offset 16 leaves 7.
            if (size < 0 || size > data.length - 3) {
                LogUtils.logError(tag, "onReceiveLast out of range size=" + size);
                setState(-1);
                return;
            }
            System.arraycopy(data, 3, receivedData, dataOffset, size);
            dataOffset += size;
            //经过receivedData[]计算取得的Crc16
            int crc16 = PacketUtils.computeCrc16(receivedData, receivedData.length, (short) 0xFFFF) & 0xFFFF;
            LogUtils.logError(tag, "onReceiveLast crc16=" + crc16 + "; mCrc16=" + expectedCrc16);
            LogDispatcher.logIfEnabled("DataSetDownloadTransaction onReceiveLast calculation crc16=" + crc16 + "; device get crc16=" + expectedCrc16 + "; mData size=" + receivedData.length);
            boolean v = crc16 == expectedCrc16;
            sendLastAck(false, true, v);
            if (v) {
                if (largeDataEnabled) {

                    // Appends the segment; if the total is not reached, onStart sends the request
                    // again for the next segment, whose head resets offset and sequence.
                    System.arraycopy(receivedData, 0, fullData, receivedSize, receivedData.length);
                    receivedSize += receivedData.length;
                    //FULL 已完成
                    if (receivedSize == totalSize) {
                        complete();
                    } else {
                        onStart();
                    }
                } else {
                    complete();
                }
            } else {
                setState(-1);
            }
        }
    }

    //回复包头
    private void sendBlockAck(int status, boolean check) {
        // Head ack layout: byte 0 command id, byte 1 checksum result (0 ok), bytes 2..3 status
        // big-endian in 14 bits, byte 5 set to 1.
        byte[] tmp = new byte[20];
        tmp[0] = (byte) commandId;
        tmp[1] = (byte) (check ? 0 : 0x01);
        int arg2 = 0;
        arg2 |= (status & 0x3FFF);
        tmp[2] = (byte) (arg2 >> 8);
        tmp[3] = (byte) arg2;

        tmp[5] = (byte) 0x01;

        ChecksumUtils.appendChecksum(tmp);
        sendBytes(tmp);
        startMiddleTimer();
    }

    //回复数据帧
    private void sendFrameAck(boolean resend, boolean ret) {
        byte[] tmp = new byte[20];
        int arg1 = 0;
        tmp[0] = (byte) commandId;
        arg1 |= ret ? 0x00 : 0x01;
        tmp[1] = (byte) arg1;

        int arg2 = 0;

        // The ack names the last accepted frame, frameSeq - 1, with type 2 in the top two bits;
        // e.g. frameSeq 5 gives 0x80 0x04. With frameSeq 0 (nothing accepted yet, or just wrapped)
        // it sends type 1 and sequence 0.
        int seq = frameSeq - 1;
        int type;
        if (frameSeq == 0) {
            type = 0x01;
            seq = 0;
        } else {
            type = 0x02;
        }

        arg2 |= ((type << 14) | (seq & 0x3FFF));
        tmp[2] = (byte) (arg2 >> 8);
        tmp[3] = (byte) arg2;
        tmp[4] = (byte) (resend ? 0x01 : 0x00);
        ChecksumUtils.appendChecksum(tmp);

        sendBytes(tmp);
        //发送完继续计时
        startMiddleTimer();
    }

    //回复最后一帧
    private void sendLastAck(boolean resend, boolean ret, boolean checksum) {
        byte[] tmp = new byte[20];
        tmp[0] = (byte) commandId;
        tmp[1] = (byte) (ret ? 0x00 : 0x01);
        int arg2 = 0;
        int type = 0x03;
        // Type 3 with frameSeq itself, since the last frame is not counted; byte 4 asks for a
        // resend, byte 5 is 0 when the CRC matched.
        arg2 |= ((type << 14) | (frameSeq & 0x3FFF)); //11000000 0000 0000
        tmp[2] = (byte) (arg2 >> 8);
        tmp[3] = (byte) arg2;
        tmp[4] = (byte) (resend ? 0x01 : 0x00);
        tmp[5] = (byte) (checksum ? 0x00 : 0x01);
        ChecksumUtils.appendChecksum(tmp);
        sendBytes(tmp);
        //发送完继续计时
        startMiddleTimer();
    }

    /**
     * 序号是否是期望的
     *
     * @return 是否
     */
    private boolean isExpectedSeq(byte[] data) {
        //期望是第几个序号 与 收回来的seq序号是否一致
        //data[1] 的低位是seq的高位 data[2]是seq的低位
        int seq = ByteUtils.extractBits(data[1], 0, 5) << 8 | data[2] & 0xFF;
        return seq == frameSeq;
    }


    protected abstract void sendRequest();

    public interface DataListener {
        void onData(byte[] data, boolean complete, int errorCode);
    }

    /**
     * Subclass verdict on an ack frame: accepted means data frames follow, complete without
     * accepted means finished, neither means refused with errorCode.
     */
    public static class Result {
        private boolean accepted;
        private boolean complete;
        private int errorCode;

        public Result(boolean accepted, boolean complete, int errorCode) {
            this.accepted = accepted;
            this.complete = complete;
            this.errorCode = errorCode;
        }
    }

    /**
     * With no listener the result is dropped.
     */
    private void notifyResult(byte[] data, boolean complete, int errorCode) {
        if (listener != null) {
            listener.onData(data, complete, errorCode);
        }
    }

    /**
     * Listener that ignores every result.
     */
    public static class NoOpDataListener implements DataListener {
        @Override
        public void onData(byte[] data, boolean complete, int errorCode) {
            //do nothing
        }
    }
}
