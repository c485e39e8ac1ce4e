/*
 * Shows the signed-in user's own page: a pull-to-zoom list whose header holds profile data and
 * whose rows are that user's posts, loaded one page at a time from the server. Blocking HTTP loads
 * run on plain threads and pass their results to the main-thread handler by message code. Code 1
 * fills the header from the last response, 6 replaces the list with page one and builds the
 * adapter, 2 appends a later page, and 3 to 5 show the delete dialog, redraw the list and remove a
 * deleted row. The says list and the static isSelected map are kept index-aligned, so each insert
 * or removal in one is mirrored in the other. The stored contract flag picks one of two headers in
 * onCreateView, and message 1 and onResume branch on that same isContract value. onResume applies
 * changes that other screens left in SPUtil.
 */
package com.zennonia.fragment;

import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.R;
import com.zennonia.activity.HostSettingsActivity;
import com.zennonia.activity.MainActivity;
import com.zennonia.activity.MyDetail;
import com.zennonia.activity.RenQiGuanZhuActivity;
import com.zennonia.activity.SayDetail;
import com.zennonia.activity.WriteMoods;
import com.zennonia.adapter.MyAdapter;
import com.zennonia.base.MyApplication;
import com.zennonia.constant.URLConstants;
import com.zennonia.domain.MyPagerMood;
import com.zennonia.domain.Person;
import com.zennonia.domain.Say2;
import com.zennonia.ui.CircleCornorDialog;
import com.zennonia.ui.PullToZoomListView;
import com.zennonia.utils.CommonUtils;
import com.zennonia.utils.DensityUtil;
import com.zennonia.utils.Md5;
import com.zennonia.utils.SPUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header buttons, the title buttons and both delete-dialog
 * buttons, and as the list's pull-down RefreshListener, whose refresh() reloads page one.
 */
@SuppressLint("NewApi")
public class MyFragment extends Fragment implements View.OnClickListener, PullToZoomListView.RefreshListener {

    /**
     * Holds the host activity; onAttach casts it to MainActivity, so attaching to any other
     * activity throws ClassCastException.
     */
    private Activity activity;

    /**
     * Rows shown by the adapter, in list order; an item click at list position p maps to index p -
     * 1 here.
     */
    private List<Say2> says = new ArrayList<>();
    /**
     * The row most recently opened from an item click.
     */
    private Say2 say;

    private ImageView common_circlepic;
    private TextView common_sign;
    private ImageView hostshow_circlepic;
    private RelativeLayout host_writemoods;
    private RelativeLayout hostshow_settings;
    private PullToZoomListView xhostshowmoods;
    private CircleCornorDialog delDialog;
    private View delDialogView;
    private RelativeLayout common_writemoods;
    private RelativeLayout common_settings;
    private RelativeLayout rl_delback;
    private RelativeLayout rl_delcertain;
    /**
     * Index in says of the row whose delete dialog is open; set by message 3 and consumed by
     * message 5.
     */
    private int adpposition;
    /**
     * Set by message 3 and read by the delete thread that the dialog's confirm button starts.
     */
    private int delsid; // 删除说说的id
    private RelativeLayout rl_title;
    private TextView lineView;

    private MyAdapter myAdapter;

    private int user_id;

    private long lastRefreshTime; // 下拉刷新的lastRefreshTime

    /**
     * Stored contract flag, read once in onCreateView; "true" means the host header was inflated.
     * Message 1 writes the server's flag back to storage but never changes this field.
     */
    private String isContract;

    private TextView homepager_sign; //签约的主播个性签名
    private TextView homepager_radio; //签约的主播身份认证
    private ImageView seedetail;  //签约的主播查看明细
    private TextView hostshow_likenum; //签约的主播人气个数
    private TextView hostshow_follownum;//签约的主播关注个数


    private LinearLayout ll_myrenqi; //签约的主播查看自己的人气
    private LinearLayout ll_myguanzhu;//签约的主播查看自己的关注
    private View headView;
    /**
     * Body of the most recent successful load, or null after a failed one. Background threads
     * write it and read it, and so does message 1, so any load can replace what another load has
     * just stored.
     */
    private String meMsgStr;

    boolean init = false;
    private int initNum = 1;
    private View view;
    /**
     * True when the last list row is on screen, as computed in onScroll; it starts true.
     */
    private boolean isBottom = true;
    /**
     * Page number the next loadData call requests: getItemDatas resets it to 1, loadNextPageData
     * raises it, and message 2 lowers it again when that page fails.
     */
    private int pagerNum = 1;
    /**
     * Stays 1 until the first time the scroll handler lands in its final else branch; see there.
     */
    private int firstScroll = 1;

