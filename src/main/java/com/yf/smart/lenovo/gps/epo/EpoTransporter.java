/*
 * Streams an EPO byte array to the connected device as fixed 2304-byte fragments, one
 * SettingCommandE per fragment. Fragments are posted through a Handler with a 15 s delay before
 * the first and 30 s between later ones. send checks the target and size, FragmentPacket tracks
 * the read position, and sendFragment reschedules itself after each success. Outcomes arrive as
 * SendCallback.onResult codes: 0 done with the original entity, 1 partial with an entity for the
 * fragments already sent, 2 failure on the first fragment, 3 wrong device, 4 bad length, 5
 * cancelled.
 */
package com.yf.smart.lenovo.gps.epo;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction2.DataSetSendTransaction;
import com.yf.gattlib.client.transaction2.SettingCommandE;
import com.yf.gattlib.client.transaction2.StreamedDataCommand;
import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class EpoTransporter {

    /**
     * Fragments per transfer unit. It is fixed at 1, so each unit is 2304 bytes and
     * partial-progress counts equal fragments sent.
     */
    private final int fragmentCount;

    private Context context;
    private Handler handler;

    private EpoFragmentDataEntity fragmentData;

    private SendCallback callback;
    private volatile boolean cancelled = false;

    private Runnable retryTask;

    public EpoTransporter(Context context) {
        this.context = context;
        this.fragmentCount = 1;
        // The no-arg Handler binds to the constructing thread's Looper. The constructor must run
        // on a thread that has one, and every scheduled fragment send runs on that thread.
        handler = new Handler();
    }

    private int getFragmentSize() {
        return fragmentCount * 2304;
    }

    public void send(String macAddress, EpoFragmentDataEntity fragmentData, byte[] epoData,
                     SendCallback callback) {
        if (!macAddress.equals(GattApp.getInstance().getCurrentDevice().getAddress())) {
            callback.onResult(3, null);
        } else if (epoData.length % getFragmentSize() != 0) {
            callback.onResult(4, null);
        } else {
            this.fragmentData = fragmentData;
            this.callback = callback;

            FragmentPacket param = new FragmentPacket(getFragmentSize(), epoData);
            Log.v("EpoTransporter", "Start sending. param:" + param);
            scheduleFragment(param, 15000);
        }
    }

    /**
     * Removes only the pending scheduled fragment. A command already in flight still reports its
     * result, and any fragment scheduled after it reports 5 instead of sending.
     */
    public void cancel() {
        cancelled = true;
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
    }

    private void scheduleFragment(final FragmentPacket fragmentData, long delayMillis) {
        // Only the latest task is kept so cancel can remove it; at most one fragment is pending at
        // a time.
        retryTask = new Runnable() {
            @Override
            public void run() {
                sendFragment(fragmentData);
            }
        };
        handler.postDelayed(retryTask, delayMillis);
    }

    private void sendFragment(final FragmentPacket param) {

        Log.i("EpoTest","----- sendOneFragment ----");
        if (cancelled) {
            callback.onResult(5, null);
        } else {
            new SettingCommandE(new DataSetSendTransaction.SendListener() {

                @Override
                public void onResult(boolean success) {
                    if (success) {
                        param.advance();
                        if (param.isCompleted()) {
                            //全部发完
                            Log.i("EpoTest","sendOneFragment  onUploadDataSet param.isCompleted");
                            callback.onResult(0, fragmentData);
                        } else {
                            Log.i("EpoTest","onUploadDataSet  sendOneFragmentDelayed");
                            scheduleFragment(param, 30000);
                        }
                    } else {
                        // If nothing has been delivered yet, the code is 2. Otherwise it is 1,
                        // with an entity from the same six-hour start covering the fragments sent;
                        // for example, failure on the fourth fragment gives count 3.
                        if (param.getSendingIndex() == 0) {
                            callback.onResult(2, null);
                        } else {
                            EpoFragmentDataEntity newData = new EpoFragmentDataEntity(
                                    fragmentData.getGpsTimeInSixHour(),
                                    param.getSendingIndex() * fragmentCount);
                            callback.onResult(1, newData);
                        }
                    }
                }

                @Override
                public void onTimeout() {
                    // A timeout is handled the same way as a failed send.
                    if (param.getSendingIndex() == 0) {
                        callback.onResult(2, null);
                    } else {
                        EpoFragmentDataEntity newData = new EpoFragmentDataEntity(
                                fragmentData.getGpsTimeInSixHour(),
                                param.getSendingIndex() * fragmentCount);
                        callback.onResult(1, newData);
                    }
                }

                @Override
                public void onProgress(int progressInPercent) {
                }
            }, new StreamedDataCommand.StreamSource() {
                @Override
                public InputStream openStream() {
                    // getChunk copies into a reused buffer, so the stream must be read before the
                    // packet advances.
                    return new ByteArrayInputStream(param.getChunk());
                }

            }).execute();
        }
    }

    /**
     * Cursor over the EPO bytes: sendNumber is the total fragment count and sendingIndex is the
     * next fragment to send.
     */
    public static class FragmentPacket {
        public int sendNumber;
        public int sendingIndex;
        public byte[] data;
        private int fragmentSize;
        private byte[] buffer;

        public FragmentPacket(int fragmentSize, byte[] epoData) {
            this.sendNumber = epoData.length / fragmentSize;
            this.data = epoData;
            this.fragmentSize = fragmentSize;
            buffer = new byte[fragmentSize];
            sendingIndex = 0;
        }

        public byte[] getChunk() {
            System.arraycopy(data, fragmentSize * sendingIndex, buffer, 0, fragmentSize);
            return buffer;
        }

        public int getSendingIndex() {
            return sendingIndex;
        }

        public void advance() {
            sendingIndex++;
        }

        public boolean isCompleted() {
            return sendingIndex >= sendNumber;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("sendNumber:").append(sendNumber);
            sb.append(",sendingIndex:").append(sendingIndex);
            sb.append("}");
            return sb.toString();
        }
    }

    public interface SendCallback {
        void onResult(int errCode, Object data);
    }
}
