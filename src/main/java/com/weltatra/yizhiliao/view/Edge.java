/*
 * Maps integer codes to edges; fromCode returns BOTH for any code that matches no constant, such
 * as 7.
 */
package com.weltatra.yizhiliao.view;

public enum Edge {
	TOP(0x0), BOTTOM(0x1), BOTH(0x2);

	private int code;

	private Edge(int code) {
		this.code = code;
	}

	public static Edge fromCode(int code) {
		for (Edge enm : values()) {
			if (enm.code == code) {
				return enm;
			}
		}
		return BOTH;
	}

}
