/*
 * Holds nine label strings in slots _0 to _8, fixed by the constructor and read through one getter
 * per slot. The class has no indexed access, so code that picks a slot by number has to switch
 * over the nine getters.
 */
package com.zennonia.domain;

/*
 * 标签0~8,未选中为""
 */
public class LabelSelect {

	private String _0, _1, _2, _3, _4, _5, _6, _7, _8;

	public LabelSelect(String _0, String _1, String _2, String _3, String _4, String _5, String _6, String _7,
			String _8) {
		this._0 = _0;
		this._1 = _1;
		this._2 = _2;
		this._3 = _3;
		this._4 = _4;
		this._5 = _5;
		this._6 = _6;
		this._7 = _7;
		this._8 = _8;
	}

	public String get_0() {
		return _0;
	}

	public String get_1() {
		return _1;
	}

	public String get_2() {
		return _2;
	}

	public String get_3() {
		return _3;
	}

	public String get_4() {
		return _4;
	}

	public String get_5() {
		return _5;
	}

	public String get_6() {
		return _6;
	}

	public String get_7() {
		return _7;
	}

	public String get_8() {
		return _8;
	}
}
