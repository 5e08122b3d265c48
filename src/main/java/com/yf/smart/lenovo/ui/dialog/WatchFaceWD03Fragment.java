/*
 * Fills the base watch-face list with WD03 faces. The sort type picks which WatchFaceManager query
 * runs, and the download action opens WatchFaceDownloadDialog for WD03.
 */
package com.yf.smart.lenovo.ui.dialog;

import com.yf.smart.lenovo.data.WatchClass;
import com.yf.smart.lenovo.data.WatchFaceManager;
import com.yf.smart.lenovo.data.WatchFaceType;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;

import java.util.ArrayList;
import java.util.List;

/**
 * WD03 items skip the detail dialog, and a click opens Wd03WatchFaceDialog directly.
 */
public class WatchFaceWD03Fragment extends WatchFaceListFragment {

	@Override
	protected void downloadWatchFaces(SortType sortType) {
		// The child fragment manager makes the dialog belong to this fragment.
		WatchFaceDownloadDialog.show(getChildFragmentManager(), sortType, WatchFaceType.WD03);
	}

	@Override
	protected List<WatchFaceForXH> queryWatchFaces(SortType sortType) {
		List<WatchFaceForXH> watchFaces = null;
		// NUMERIC, POINTER and GRAPHIC share one query by WatchClass. Any other sort type gets an
		// empty list rather than null.
		switch (sortType) {
		case LATEST:
			watchFaces = WatchFaceManager.getLatestWD03WatchFaces(getActivity());
			break;
		case HOTTEST:
			watchFaces = WatchFaceManager.getHottestWD03WatchFaces(getActivity());
			break;
		case NUMERIC:
			watchFaces = WatchFaceManager.getWD03WatchFacesByClass(getActivity(), WatchClass.NUMERIC);
			break;
		case POINTER:
			watchFaces = WatchFaceManager.getWD03WatchFacesByClass(getActivity(), WatchClass.POINTER);
			break;
		case GRAPHIC:
			watchFaces = WatchFaceManager.getWD03WatchFacesByClass(getActivity(), WatchClass.GRAPHIC);
			break;
		default:
			watchFaces = new ArrayList<WatchFaceForXH>();
		}

		return watchFaces;
	}

	@Override
	protected void onItemClicked(WatchFaceForXH watchFace) {
		// The id is turned into a String by concatenation because the dialog takes a string key.
		Wd03WatchFaceDialog.newInstance(getChildFragmentManager(), "" + watchFace.getId());
	}

}
