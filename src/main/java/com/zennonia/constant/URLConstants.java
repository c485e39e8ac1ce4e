/*
 * Builds request address strings for the user service by appending fixed path segments and caller
 * values to a base address. The base comes from the system property zennonia.url, with the
 * built-in default used when the property is absent. Each method is a plain string concatenation:
 * arguments are inserted as given with no encoding or checks, a null argument appears as the text
 * null, and int arguments appear as decimal digits.
 */
package com.zennonia.constant;

public class URLConstants {

	/**
	 * Read once during class initialisation, so setting the zennonia.url property after this class
	 * is first used has no effect.
	 */
	public static final String URL = System.getProperty("zennonia.url", "http://api.service.example:18887/ouliao/user");

	/** 注册 */
	public static String regist(String phone, String verifyType, String apiType) {
		// For example regist("123", "1", "2") yields URL + "/load/regUser/123/1/2"; the segments
		// follow the parameter order.
		return URL + "/load/regUser/" + phone + "/" + verifyType + "/"
				+ apiType;
	}

	/** 验证码 */
	public static String checkCode(String phone, String verifyCode) {
		return URL + "/load/compUser/" + phone + "/" + verifyCode;
	}

	/** 设置新密码 */
	public static String certainPwd(String phone) {
		return URL + "/load/retPass/" + phone;
	}

	/** 登录 */
	public static String login(String userName) {
		return URL + "/load/loginUser/" + userName;
	}

	/** 发现 */
	public static String examineOuTui(String uid, int pageNum, String type) {
		// pageNum is appended as decimal text, so page 3 gives
		// .../userRecommond/{uid}/3/{type}/recommond.
		return URL + "/recommond/userRecommond/" + uid + "/" + pageNum + "/"
				+ type + "/recommond";
	}

	/** 聊天消息体 */
	public static String msgCheck(String uid, int id) {
		// Produces the same path shape as myDetail, with id in the slot that myDetail fills with
		// page.
		return URL + "/call/callMark/" + uid + "/" + id + "/" + "showCallMrakAndMsg";
	}

	/** 我的主页我的签名 */
	public static String myHome(String uid, String useId, int pagenum) {
		// Segment spellings such as conntent, commont and Mrak are sent exactly as written, so
		// correcting them changes the request path.
		return URL + "/say/conntent/" + uid + "/" + useId + "/" + pagenum
				+ "/viewConntentAll";
	}

	/** 关注或取消关注该主播 */
	public static String addOrCancelFollowAnchor(String uid, String anchorId,
			int style) {
		// style goes into its own segment between anchorId and the action name; this method does
		// not check its value.
		return URL + "/concern/userConcern/" + uid + "/" + anchorId + "/"
				+ style + "/updateUserConcern";
	}

	/** 发布说说 */
	public static String sendSay(String uid) {
		return URL + "/say/content/" + uid + "/createSayContent";
	}

	/** 搜索 */
	public static String search(String uid, int page) {
		return URL + "/recommond/userRecommond/" + uid + "/" + page
				+ "/recommondFind";
	}

	/** 说说详情 */
	public static String sayDetail(String uid, int sid, int page) {
		return URL + "/say/commont/" + uid + "/" + sid + "/" + page
				+ "/viewCommontAll";
	}

	/** 删除说说 */
	public static String deleteSay(String uid, String sid) {
		return URL + "/say/content/" + uid + "/" + sid + "/deleteSayContent";
	}

	/** 点赞 */
	public static String addZan(String uid, int sid) {
		return URL + "/say/support/" + uid + "/" + sid + "/supportSayContent";
	}

	/** 取消点赞 */
	public static String deleteZan(String uid, int sid) {
		return URL + "/say/support/" + uid + "/" + sid
				+ "/cancelSupportSayContent";
	}

	/** 发表评论 */
	public static String comment(String uid, int sid) {
		return URL + "/say/commont/" + uid + "/" + sid + "/createCommont";
	}

	/** 我的详情 */
	public static String myDetail(String uid, int page) {
		return URL + "/call/callMark/" + uid + "/" + page + "/showCallMrakAndMsg";
	}

	/** 删除评论 */
	public static String delComment(String uid, int id) {
		return URL + "/say/commont/" + uid + "/" + id + "/" + "deleteCommont";
	}

	/** 加入或移出黑名单 */
	public static String addOrDeleteBlackList(String uid, String id, int type) {
		// type is an int written as digits, e.g. 1 gives
		// .../setUser/{uid}/{id}/1/updateUserBlackList.
		return URL + "/set/setUser/" + uid + "/" + id + "/" + type
				+ "/updateUserBlackList";
	}

	/** 黑名单列表 */
	public static String checkBlackList(String uid, int page) {
		return URL + "/set/setUser/" + uid + "/" + page + "/viewUserBlackList";
	}

	/** 获取待支付获取orderId */
	public static String getOrder(String uid) {
		return URL + "/pay/alipay/" + uid + "/createOrder";
	}

	/** 校验服务器是否成功支付 */
	public static String checkServer() {
		// Takes no arguments, so every call returns the same address.
		return URL + "/pay/alipay/saveOrder";
	}

	/** 从黑名单中删除 */
	public static String deletionByQuery(String uid) {
		return URL + "/set/setUser/" + uid + "/updateUserBlackListIsDeletedByIds";
	}

