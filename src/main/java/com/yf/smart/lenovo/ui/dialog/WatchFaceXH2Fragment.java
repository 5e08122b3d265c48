/*
 * Watch-face list for the XH2 device. It downloads with type XH2, reads the cached XH2 lists from
 * WatchFaceManager for each sort type, and opens WatchFaceDetailDialog on a tap. As that dialog's
 * OnSyncListener, it receives the sync press and opens Xh2WatchFaceDialog with the watch number.
 */
package com.yf.smart.lenovo.ui.dialog;

import com.yf.smart.lenovo.data.WatchClass;
import com.yf.smart.lenovo.data.WatchFaceManager;
import com.yf.smart.lenovo.data.WatchFaceType;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;

import java.util.ArrayList;
import java.util.List;

public class WatchFaceXH2Fragment extends WatchFaceListFragment implements WatchFaceDetailDialog.OnSyncListener {

	@Override
	protected void onItemClicked(WatchFaceForXH watchFace) {
		// Passing true makes the detail dialog show the tommy2 device picture.
		WatchFaceDetailDialog.show(getChildFragmentManager(), watchFace, true);
	}

	@Override
	public void onSyncRequested(int value, WatchFaceForXH watchFace) {
		// Acts only on value 0, which is what the detail dialog sends from its sync button.
		if (value == 0) {
			Xh2WatchFaceDialog.newInstance(getChildFragmentManager(), watchFace.getWatchNo());
		}
	}

	@Override
	protected void downloadWatchFaces(SortType sortType) {
		WatchFaceDownloadDialog.show(getChildFragmentManager(), sortType, WatchFaceType.XH2);
	}

	@Override
	protected List<WatchFaceForXH> queryWatchFaces(SortType sortType) {
		List<WatchFaceForXH> watchFaces = null;
		// LATEST and HOTTEST load ordered lists, and the three class sorts filter by WatchClass.
		// An unmatched sort type yields an empty list rather than null.
		switch (sortType) {
		case LATEST:
			watchFaces = WatchFaceManager.getLatestXH2WatchFaces(getActivity());
			break;
		case HOTTEST:
			watchFaces = WatchFaceManager.getHottestXH2WatchFaces(getActivity());
			break;
		case NUMERIC:
			watchFaces = WatchFaceManager.getXH2WatchFacesByClass(getActivity(), WatchClass.NUMERIC);
			break;
		case POINTER:
			watchFaces = WatchFaceManager.getXH2WatchFacesByClass(getActivity(), WatchClass.POINTER);
			break;
		case GRAPHIC:
			watchFaces = WatchFaceManager.getXH2WatchFacesByClass(getActivity(), WatchClass.GRAPHIC);
			break;
		default:
			watchFaces = new ArrayList<WatchFaceForXH>();
		}

		return watchFaces;
	}

}
