/*
 * Holds four fields of a recommended anchor, all Strings including rId, so callers that need a
 * numeric id must parse it.
 */
package com.zennonia.domain;

/*
 * 主播弹窗里推荐的其他主播
 */
public class OtherAnchorData {

	private String rAuthor;
	private String rId;
	private String rName;
	private String rUrl;

	public OtherAnchorData(String rAuthor, String rId, String rName, String rUrl) {
		this.rAuthor = rAuthor;
		this.rId = rId;
		this.rName = rName;
		this.rUrl = rUrl;
	}

	public String getrAuthor() {
		return rAuthor;
	}

	public String getrId() {
		return rId;
	}

	public String getrName() {
		return rName;
	}

	public String getrUrl() {
		return rUrl;
	}
}