	/** 查看关注列表 */
	public static String lookingFollow(String uid, int page) {
		return URL + "/concern/userConcern/" + uid + "/" + page
				+ "/viewUserConcernList";
	}

	/** 更改用户名 */
	public static String updataName(String uid) {
		return URL + "/set/setUser/" + uid + "/updateNick";
	}

	/** 查看设置 */
	public static String settingLook(String uid) {
		return URL + "/set/setUser/" + uid + "/viewSet";
	}

	/** 标签设置 */
	public static String settingLabel(String uid) {
		return URL + "/set/setUser/" + uid + "/labelSet";
	}

	/** 更新签名 */
	public static String updateSign(String uid) {
		return URL + "/set/setUser/" + uid + "/updateSign";
	}

	/** 上传头像 */
	public static String upHead(String uid) {
		return URL + "//set/setUser/" + uid + "/uploadHeadPic";
	}

	/** 查看头像 */
	public static String lookHead(String uid, String pic) {
		return URL + "/download/setUser/" + uid + "/" + pic + "/head/download";
	}

	/** 可接时间设置 */
	public static String timeSetting(String uid) {
		// The segment after uid is always the literal 0, never a caller value.
		return URL + "/set/setUser/" + uid + "/" + 0 + "/callTimeSet";
	}

	/** 输入原密码 */
	public static String certainOldPwd(String uid) {
		return URL + "/set/setUser/" + uid + "/resetPass";
	}

	/** 申请提现 */
	public static String withDraw(String uid) {
		return URL + "/pay/alipay/" + uid + "/offerPay";
	}

	/** 设置支付宝 */
	public static String addZFB(String uid) {
		return URL + "/set/setUser/" + uid + "/updateAlipay";
	}

	/** 修改密码 */
	public static String alertPwd(String uid) {
		return URL + "/set/setUser/" + uid + "/savePass";
	}

	/** 查看主播资料 */
	public static String lookAnchorData(String uid) {
		// Fills the slot where examineOuTui puts pageNum with a constant 2, so only uid varies.
		return URL + "/recommond/userRecommond/" + uid + "/" + "2" + "/recommondCall";
	}

	/** 创建通话记录 */
	public static String callAnchor(String uid, String id) {
		return URL + "/call/callMark/" + uid + "/" + id + "/createCallMrak";
	}

	/** 更新个推cid */
	public static String upCID(String uid, int devicetype) {
		// devicetype becomes the last segment with no action name after it, e.g. upCID("7", 1)
		// ends in /getui/loadAccount/7/1.
		return URL + "/getui/loadAccount/" + uid + "/" + devicetype;
	}

	/** 获取其他人环信ID */
	public static String getOtherHXID(String uid, String hxid) {
		return URL + "/huaxin/loadAccount/" + uid + "/" + hxid;
	}
    /**
     * 关闭聊天室接口
     * @param uid
     * @param anchorId
     * @return
     */
	public static String closeRoom(String uid, String anchorId) {
		return URL + "/call/callMark/" + uid + "/" + anchorId
				+ "/endCallMrak";
	}

    /**
     * 获取登录环信ID账号
     * @param id
     * @return
     */
	public static String getHXMSG(String id) {
		// Only id follows the prefix; if id is null the address ends in the text null.
		return URL +"/huaxin/queryClient/"  + id ;
	}

	/** 搜索关注 */
	public static String searchFollow(String uid, int pagenum) {
		return URL + "/recommond/userRecommond/" + uid + "/" + pagenum
				+ "/concernFind";
	}

	/** 挂断 */
	public static String guaDuan(String uid, String anchorId, String status) {
		// status is a String here and is inserted as given between anchorId and deleteCallMrak.
		return URL + "/call/callMark/" + uid + "/" + anchorId + "/"
				+ status + "/deleteCallMrak";
	}

	/** 清除个推cid */
	public static String clearCID(String uid) {
		return URL + "/getui/deleAccount/" + uid;
	}

	/** 查询接单状态 */
	public static String queryCall(String mainID, String type, String id) {
		// Takes three caller values in the order mainID, type, id, e.g. ("5", "2", "9") gives
		// /call/callMark/5/2/9/queryCallMrak.
		return URL + "/call/callMark/" + mainID + "/" + type + "/"
				+ id + "/queryCallMrak";
	}

	/** 正在通话中 */
	public static String runningCall(String uid, String id) {
		return URL + "/call/callMark/" + uid + "/" + id
				+ "/runningCallMrak";
	}

	/** 其他人登录 */
	public static String loginOther() {
		return URL + "/load/accessByOther";
	}

	public static String lookingRenQIList(String uid, int page) {
		return URL + "/concern/userConcern/" + uid + "/" + page
				+ "/viewUserConcernListByUserConcerned";
	}

	public static String lookingfollowsearch(String uid, int page,
			int findStatus) {
		// Adds findStatus as an extra segment after page, so this path uses the userConcern prefix
		// and is one segment longer than the concernFind path built by searchFollow.
		return URL + "/concern/userConcern/" + uid + "/" + page
				+ "/" + findStatus + "/concernFind";
	}

	public static String lookingguanzhusearch(String uid, int page) {
		// Differs from lookingRenQIList only by the missing ed at the end of the action name, so
		// the two are easy to confuse.
		return URL + "/concern/userConcern/" + uid + "/" + page
				+ "/viewUserConcernListByUserConcern";
	}
}
