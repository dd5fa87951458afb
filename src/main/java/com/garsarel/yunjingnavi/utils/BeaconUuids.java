/*
 * Maps a beacon number suffix to the beacon UUID string to scan for.
 */
package com.garsarel.yunjingnavi.utils;

/**
 * UUID
 * 
 */
public class BeaconUuids {

	public final static int TYPE_1 = 1;
	public final static int TYPE_2 = 2;
	public final static int TYPE_3 = 3;
	public final static int TYPE_4 = 4;
	
	/*默认UUID*/
	private static final String DEFAULT_UUID = "00000001-0000-0001-9876-543210610113";
	/*编号108使用的UUID*/
	private static final String SPECIAL_UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

	/**
	 * Only the exact suffix "108" selects SPECIAL_UUID. Every other value gets DEFAULT_UUID,
	 * including null, because equals is called on the literal.
	 */
	public static String getUuid(String uuidSuffix) {
		String uuid;

		if ("108".equals(uuidSuffix)) {
			uuid = SPECIAL_UUID;
		} else {
			uuid = DEFAULT_UUID;
		}

		return uuid;
	}

}
