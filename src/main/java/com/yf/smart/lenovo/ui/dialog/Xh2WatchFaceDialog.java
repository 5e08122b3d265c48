/*
 * Watch face dialog for the XH-2 model, whose watch holds three face slots. Once the face is found
 * it asks the watch for its list of watch numbers. Each valid entry becomes a WatchFaceSlot keyed
 * by its position, the first empty slot limits which of the three image views can be picked, and
 * known faces are drawn into their views. Tapping a view sets selectedIndex; sync then downloads
 * the file and a ParamWriteCommand sends it with that index, after which the new image and a
 * success title are shown.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.gattlib.client.transaction2.DataSetSendTransaction.SendListener;
import com.yf.gattlib.client.transaction2.ParamWriteCommand;
import com.yf.gattlib.client.transaction2.StringArrayTransaction.StringArrayListener;
import com.yf.gattlib.client.transaction2.VersionStringTransaction;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.WatchFaceManager;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;
import com.yf.smart.lenovo.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/** 表盘同步 => XH-2
 * 
 * 包名 : com.yf.smart.lenovo.ui.dialog
 */
public class Xh2WatchFaceDialog extends WatchFaceDialog {
    private View preparingView;
    private View changeView;

    private TextView titleView;
    private ImageView[] watchFaceViews;
    /**
     * Stays -1 until the user taps a slot view; startSync refuses to run outside 0 to 2.
     */
    private int selectedIndex = -1;
    private OnClickListener slotClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectSlot(v);
        }
    };
    private List<WatchFaceSlot> slots = new ArrayList<>();
    /**
     * Rebuilds slots from the watch's reply: array position i becomes slot index i and empty or
     * FFFF entries are left out, so indices can skip. For example ["A", "FFFF", "B"] gives slots
     * with index 0 and 2. A null reply dismisses with a toast.
     */
    private StringArrayListener watchNoListListener = new StringArrayListener() {
        @Override
        public void onResult(String[] watchNos) {
            if (watchNos == null) {
                showFailure();
            } else {
                slots.clear();
                for (int i = 0; i < watchNos.length; i++) {
                    if (isValidWatchNo(watchNos[i])) {
                        WatchFaceSlot slot = new WatchFaceSlot();
                        slot.index = i;
                        slot.watchNo = watchNos[i];
                        // The face is null for a number the manager does not know; showSlots then
                        // leaves that view as it is.
                        slot.watchFace = WatchFaceManager.getXH2WatchFaceByWatchNo(getActivity(), watchNos[i]);
                        slots.add(slot);
                    }
                }
                // Both updates are posted to the UI thread, the enabling first and the images from
                // showSlots after it.
                runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        updateSlotEnabled();
                    }
                });
                showSlots();
            }
        }
    };


    public static WatchFaceDialog newInstance(FragmentManager fm, String watchNo) {
        Bundle args = new Bundle();
        args.putString("DesiredWatchNo", watchNo);
        WatchFaceDialog dialog = new Xh2WatchFaceDialog();
        dialog.setArguments(args);
        UIHelper.showDialogFragment(dialog, fm, Xh2WatchFaceDialog.class.getSimpleName());
        return dialog;
    }

    @Override
    protected WatchFaceForXH loadWatchFace(String watchNo) {
        return WatchFaceManager.getXH2WatchFaceByWatchNo(activity, watchNo);
    }

    @Override
    protected View createWatchFaceView() {
        View view = LayoutInflater.from(getActivity()).
                inflate(R.layout.change_watchface, null);
        preparingView = view.findViewById(R.id.preparing);
        changeView = view.findViewById(R.id.change);
        preparingView.setVisibility(View.VISIBLE);
        changeView.setVisibility(View.GONE);

        titleView = (TextView) view.findViewById(R.id.title);
        // Exactly three views, indexed 0 to 2 to match selectedIndex and slot positions.
        watchFaceViews = new ImageView[3];
        watchFaceViews[0] = (ImageView) view.findViewById(R.id.watchface_1);
        watchFaceViews[1] = (ImageView) view.findViewById(R.id.watchface_2);
        watchFaceViews[2] = (ImageView) view.findViewById(R.id.watchface_3);
        for (ImageView view1 : watchFaceViews) {
            view1.setOnClickListener(slotClickListener);
        }
        // No view starts highlighted; selectSlot marks the chosen one.
        resetSlotActivation();
        return view;
    }

    @Override
    protected void onWatchFaceReady() {
        // Called from onAttach, so the request to the watch starts before the view is built.
        requestWatchNoList();
    }

    @Override
    protected void startSync() {
        // Blocks sync until a slot has been chosen.
        if (selectedIndex < 0 || selectedIndex > 2) {
            showToastResource(R.string.select_one_watchface_to_replace);
            return;
        }
        prepareSync();
        startDownload();
    }

    @Override
    protected void prepareSync() {
        // Besides the base locking, it changes the title and disables the three slot views so the
        // target cannot change mid-transfer.
        super.prepareSync();
        titleView.setText(R.string.downloading_and_synchronizing_watchface);
        for (int i = 0; i < watchFaceViews.length; i++) {
            watchFaceViews[i].setEnabled(false);
        }
    }

    @Override
    protected void startSyncOnDevice() {

        // selectedIndex picks the slot, and this dialog is passed too so the command can read the
        // file through openStream.
        new ParamWriteCommand(selectedIndex, new SendListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // On success the chosen view gets the new small image and the title reports
                    // success; this is posted before onSyncFinished sets progress to 100.
                    runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                            options.placeholder(R.drawable.watchface_null)
                                    .error(R.drawable.watchface_null);
                            com.bumptech.glide.Glide.with(Xh2WatchFaceDialog.this)
                                    .load(getSmallImageUrl())
                                    .apply(options)
                                    .into(watchFaceViews[selectedIndex]);
                            titleView.setText(R.string.synchronizing_watchface_success);
                        }
                    });
                    onSyncFinished(true);
                } else {
                    onSyncFinished(false);
                }
            }

            @Override
            public void onTimeout() {
                onSyncAborted();
            }

            @Override
            public void onProgress(int progress) {
                updateProgress(progress);
            }
        }, this).enqueue();
    }

    private void requestWatchNoList() {
        new VersionStringTransaction(watchNoListListener).enqueue();
    }

    private void selectSlot(View v) {
        // Activates only the tapped view and records its position; a view not in the array clears
        // every highlight but leaves selectedIndex unchanged.
        for (int i = 0; i < watchFaceViews.length; i++) {
            if (watchFaceViews[i] == v) {
                watchFaceViews[i].setActivated(true);
                selectedIndex = i;
            } else {
                watchFaceViews[i].setActivated(false);
            }
        }
    }

    private void resetSlotActivation() {
        for (ImageView view : watchFaceViews) {
            view.setActivated(false);
        }
    }

    private void showSlots() {
        runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                // Swaps the preparing view for the slot chooser, then loads each known face into
                // the view at its slot index.
                preparingView.setVisibility(View.GONE);
                changeView.setVisibility(View.VISIBLE);
                for (WatchFaceSlot slot : slots) {
                    if (slot.watchFace != null) {
                        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                        options.placeholder(R.drawable.watchface_null)
                                .error(R.drawable.watchface_null);
                        com.bumptech.glide.Glide.with(Xh2WatchFaceDialog.this)
                                .load(slot.watchFace.getSmallImgFullUrl())
                                .apply(options)
                                .into(watchFaceViews[slot.index]);
                    }
                }
            }
        });
    }

    private void showFailure() {
        showToastAndDismiss(getStringSafe(R.string.fail_to_get_watch_info_from_device));
    }

    /**
     * Only the first two slots' positions matter. With slots at 0 and 2, slot1Used is true and
     * slot2Used false because the second index is 2, so views 0 and 1 are enabled and view 2 is
     * not. An empty list enables only view 0; slots at 0 and 1 enable all three.
     */
    private void updateSlotEnabled() {
        // slots are enabled up to the first empty one
        boolean slot1Used = slots.size() > 0 && slots.get(0).index == 0;
        if (!slot1Used) {
            watchFaceViews[0].setEnabled(true);
            watchFaceViews[1].setEnabled(false);
            watchFaceViews[2].setEnabled(false);
            return;
        }
        // Reached only with at least one slot, so size != 1 means two or more and get(1) is in
        // range.
        boolean slot2Used = slots.size() != 1 && slots.get(1).index == 1;
        if (!slot2Used) {
            watchFaceViews[0].setEnabled(true);
            watchFaceViews[1].setEnabled(true);
            watchFaceViews[2].setEnabled(false);
            return;
        }
        watchFaceViews[0].setEnabled(true);
        watchFaceViews[1].setEnabled(true);
        watchFaceViews[2].setEnabled(true);
    }

    /**
     * Pairs a slot position on the watch with its watch number and the face found for it, which
     * may be null.
     */
    private class WatchFaceSlot {
        public int index;
        public String watchNo;
        public WatchFaceForXH watchFace;
    }

    private boolean isValidWatchNo(String watchNo) {
        // Null, empty and FFFF in any case all count as an empty slot.
        return !TextUtils.isEmpty(watchNo) && !"FFFF".equalsIgnoreCase(watchNo);
    }
}