    /**
     * Static, so one map is shared by every instance of this fragment and outlives any single one.
     * Keys are row indexes into says and values say whether that row is liked; it is handed to
     * MyAdapter together with says.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();//存放各条说说是否已点赞
    private boolean isSelfZan = false;

    /**
     * Runs before onCreate in the fragment lifecycle, so activity is set before any method below
     * reads it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    /**
     * Builds the view: the delete dialog, the scroll listener that fades the title bar and
     * triggers paging, the header chosen by isContract, the row click handler and the two title
     * buttons. It ends by starting the header load; the page-one load was already started from
     * onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        isContract = SPUtil.readString(getActivity(), "contract", "false");

        delDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.deletedialog, null);
        rl_delback = (RelativeLayout) delDialogView.findViewById(R.id.rl_delback);
        rl_delcertain = (RelativeLayout) delDialogView.findViewById(R.id.rl_delcertain);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);


        rl_delback.setOnClickListener(this);
        rl_delcertain.setOnClickListener(this);
        // The dialog is sized from the display at two thirds of its width and a fifth of its
        // height, so a 1080 x 1920 screen gives a 720 x 384 dialog.
        delDialog = new CircleCornorDialog(getActivity(), 0, 0, delDialogView, R.style.dialog2);
        delDialog.getWindow().setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3,
                getActivity().getWindowManager().getDefaultDisplay().getHeight() / 5);
        xhostshowmoods = (PullToZoomListView) view.findViewById(R.id.hostshowmoods);
        lineView = (TextView) view.findViewById(R.id.my_line);

        xhostshowmoods.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Paging starts each time scrolling comes to rest while the last row is visible. A
                // list short enough to fit on screen keeps isBottom true, so every idle state asks
                // for one more page.
                if (isBottom && scrollState == SCROLL_STATE_IDLE) {
                    loadNextPageData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when the first visible index plus the visible count
                // reaches the total: first 5, 6 visible and 11 in total gives true.
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
                View myview = xhostshowmoods.getHeaderContainer();
                if (myview != null) {
                    // top is how far the header container has scrolled up out of view. The
                    // branches below turn it into the alpha byte of the title bar and divider
                    // colours, rising in steps from 0x00 to 0xff as top grows. With a 600 pixel
                    // header, top under 60 keeps them transparent, 60 to 65 gives 0x11, 300 to 399
                    // gives 0x99, and from 480 on they are opaque.
                    int top = -myview.getTop();
                    int headerHeight = myview.getHeight();
                    if (top < headerHeight / 10) {
                        rl_title.setBackgroundColor(0x00FFFDF6);
                        lineView.setBackgroundColor(0x00DBB880);
                    } else if (top >= headerHeight / 10 && top < headerHeight / 9) {
                        rl_title.setBackgroundColor(0x11FFFDF6);
                        lineView.setBackgroundColor(0x11DBB880);
                    } else if (top >= headerHeight / 9 && top < headerHeight / 8) {
                        rl_title.setBackgroundColor(0x22FFFDF6);
                        lineView.setBackgroundColor(0x22DBB880);
                    } else if (top >= headerHeight / 8 && top < headerHeight / 7) {
                        rl_title.setBackgroundColor(0x33FFFDF6);
                        lineView.setBackgroundColor(0x33DBB880);
                    } else if (top >= headerHeight / 7 && top < headerHeight / 6) {
                        rl_title.setBackgroundColor(0x44FFFDF6);
                        lineView.setBackgroundColor(0x44DBB880);
                    } else if (top >= headerHeight / 6 && top < headerHeight / 5) {
                        rl_title.setBackgroundColor(0x55FFFDF6);
                        lineView.setBackgroundColor(0x55DBB880);
                    } else if (top >= headerHeight / 5 && top < headerHeight / 4) {
                        rl_title.setBackgroundColor(0x66FFFDF6);
                        lineView.setBackgroundColor(0x66DBB880);
                    } else if (top >= headerHeight / 4 && top < headerHeight / 3) {
                        rl_title.setBackgroundColor(0x77FFFDF6);
                        lineView.setBackgroundColor(0x77DBB880);
                    } else if (top >= headerHeight / 3 && top < headerHeight / 2) {
                        rl_title.setBackgroundColor(0x88FFFDF6);
                        lineView.setBackgroundColor(0x88DBB880);
                    } else if (top >= headerHeight / 2 && top < headerHeight * 2 / 3) {
                        rl_title.setBackgroundColor(0x99FFFDF6);
                        lineView.setBackgroundColor(0x99DBB880);
                    } else if (top >= headerHeight * 2 / 3 && top < headerHeight * 3 / 4) {
                        rl_title.setBackgroundColor(0xbbFFFDF6);
                        lineView.setBackgroundColor(0xbbDBB880);
                    } else if (top >= headerHeight * 3 / 4 && top < headerHeight * 4 / 5) {
                        rl_title.setBackgroundColor(0xddFFFDF6);
                        lineView.setBackgroundColor(0xddDBB880);
                    } else if (top >= headerHeight * 4 / 5 && top < headerHeight * 5 / 6) {
                        rl_title.setBackgroundColor(0xffFFFDF6);
                        lineView.setBackgroundColor(0xffDBB880);
                    } else if (top >= headerHeight * 5 / 6 && top < headerHeight * 6 / 7) {
                        rl_title.setBackgroundColor(0xffFFFDF6);
                        lineView.setBackgroundColor(0xffDBB880);
                    } else if (top >= headerHeight * 6 / 7 && top < headerHeight * 7 / 8) {
                        rl_title.setBackgroundColor(0xffFFFDF6);
                        lineView.setBackgroundColor(0xffDBB880);
                    } else {
                        // This branch covers a top of at least seven eighths of the header, and
                        // also a header not yet laid out: with height 0 and top 0 every range
                        // above is empty. firstScroll makes the first such call leave the bar
                        // transparent, and later calls make it opaque.
                        if (firstScroll == 1) {
                            rl_title.setBackgroundColor(0x00FFFDF6);
                            lineView.setBackgroundColor(0x00DBB880);
                            firstScroll += 1;
                        } else {
                            rl_title.setBackgroundColor(0xffFFFDF6);
                            lineView.setBackgroundColor(0xffDBB880);
                        }
                    }
                }
            }
        });
        // Only the header matching isContract is built, so the other header's view fields stay
        // null for this view's lifetime.
        if (isContract.equals("true")) {
            initHostView();
        } else {
            initCommonView();
        }

        // Position 0 is taken as the header and ignored, and position p opens says[p - 1] in
        // SayDetail. item_position is saved even for the header, where it becomes -1, so onResume
        // skips its reconciliation.
        xhostshowmoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                item_position = position - 1;
                MobclickAgent.onEvent(getActivity(), "olreg_wo_djss");
                MobclickAgent.onEvent(getActivity(), "olreg_wo_pl");
                Intent intent = new Intent();
                if (position - 1 >= 0) {
                    say = says.get(position - 1);
                    int sid = say.getSid();
                    int commontCount = say.getCommontCount();
                    int supportCount = say.getSupportCount();
                    String isSupport = say.getIsSupport();
                    intent.setClass(getActivity(), SayDetail.class);
                    intent.putExtra("sayid", sid);
                    intent.putExtra("user_id", SPUtil.readString(activity, "id", "-1"));
                    intent.putExtra("isSupport", isSupport);
                    // The like state passed on comes from a preference keyed by the list position,
                    // "zan" followed by p, not from the row itself; it is false when none was
                    // stored.
                    Boolean isZan = SPUtil.readBoolean(getActivity(), "zan" + position, false);
                    intent.putExtra("zan", SPUtil.readBoolean(getActivity(), "zan" + position, false));
                    intent.putExtra("position", position);
                    System.out.println("zan3=====" + position);
                    Log.i("mm", "---->isZan:" + isZan);
                    intent.putExtra("commontCount", commontCount);
                    intent.putExtra("supportCount", supportCount);
                    // onResume later reconciles this row through item_position and the flags it
                    // reads from SPUtil.
                    startActivityForResult(intent, 100);
                }
            }
        });
        host_writemoods = (RelativeLayout) view.findViewById(R.id.host_writemoods);
        hostshow_settings = (RelativeLayout) view.findViewById(R.id.hostshow_settings);
        host_writemoods.setOnClickListener(this);
        hostshow_settings.setOnClickListener(this);
        // Pull-down on the list calls refresh(), which reloads page one.
        xhostshowmoods.setRefresh(this);
        // Starts the header load; its result reaches the header through message 1.
        initdate();

        return view;
    }


    /**
     * Loads on a background thread and then posts message 1, so parsing and view updates happen on
     * the main thread with whatever meMsgStr holds by then.
     */
    private void initdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Header for non-contract users, with a height of 219 passed through DensityUtil.dip2px. It
     * has only a signature and an avatar, which message 1 and onResume fill.
     */
    private void initCommonView() {

        headView = LayoutInflater.from(activity).inflate(R.layout.activity_commonshow_header, null);
        common_sign = (TextView) headView.findViewById(R.id.homepager_sign);
        common_circlepic = (ImageView) headView.findViewById(R.id.hostshow_circlepic);
        common_sign.setOnClickListener(this);
        xhostshowmoods.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        xhostshowmoods.getHeaderView().setImageResource(R.drawable.hostshowbg);
        xhostshowmoods.setmHeaderHeight(DensityUtil.dip2px(activity, 219));
        xhostshowmoods.getHeaderContainer().addView(headView);
        xhostshowmoods.setHeaderView();
    }

