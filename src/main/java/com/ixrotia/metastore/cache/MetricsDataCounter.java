/*
 * Counts cache puts, hits and misses for one named cache. downloadState returns the counts in a
 * map and zeroes them, so each call reports only activity since the previous call.
 */
package com.ixrotia.metastore.cache;

import java.util.HashMap;
import java.util.Map;

public class MetricsDataCounter {
	
	private int put = 0;
	private int get = 0;
	private int miss = 0;
	
	private String name = "";
	
	static final String PUT = "PUT";
	static final String GET = "HIT";
	static final String MISS = "MISS";
	
	public MetricsDataCounter (String name){
		this.name = name;
	}
	
	
	/**
	 * Code 0 counts a put, 1 a hit and 3 a miss; any other code, including 2, is ignored.
	 */
	public synchronized void increment(int operation){
		switch (operation) {
		case 0:
			put ++;
			break;
		case 1:
			get ++;
			break;	
		case 3:	
			miss ++;
			break;
		}
		
	}
	
	private void reset (){
		put = 0;
		get = 0;
		miss = 0;
	}
	
	public synchronized Map downloadState (){
		Map map = new HashMap ();
		map.put ("NAME", getName());
		map.put (PUT, new Integer (put));
		map.put (GET, new Integer (get));
		map.put (MISS, new Integer (miss));

		/* make that ZERO */
		reset ();

		return map;
	}
	
	private String getName (){
		return this.name;
	}

}
