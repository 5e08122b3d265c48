/*
 * Watch-face list for the XH3S device. It downloads with type XH3S and reads the cached XH3S lists
 * from WatchFaceManager for each sort type. A tap goes straight to Xh3sWatchFaceDialog with the
 * watch face id, with no detail dialog in between.
 */
package com.yf.smart.lenovo.ui.dialog;

import com.yf.smart.lenovo.data.WatchClass;
import com.yf.smart.lenovo.data.WatchFaceManager;
import com.yf.smart.lenovo.data.WatchFaceType;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;

import java.util.ArrayList;
import java.util.List;

public class WatchFaceXH3SFragment extends WatchFaceListFragment {

	@Override
	protected void downloadWatchFaces(SortType sortType) {
		WatchFaceDownloadDialog.show(getChildFragmentManager(), sortType, WatchFaceType.XH3S);
	}

	@Override
	protected List<WatchFaceForXH> queryWatchFaces(SortType sortType) {
		List<WatchFaceForXH> watchFaces = null;
		// LATEST and HOTTEST load ordered lists, and the three class sorts filter by WatchClass.
		// An unmatched sort type yields an empty list rather than null.
		switch (sortType) {
		case LATEST:
			watchFaces = WatchFaceManager.getLatestXH3SWatchFaces(getActivity());
			break;
		case HOTTEST:
			watchFaces = WatchFaceManager.getHottestXH3SWatchFaces(getActivity());
			break;
		case NUMERIC:
			watchFaces = WatchFaceManager.getXH3SWatchFacesByClass(getActivity(), WatchClass.NUMERIC);
			break;
		case POINTER:
			watchFaces = WatchFaceManager.getXH3SWatchFacesByClass(getActivity(), WatchClass.POINTER);
			break;
		case GRAPHIC:
			watchFaces = WatchFaceManager.getXH3SWatchFacesByClass(getActivity(), WatchClass.GRAPHIC);
			break;
		default:
			watchFaces = new ArrayList<WatchFaceForXH>();
		}

		return watchFaces;
	}

	@Override
	protected void onItemClicked(WatchFaceForXH watchFace) {
		// Concatenating with "" passes the id as text.
		Xh3sWatchFaceDialog.newInstance(getChildFragmentManager(), "" + watchFace.getId());
	}

}
