/*
 * Adds nothing to LabelSelect; the constructor passes all nine slots to the parent in the same
 * order.
 */
package com.zennonia.domain;

/*
 * 全部9个标签,与LabelSelect同形
 */
public class LabelTotal extends LabelSelect {

	public LabelTotal(String _0, String _1, String _2, String _3, String _4, String _5, String _6, String _7,
			String _8) {
		super(_0, _1, _2, _3, _4, _5, _6, _7, _8);
	}
}