    /**
     * Header for contract hosts, with a height of 260 passed through DensityUtil.dip2px. It adds
     * like and follow counts, an identity line and clickable areas for details, popularity and
     * follows, all routed through onClick.
     */
    private void initHostView() {
        headView = LayoutInflater.from(activity).inflate(R.layout.activity_hostshow_header, null);
        hostshow_likenum = (TextView) headView.findViewById(R.id.hostshow_likenum);
        hostshow_follownum = (TextView) headView.findViewById(R.id.hostshow_follownum);
        homepager_radio = (TextView) headView.findViewById(R.id.homepager_radio);
        seedetail = (ImageView) headView.findViewById(R.id.seedetail);
        homepager_sign = (TextView) headView.findViewById(R.id.homepager_sign);
        hostshow_circlepic = (ImageView) headView.findViewById(R.id.hostshow_circlepic);
        ll_myrenqi = (LinearLayout) headView.findViewById(R.id.ll_myrenqi);
        ll_myguanzhu = (LinearLayout) headView.findViewById(R.id.ll_myguanzhu);
        ll_myrenqi.setOnClickListener(this);
        ll_myguanzhu.setOnClickListener(this);

        xhostshowmoods.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        xhostshowmoods.getHeaderView().setImageResource(R.drawable.hostshowbg);
        xhostshowmoods.setmHeaderHeight(DensityUtil.dip2px(activity, 260));
        seedetail.setOnClickListener(this);
        xhostshowmoods.getHeaderContainer().addView(headView);
        xhostshowmoods.setHeaderView();


    }

