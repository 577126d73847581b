package com.ralravel.zalo.devicetrackingsdk.abstracts;

import java.util.List;

public interface IAppTracker {
	/**
	 * @return the tracked packages found installed so far; empty while the list is being fetched
	 */
	public List<String> prepareAppInfoData();
}
