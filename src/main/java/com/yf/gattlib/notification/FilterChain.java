/*
 * Runs the added filters in insertion order, feeding each returned event into the next, and stops
 * early once FilterEvent.isEmpty reports the event is empty.
 */
package com.yf.gattlib.notification;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements Filter {
	private static final String TAG = FilterChain.class.getSimpleName();

	private List<Filter> filters = new ArrayList<Filter>();
	
	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	@Override
	public FilterEvent filter(FilterEvent event) {
		for(Filter filter : filters) {
			if(FilterEvent.isEmpty(event)) {
				break;
			}
			else  {
			
				if(!FilterEvent.isNull(event)) { 
				}
				event = filter.filter(event);
			}
		}
		
		return event;
	}
}