    /**
     * Blocking network call; it must run off the main thread. It sets meMsgStr on status 200. On
     * any other status or an IO error it sets null, so callers parse no earlier response.
     */
    private void loadData() {
        // A missing uid or id is sent as "-1". pagerNum is read at this point, so callers must set
        // it before the call.
        String urlStr = URLConstants.myHome(SPUtil.readString(getActivity(), "uid", "-1"),
                SPUtil.readString(getActivity(), "id", "-1"), pagerNum);
        String cookie = SPUtil.readString(getActivity(), "Cookies", "-1");
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost postMethod = new HttpPost(urlStr);
            // The allTalk header is the Base64 of the string that Md5.MD5 returns for a fixed
            // prefix joined with the device's current day of year, so its value changes daily; on
            // day 45 the hashed input is the prefix followed by "45".
            postMethod.setHeader("allTalk", new BASE64Encoder().encode(Md5.MD5("YOUR_HEADER_SALT"
                    + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
            // The stored session cookie is sent as it is, or "-1" when none was saved.
            postMethod.setHeader("Cookie", cookie);
            HttpResponse resp = client.execute(postMethod);
            System.out.println("code---->" + resp.getStatusLine().getStatusCode());
            if (resp.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = resp.getEntity();
                String json = EntityUtils.toString(entity);
                meMsgStr = json;
            } else {
                meMsgStr = null;
            }

        } catch (ClientProtocolException e) {
            meMsgStr = null;
            e.printStackTrace();
        } catch (IOException e) {
            meMsgStr = null;
            e.printStackTrace();
        }
    }


    /**
     * 解析数据
     */
    private MyPagerMood parserData(String entityStr) {
        // 解析
        System.out.println("entityStr======" + entityStr);
        // A null body, left by a failed load, yields null, and message 1 and the page loaders
        // treat that as no data.
        if (entityStr == null) {
            return null;
        }
        // Any JSONException also yields null, so a missing or mistyped required key anywhere, even
        // in a single post, drops the whole response.
        try {
            JSONObject pagetMoodObj = new JSONObject(entityStr);
            int code = pagetMoodObj.getInt("code");

            JSONObject personObj = pagetMoodObj.getJSONObject("person");
            // auth is the only optional field here and reads as "" when it is absent.
            String auth = personObj.optString("auth");
            int concern = personObj.getInt("concern");
            int concerned = personObj.getInt("concerned");
            int id = personObj.getInt("id");
            String isContract = personObj.getString("isContract");

            // Keys must match the server's spelling exactly, including nickNmae.
            String nickNmae = personObj.getString("nickNmae");
            String sign = personObj.getString("sign");
            String url = personObj.getString("url");

            Person p = new Person(auth, concern, concerned, id, isContract, nickNmae, sign, url);

            List<Say2> sayList = new ArrayList<>();
            JSONArray sayArr = pagetMoodObj.getJSONArray("say");
            // Posts are kept in server order, which becomes row order.
            for (int i = 0; i < sayArr.length(); i++) {
                JSONObject sayObj = sayArr.getJSONObject(i);
                int commontCount = sayObj.getInt("commontCount");
                String content = sayObj.getString("content");
                String day = sayObj.getString("day");
                String month = sayObj.getString("month");
                String isSupport = sayObj.getString("isSupport");
                int sid = sayObj.getInt("sid");
                int supportCount = sayObj.getInt("supportCount");
                String time = sayObj.getString("time");
                Say2 say = new Say2(commontCount, content, day, isSupport, month, sid, supportCount, time);
                sayList.add(say);
            }

            MyPagerMood myPagerMood = new MyPagerMood(code, p, sayList);
            return myPagerMood;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Index in says of the row last opened in SayDetail, or -1; onResume uses it to apply changes
     * made there.
     */
    private int item_position = -1;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. When
     * that is the main thread, every case runs there and may touch views and says.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 0, 4 and 5 call myAdapter, which is assigned only in case 6, so these codes
                // rely on a first load having finished.
                case 0:

                    myAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Parses whatever meMsgStr holds when the message arrives. After a failed load
                    // that is null, which leaves the header unchanged.
                    MyPagerMood pagerMoods = parserData(meMsgStr);
                    if (pagerMoods != null) {
                        Person person = pagerMoods.getPerson();
                        // The server's contract flag replaces the stored one, which chooses the
                        // header at the next onCreateView. isContract stays the flag that chose the
                        // header inflated now, so the views filled here are the ones it has.
                        SPUtil.writeString(MyApplication.getContext(), "contract", person.getIsContract());
                        // Avatar locations stored on this device: user_img is a local file path
                        // and user_img_net a network address. Only url decides below between the
                        // local file and the server's picture.
                        String url = SPUtil.readString(MyApplication.getContext(), "user_img", "");
                        String url_net = SPUtil.readString(MyApplication.getContext(), "user_img_net", "");
                        Log.i("a", "本地头像地址handler-->" + url);
                        Log.i("a", "网络头像地址handler-->" + url_net);
                        if (isContract.equals("true")) {
                            if (person != null) {
                                // The popularity count shows concerned and the follow count shows
                                // concern, the latter with a leading space.
                                hostshow_likenum.setText(person.getConcerned() + "");
                                hostshow_follownum.setText(" " + person.getConcern());
                                homepager_radio.setText(person.getAuth());
                                homepager_sign.setText(person.getSign());
                                // Re-reading and trimming drops whitespace around the server's
                                // signature.
                                String trim = homepager_sign.getText().toString().trim();
                                homepager_sign.setText(trim);
                                if (url == "") {
                                    // Picasso shows defaulthead while loading and if loading
                                    // fails.
                                    Picasso.with(activity).load(person.getUrl()).placeholder(R.drawable.defaulthead)
                                            .error(R.drawable.defaulthead).into(hostshow_circlepic);
                                    Log.i("a", "handler --> 网络:" + person.getUrl());
                                } else {
                                    hostshow_circlepic.setImageBitmap(BitmapFactory.decodeFile(url));
                                    Log.i("a", "handler --> 本地:" + url);
                                }

                            }
                        } else {

                            // For the non-contract header only the signature and the avatar are
                            // set.
                            common_sign.setText(person.getSign());
                            String trim = common_sign.getText().toString().trim();
                            common_sign.setText(trim);
                            if (url == "") {
                                Picasso.with(activity).load(person.url).placeholder(R.drawable.defaulthead)
                                        .error(R.drawable.defaulthead).into(common_circlepic);
                            } else {
                                common_circlepic.setImageBitmap(BitmapFactory.decodeFile(url));
                            }

                        }
                    }
                    break;
                case 2:
                    List<Say2> sayList = (List<Say2>) msg.obj;
                    if (sayList == null) {
                        // the page did not come: the next scroll asks for it again
                        pagerNum--;
                        break;
                    }
                    // Like flags for the new rows are written before addAll, at says.size() + i,
                    // so they land on the indexes those rows will get: with 10 rows and a page of
                    // 5, keys 10 to 14. A support value starting with "t" counts as liked.
                    for(int i =0;i<sayList.size();i++){
                        if (sayList.get(i).getIsSupport().startsWith("t")){
                            isSelected.put(says.size()+i,true);
                        }else{
                            isSelected.put(says.size()+i,false);
                        }
                    }
                    says.addAll(sayList);
                    // no adapter yet when the first page did not come
                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:

                    // Message 3 carries the post id and the row index in its Bundle under sid and
                    // location. They wait in delsid and adpposition until the confirm or back
                    // button is pressed.
                    delDialog.show();
                    Bundle b = msg.getData();
                    delsid = b.getInt("sid");
                    adpposition = b.getInt("location");
                    // 继续执行case 4，刷新列表
                case 4:
                    myAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    // Removing by index shifts the later rows up by one. With 5 rows and row 2
                    // deleted, flags 3 and 4 move to 2 and 3, and key 4 keeps its old value, past
                    // the end of says.
                    says.remove(adpposition);
                    // the like flags of the rows below move up with their rows
                    for (int i = adpposition; i < says.size(); i++) {
                        isSelected.put(i, isSelected.get(i + 1));
                    }
                    // Apart from the back button, the dialog closes only here, after the server
                    // answered the delete with status 200.
                    delDialog.dismiss();
                    myAdapter.notifyDataSetChanged();
                    break;

                case 6:
                    List<Say2> firstPage = (List<Say2>) msg.obj;
                    // Page one replaces the list wholesale. Flags 0 to n - 1 are rewritten for it,
                    // and keys at n and beyond keep values from an earlier, longer list.
                    says.clear();
                    for(int i =0;i<firstPage.size();i++){
                        if (firstPage.get(i).getIsSupport().startsWith("t")){
                            isSelected.put(i,true);
                        }else{
                            isSelected.put(i,false);
                        }
                    }
                    says.addAll(firstPage);
                    if (says != null) {
                        // A new adapter is made on every page-one load, over the same says list,
                        // the isSelected map and this handler.
                        myAdapter = new MyAdapter(getActivity(), says, isSelected,handler);
                        xhostshowmoods.setAdapter(myAdapter);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routes clicks from the host header, the title buttons and the delete dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_myrenqi:
                Intent renqiguanzhuintent = new Intent(activity, RenQiGuanZhuActivity.class);
                renqiguanzhuintent.putExtra("tag", "renqi");
                // The stored user id is passed as anchorid, or "" if none is stored.
                renqiguanzhuintent.putExtra("anchorid", SPUtil.readString(activity, "id", ""));
                startActivity(renqiguanzhuintent);
                break;
            case R.id.ll_myguanzhu:
                // Follows are not opened here; a toast points to the follow list instead.
                Toast.makeText(activity, "请到关注列表查看自己的关注哦！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.seedetail://查看明细
                MobclickAgent.onEvent(getActivity(), "olreg_wo_ckmx");
                CommonUtils.startActivity(getActivity(), MyDetail.class);
                break;
            case R.id.rl_delback:
                delDialog.dismiss();
                break;
            // The delete request blocks, so it runs on its own thread with the id saved by message
            // 3; the dialog stays up until message 5 or the back button.
            case R.id.rl_delcertain:
                MobclickAgent.onEvent(getActivity(), "olreg_wo_scss");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteSay(String.valueOf(delsid));
                    }
                }).start();

                break;
            case R.id.host_writemoods:
                MobclickAgent.onEvent(getActivity(), "olreg_wo_fbss");
                CommonUtils.startActivity(getActivity(), WriteMoods.class);
                break;
            case R.id.hostshow_settings:
                // 跳转到一个新界面
                MobclickAgent.onEvent(getActivity(), "olreg_wo_sz");
                CommonUtils.startActivity(getActivity(), HostSettingsActivity.class);
                break;
            default:
                break;
        }

    }


    /**
     * Posts the delete for post delsid (this parameter hides the field of the same name), with the
     * stored key as a UTF-8 form field and the same daily allTalk header and cookie as loadData.
     */
    public void deleteSay(String delsid) {
        // 拼接地址
        String urlStr = URLConstants.deleteSay(SPUtil.readString(activity, "uid", "-1"), delsid);

        String cookie = SPUtil.readString(activity, "Cookies", "-1");
        HttpClient client = new DefaultHttpClient();

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        NameValuePair keyParam = new BasicNameValuePair("key", SPUtil.readString(activity, "key", "-1"));

        params.add(keyParam);

        try {
            HttpEntity keyEntity = new UrlEncodedFormEntity(params, "UTF-8");
            HttpPost postMethod = new HttpPost(urlStr);
            postMethod.setHeader("allTalk",
                    new BASE64Encoder().encode(Md5.MD5("YOUR_HEADER_SALT"
                            + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).getBytes()));
            postMethod.setHeader("Cookie", cookie);
            postMethod.setEntity(keyEntity);
            HttpResponse resp = client.execute(postMethod);
            System.out.println("deleteSay----------------->" + resp.getStatusLine().getStatusCode());
            if (resp.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = resp.getEntity();
                String json = EntityUtils.toString(entity);
                System.out.println("json=" + json);
                // Message 5 removes by index, on the main thread: the adpposition saved when code 3
                // arrived. On a non-200 status nothing is removed and the dialog stays open.
                handler.sendEmptyMessage(5);
            }
        } catch (ClientProtocolException e) {
            // A failed request only prints the trace and sends no message, so the row stays and
            // the dialog remains open.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // 加载下一页数据
    public void loadNextPageData() {
        // pagerNum is raised on the calling thread before the load starts, so loadData reads the
        // new page. After page 1 this asks for page 2, and a failure handled by message 2 takes it
        // back to 1.
        pagerNum++;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loading and parsing both run on this worker thread; only the resulting list
                // crosses to the main thread.
                loadData();

                System.out.println("*********loadNextPageData()**********");
                MyPagerMood pagerMood = parserData(meMsgStr);
                // Message 2 appends the page to says on the main thread; null when it did not come.
                handler.obtainMessage(2, pagerMood == null ? null : pagerMood.getSay()).sendToTarget();
            }
        }).start();
    }

    /**
     * Re-applies the stored avatar and signature each time the page shows. It then applies what
     * other screens left in SPUtil: a deletion, a like change or new comments for the row at
     * item_position, or a reload after a new post.
     */
    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("MyFragment");
        String url = SPUtil.readString(getActivity(), "user_img", "");
        String url_net = SPUtil.readString(getActivity(), "user_img_net", "");
        Log.i("a", "本地头像地址-->" + url);
        Log.i("a", "网络头像地址-->" + url_net);
        // Which avatar view is filled depends on isContract, since only that header's views exist.
        if (isContract.equals("true")) {
            if (url != "" || url_net != "") {
                if (url == "" && url_net != null) {
                    Picasso.with(getActivity()).load(url_net).placeholder(R.drawable.defaulthead)
                            .error(R.drawable.defaulthead).into(hostshow_circlepic);
                    Log.i("a", "主播-->网络头像");
                } else if (url != "") {
                    hostshow_circlepic.setImageBitmap(BitmapFactory.decodeFile(url));
                    Log.i("a", "主播-->本地头像");
                }
            }
        } else {

            if (url != "" || url_net != "") {
                if (url == "" && url_net != null) {
                    Picasso.with(getActivity()).load(url_net).placeholder(R.drawable.defaulthead)
                            .error(R.drawable.defaulthead).into(common_circlepic);
                    Log.i("a", "用户-->网络头像");
                } else if (url != "") {
                    common_circlepic.setImageBitmap(BitmapFactory.decodeFile(url));
                    Log.i("a", "用户-->本地头像");
                }
            }

        }
        // The signature comes from storage. Message 1 also sets it from the server, and whichever
        // runs last decides the text shown.
        String sign = SPUtil.readString(getActivity(), "user_sign", "");
        if (isContract.equals("true")) {
            homepager_sign.setText(sign);
        } else {
            common_sign.setText(sign);
        }
        if (SPUtil.readBoolean(getActivity(), "out_saydetail", false) && item_position >= 0) {//从saydetail返回
            // my_pinglun_delete marks the opened post as deleted on the detail screen, so the row
            // and its like flag are removed here and the flag is cleared.
            if (SPUtil.readBoolean(getActivity(), "my_pinglun_delete", false)) {
                //说说在详情页被删除，从列表中移除
                says.remove(item_position);
                // the like flags of the rows below move up with their rows
                for (int i = item_position; i < says.size(); i++) {
                    isSelected.put(i, isSelected.get(i + 1));
                }
                myAdapter.notifyDataSetChanged();
                SPUtil.writeBoolean(getActivity(), "my_pinglun_delete", false);
                // Cleared so that a later resume does not remove a second row.
                item_position = -1;
            } else if (item_position >= 0) {
                //my_dianzan_zan存的是说说详情返回后点赞的状态
                String isZan = SPUtil.readString(getActivity(), "my_dianzan_zan", "");
                // isZan is "" when no like state was left; otherwise it is compared with the row's
                // isSupport string below.
                Say2 say2 = says.get(item_position);
                String isSupport = say2.getIsSupport();
                int num_support = say2.getSupportCount();
                boolean isZanNow;
                if (isZan.startsWith("t")) {
                    isZanNow = true;
                } else {
                    isZanNow = false;
                }
                // The row changes only when the stored state differs from its own. A row at
                // "false" with 7 likes and a stored "true" becomes "true" with 8 and its flag
                // true, while "false" after "true" lowers the count by one.
                if (!isZan.equals(isSupport) && isZan != "") {
                    //详情页更改了点赞状态，则更新点赞数量；
                    // 如果初始点赞状态和现在一样，则说明没变化，则不做更改
                    if (isZanNow) {
                        //说明现在是点赞了
                        num_support++;
                        say2.setSupportCount(num_support);
                        say2.setIsSupport("true");
                        isSelected.put(item_position, true);
                    } else {
                        num_support--;
                        say2.setSupportCount(num_support);
                        say2.setIsSupport("false");
                        isSelected.put(item_position, false);
                    }
                }
                //不管有没有更新过，都要将my_dianzan_zan设为“”
                SPUtil.writeString(getActivity(), "my_dianzan_zan", "");
                //add_pinglun是详情页增加的评论数量
                int add_pinglun = SPUtil.readInt(getActivity(), "my_add_pinglun", 0);
                int num_comment = say2.getCommontCount();
                if (add_pinglun != 0) {
                    say2.setCommontCount(num_comment + add_pinglun);
                }
                //不管有没有更新过评论，都要把my_add_pinglun清零
                SPUtil.writeInt(getActivity(), "my_add_pinglun", 0);
                myAdapter.notifyDataSetChanged();
                //还原标志
                SPUtil.writeBoolean(getActivity(), "out_saydetail", false);
            }
            //还原标志
            SPUtil.writeBoolean(getActivity(), "out_saydetail", false);
        }
        //当从说说发表界面回来时，刷新页面
        if (SPUtil.readBoolean(getActivity(), "out_writemoods", false)) {
            // After a new post, page one is reloaded through getItemDatas.
            getItemDatas();
            SPUtil.writeBoolean(getActivity(), "out_writemoods", false);
        }
    }

    /**
     * Ends the MobclickAgent page session that onResume began.
     */
    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("MyFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the page-one load before any view exists; onCreateView's initdate then starts the
        // header load, and both responses pass through meMsgStr.
        getItemDatas();
    }

    /**
     * A pull-down refresh reloads page one, replacing the whole list.
     */
    @Override
    public void refresh() {
        getItemDatas();
    }

    /**
     * postDelayed with a delay of 0 on a new Handler queues the work on the calling thread's
     * looper, to run after the current callback returns. There it resets pagerNum to 1, then loads
     * and parses on a worker thread; on failure no message is sent and the list stays as it was.
     * After pages 1 to 3 were loaded, a refresh shows page 1 alone, and the next bottom scroll
     * asks for page 2.
     */
    private void getItemDatas() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                System.out.println("*********我的页面开始刷新1***********");
                pagerNum = 1;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("*********我的页面开始刷新2***********");
                        loadData();
                        // meMsgStr is parsed once, as another load may replace it meanwhile.
                        MyPagerMood pagerMood = parserData(meMsgStr);
                        if (pagerMood == null) return;
                        // Message 6 puts the first page in says on the main thread.
                        handler.obtainMessage(6, pagerMood.getSay()).sendToTarget();
                    }
                }).start();
            }
        }, 0);
    }
}
