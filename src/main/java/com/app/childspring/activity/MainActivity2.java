/*
 * Runs a browser shell. A web view shows the server's pages, and a left slide-out drawer holds a
 * menu built from a navigation feed. On first launch, a preference flag sends the user to the
 * login screen. After that, onCreate builds the drawer, action bar and web view. Then parseIntent
 * reads the stored user id, picks a start page and calls initMenuData. initMenuData fetches the
 * user's details and the navigation tree, which parseMenu and parse turn into MenuObject trees for
 * ExpandMenuAdapter. Menu clicks, search and the Back key all work by loading URLs into the same
 * web view. The shared flags mOnHomePage and mSearchMode decide what the action bar button and
 * Back do.
 */
package com.app.childspring.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.childspring.R;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;
import com.app.childspring.util.HttpUtil;
import com.app.childspring.util.UserDataUtil;
import com.app.childspring.util.Utils;
import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the drawer, the web view and all the request callbacks. The callbacks write
 * straight into its view fields, so those fields must be set up before any request is sent.
 */
public class MainActivity2 extends FragmentActivity {

    public static final String ACTION_LOGIN_MAIN = "com.app.childspring.ACTION_LOGIN";
    /**
     * Intent action that parseIntent answers by opening the message list page. With no user id, it
     * opens the send page instead of the home page.
     */
    public static final String ACTION_MSG_LIST = "com.app.childspring.ACTION_MSG_LIST";
    public static final String ACTION_RETURN_MAIN = "com.app.childspring.ACTION_RETURN";
    public static final String EXTRA_KEY_REQUEST_USER_DATA = "key_request_data";
    private MenuDrawer mMenuDrawer;
    private View mActionBarHome;
    private TextView mActionBarHomeText;
    private View mActionBarSearch;

    private TextView mMenuUserName;
    private ImageView mMenuUserPhoto;
    private EditText mActionBarEdit;
    private ImageButton mActionBarEditClear;
    private TextView mActionBarTitle;
    private WebView mWebContent;
    private ProgressBar mProgressBar;
    /**
     * Action of the intent most recently handled by parseIntent.
     */
    private String mAcion;
    private String mUserName;
    /**
     * User id as a decimal string, or empty when the stored id is 0. Every page URL gets it as the
     * userid parameter only when it is non-empty.
     */
    private String mUserData;
    /**
     * Avatar URL last shown in the drawer header. onResume reloads the image only when the stored
     * URL differs from this value.
     */
    private String photoUrl;
    /**
     * Set in onPageStarted from the URL being loaded. It decides whether the left action bar
     * button and Back go back in history or open the menu.
     */
    private boolean mOnHomePage = true;
    /**
     * True while the search editor is shown. The next search button tap then submits, and Back
     * leaves search instead of navigating.
     */
    private boolean mSearchMode;
    /**
     * Time of the last Back press that showed the exit hint. Starting at 0 means the first press
     * is always more than 3000 ms later, so it only shows the hint.
     */
    private long mLastBacktime = 0;
    private ExpandMenuAdapter mMenuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirst = preferences.getBoolean("first",true);
        // The flag is written false before leaving, so the login screen is forced only while the
        // preference is unset. Later launches skip this block.
        if (isFirst) {
            preferences.edit().putBoolean("first",false).apply();
            Intent loginActivity = new Intent(this, LoginActivity2.class);
            startActivity(loginActivity);
            finish();
        }
        // The drawer wraps the activity content, so both layouts are set through it. This must
        // happen before the findViewById calls below, which look inside those layouts.
        mMenuDrawer = MenuDrawer.attach(this, Position.LEFT);
        mMenuDrawer.setMenuView(R.layout.spring_main_menu_layout);
        mMenuDrawer.setContentView(R.layout.spring_main_layout);
        mMenuDrawer.setOnDrawerStateChangeListener(mDrawerStateListener);
        mActionBarHome = findViewById(R.id.actionbar_more);
        mActionBarHomeText = (TextView)findViewById(R.id.actionbar_more_text);
        mActionBarHome.setOnClickListener(mActionbarListener);
        mActionBarSearch = findViewById(R.id.actionbar_search);
        mActionBarSearch.setOnClickListener(mActionbarListener);
        mActionBarEdit = (EditText)findViewById(R.id.actionbar_search_editor);
        mActionBarEditClear = (ImageButton) findViewById(R.id.actionbar_search_editor_del);
        mActionBarEditClear.setOnClickListener(mActionbarListener);
        mActionBarTitle = (TextView)findViewById(R.id.actionbar_title);
        mProgressBar = (ProgressBar)findViewById(R.id.load_progress);
        mWebContent = (WebView)findViewById(R.id.webView_shouye);
        WebSettings websetting = mWebContent.getSettings();
        // Pages need JavaScript. Cached copies are used whenever present, even if expired, so only
        // a URL that differs from earlier ones is sure to reach the network.
        websetting.setJavaScriptEnabled(true);
        websetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("MainActivity", "urlLoading..." + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 判断页面加载过程
                if (mProgressBar.getVisibility() != View.GONE) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (url.startsWith("http://203.0.113.10:8060/sfmobile/index.aspx")) {
                    mOnHomePage = true;
                    mActionBarHomeText.setText("");
                    mActionBarHomeText.setBackgroundResource(R.drawable.ic_main_actionbar_more);
                    mActionBarSearch.setVisibility(View.VISIBLE);
                } else {
                    mOnHomePage = false;
                    mActionBarHomeText.setText("");
                    mActionBarHomeText.setBackgroundResource(R.drawable.ic_actionbar_back);
                    if (!mSearchMode) {
                        mActionBarSearch.setVisibility(View.INVISIBLE);
                    }
                }

                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // While the keyboard is active on the search editor, the first touch on the page only
        // closes the keyboard and moves focus to the page. Returning true keeps that touch from
        // reaching the page. Touches with the keyboard closed pass through.
        mWebContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive(mActionBarEdit)) {
                    mActionBarEdit.clearFocus();
                    mWebContent.requestFocus();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    result = true;
                }
                return result;
            }
        });
        // initMenu must come first: it creates mMenuUserName, mMenuUserPhoto and mMenuAdapter,
        // which parseIntent's initMenuData writes to. initMenu's own initMenuData call runs before
        // mUserName is read, so it shows the logged-out name. parseIntent then repeats the
        // requests with the stored user.
        initMenu();
        parseIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("MainActivity", "onNewIntent() ****");
        setIntent(intent);
        parseIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebContent != null) {
            mWebContent.onResume();
        }
        String picUrl = UserDataUtil.getUserPicUrl(MainActivity2.this);
        if (!TextUtils.isEmpty(picUrl)) {
            if (!TextUtils.equals(picUrl, photoUrl)){
                photoUrl=picUrl;
                ImageLoader.getInstance().displayImage(picUrl, mMenuUserPhoto, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_main_menu_user_girl).showImageForEmptyUri(R.drawable.ic_main_menu_user_girl).showImageOnFail(R.drawable.ic_main_menu_user_girl).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build(), null);
            }
        }else{
            photoUrl=picUrl;
            mMenuUserPhoto.setImageResource(R.drawable.ic_main_menu_user_girl);
        }
    }

    /**
     * Runs on every create and new intent. It first sends the push binding, then re-reads the user
     * name and id. An id of 0 becomes "", so the home branch uses the default main URL. Any other
     * id, such as 42, loads the index page with userid=42 and a rand value.
     */
    private void parseIntent(Intent intent) {
        confirmBAIDU();
        mAcion = intent.getAction();
        mUserName = UserDataUtil.getUserName(this);
        int userId = UserDataUtil.getUserID(this);
        mUserData = userId == 0 ? "" : String.valueOf(userId);
        Log.i("MainActivity", "onNewIntent() main****mUserData=" + mUserData + ", username=" + mUserName);
        if (ACTION_MSG_LIST.equals(mAcion)) {
            String uri = "";
            if (!TextUtils.isEmpty(mUserData)) {
                uri = HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/page/msglist.aspx", "userid", mUserData);
            } else {
                uri = "http://203.0.113.10:8060/sfmobile/page/sendmsg.aspx";
            }
            mWebContent.loadUrl(uri);
        } else {
            // Random value from 0 to 9999, added as the rand parameter so the home URL usually
            // differs from a cached one.
            int rand = (int) (Math.random() * 10000);
            String uri = TextUtils.isEmpty(mUserData) ? HttpUtil.appendQueryParameter(HttpUtil.MAIN_REQUEST_URL_DEFAULT, "rand", String.valueOf(rand)) : HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/index.aspx", new String[] {
                    "userid", "rand"
            }, new String[] {
                    mUserData, String.valueOf(rand)
            });
            mWebContent.loadUrl(uri);
        }
        // Rebuilds the drawer header and menu for the user just read, since a new intent may
        // follow a login or logout.
        initMenuData();
    }

    /**
     * Drawer state and slide events are received but nothing is done with them.
     */
    private MenuDrawer.OnDrawerStateChangeListener mDrawerStateListener = new MenuDrawer.OnDrawerStateChangeListener() {
        @Override
        public void onDrawerStateChange(int oldState, int newState) {

        }

        @Override
        public void onDrawerSlide(float openRatio, int offsetPixels) {
        }
    };
    private View.OnClickListener mActionbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_more:
                    // Off the home page, this button shows a back arrow and steps back in web
                    // history. On the home page, or with no history, it opens the drawer instead.
                    if (!mOnHomePage && mWebContent.canGoBack()) {
                        mWebContent.goBack();
                    } else {
                        mMenuDrawer.openMenu();
                    }
                    break;
                case R.id.actionbar_search:
                    // The first tap swaps the title for the editor and enters search mode. Further
                    // taps submit the query until quitSearchMode runs.
                    if (!mSearchMode) {
                        mSearchMode = true;
                        mActionBarEditClear.setVisibility(View.VISIBLE);
                        mActionBarEdit.setVisibility(View.VISIBLE);
                        mActionBarEdit.requestFocus();
                        mActionBarTitle.setVisibility(View.INVISIBLE);
                    } else {
                        requestSearch();
                    }
                    break;
                // The clear button works in two steps: with text present it only empties the
                // editor, and with the editor already empty it leaves search mode.
                case R.id.actionbar_search_editor_del:
                    if (mActionBarEdit != null) {
                        String compare = mActionBarEdit.getText().toString();
                        if (TextUtils.isEmpty(compare)) {
                            quitSearchMode();
                        } else {
                            mActionBarEdit.setText("");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Binds the drawer's header views and menu list. The adapter starts empty and is filled later
     * by the navigation request in initMenuData.
     */
    private void initMenu() {
        View menu = mMenuDrawer.getMenuView();
        mMenuUserName = (TextView)menu.findViewById(R.id.main_menu_user_name);
        mMenuUserPhoto = (ImageView)menu.findViewById(R.id.main_menu_user_photo);
        ExpandableListView listview = (ExpandableListView)menu.findViewById(R.id.main_menu_list);
        mMenuAdapter = new ExpandMenuAdapter(this);
        listview.setAdapter(mMenuAdapter);
        listview.setOnChildClickListener(mMenuItemClickListener);
        listview.setOnGroupClickListener(mMenuClickListener);
        // Header tap goes to login when no user name is stored, otherwise to the account screen.
        // Either way the drawer is closed.
        menu.findViewById(R.id.main_menu_user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (TextUtils.isEmpty(mUserName)) {
                    intent.setClass(MainActivity2.this, LoginActivity2.class);
                }else{
                    intent.setClass(MainActivity2.this, AccountActivity.class);
                }
                startActivity(intent);
                mMenuDrawer.closeMenu();
            }
        });
        initMenuData();
    }

    /**
     * Sends two independent async posts. The user details request goes only when a user name is
     * known, and the navigation feed request is always sent. Their callbacks update the header and
     * the menu list in whatever order they arrive. Failures are ignored, so the header keeps the
     * stored name and the menu keeps its old entries.
     */
    private void initMenuData() {
        // The name is copied into a final local so the callback sees the value from when the
        // request was made, even if mUserName changes meanwhile.
        final String username = mUserName;
        Log.i("MainActivity", "get user info *** username=" + username + "\n" + "http://203.0.113.10:8060/AppInterface/GetUserDetailInfo.ashx" + "username" + username);
        if (!TextUtils.isEmpty(username)) {
            mMenuUserName.setText(username);
            RequestParams rParams = new RequestParams();
            // The user id string is sent as mid. When the name is stored but the id is 0, mid is
            // empty.
            rParams.put("mid", mUserData);
            HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetUserDetailInfo.ashx", rParams, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String isoString = new String(responseBody, "utf-8");
                        JSONObject object = new JSONObject(isoString);
                        String code = object.getString("state_code");
                        // Only state_code "1" counts as success. Any other code leaves the header
                        // as it is. A missing key throws JSONException, which the general catch
                        // logs.
                        if ("1".equals(code)) {
                            JSONObject obj = object.getJSONObject("data");
                            String cname = obj.getString("CNNAME");
                            String picUrl = obj.getString("PhotoUrl");
                            int userType = obj.getInt("Utype");
                            Log.i("MainActivity", "load user data----cname=" + cname + ", userType=" + userType + ",picUrl=" + picUrl);
                            if (!TextUtils.isEmpty(username)) {
                                mMenuUserName.setText(cname);
                            }
                            // The avatar URL is stored so onResume can tell later whether it
                            // changed. The image is also shown at once with the same rounded
                            // options as onResume.
                            UserDataUtil.saveUsePicUrl(MainActivity2.this, picUrl);
                            ImageLoader.getInstance().displayImage(picUrl, mMenuUserPhoto, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_main_menu_user_girl).showImageForEmptyUri(R.drawable.ic_main_menu_user_girl).showImageOnFail(R.drawable.ic_main_menu_user_girl).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mMenuUserName.setText(R.string.user_unlogin_name);
        }
        // The feed is posted with no parameters, so every user gets the same server menu. Per-user
        // entries are added afterwards in parseMenu.
        HttpUtil.post("http://203.0.113.10:8060/AppInterface/GetNavigation.ashx", null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String isoString = new String(responseBody, "utf-8");
                    try {
                        Log.i("MainActivity", "parse start^^^");
                        // parseMenu returns a list even when the JSON cannot be parsed; it then
                        // holds only the local entries. So the menu is replaced on every
                        // successful response.
                        ArrayList<MenuObject> list = parseMenu(isoString);
                        if (list != null) {
                            // setMenuList only swaps the data, so notifyDataSetChanged is needed
                            // for the list to redraw.
                            mMenuAdapter.setMenuList(list);
                            mMenuAdapter.notifyDataSetChanged();
                        }
                        Log.i("MainActivity", "parse end --- menusize=" + list.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("MainActivity", "parse exception**" + e.getMessage());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * A child entry opens the category page with its own id as pid, plus userid when known.
     * Returning true consumes the click and the drawer is closed.
     */
    private ExpandableListView.OnChildClickListener mMenuItemClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            MenuObject object = (MenuObject)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
            String mUri = HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/page/qrycata.aspx", "pid", String.valueOf(object.id));
            if (!TextUtils.isEmpty(mUserData)) {
                mUri = HttpUtil.appendQueryParameter(mUri, "userid", mUserData);
            }
            Log.i("MainActivity", "onChildClick()  " + object.name + ", " + mUri);
            mWebContent.loadUrl(mUri);
            mMenuDrawer.closeMenu();
            return true;
        }
    };
    /**
     * Groups with sub-entries return false, so the list view expands or collapses them by its
     * default handling. Leaf groups are handled here and always close the drawer.
     */
    private ExpandableListView.OnGroupClickListener mMenuClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            boolean result = false;
            MenuObject object = (MenuObject)parent.getExpandableListAdapter().getGroup(groupPosition);
            if (!object.hasSub) {
                String uri = "";
                // Negative ids are the app's own menu entries, not from the server
                switch (object.id) {
                    case -105: // send message
                        if (!TextUtils.isEmpty(mUserData)) {
                            uri = HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/page/sendmsg.aspx", "userid", mUserData);
                        } else {
                            uri = "http://203.0.113.10:8060/sfmobile/page/sendmsg.aspx";
                        }
                        break;
                    // Loads no page and only sends the push binding again. The empty uri skips the
                    // load below.
                    case -104: // baidu confirm
                        confirmBAIDU();
                        break;
                    case -103: // message list
                        if (!TextUtils.isEmpty(mUserData)) {
                            uri = HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/page/msglist.aspx", "userid", mUserData);
                        } else {
                            uri = "http://203.0.113.10:8060/sfmobile/page/sendmsg.aspx";
                        }
                        break;
                    case -102: // purchase records
                        if (!TextUtils.isEmpty(mUserData)) {
                            uri = HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/page/buyrecord.aspx", "userid", mUserData);
                        } else {
                            uri = "http://203.0.113.10:8060/sfmobile/page/buyrecord.aspx";
                        }
                        break;
                    case -101: // home page
                        if (!TextUtils.isEmpty(mUserData)) {
                            uri = HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/index.aspx", "userid", mUserData);
                        } else {
                            uri = HttpUtil.MAIN_REQUEST_URL_DEFAULT;
                        }
                        break;
                    // Server-provided leaf groups have positive ids, match no case and leave uri
                    // empty. The tap then only closes the drawer.
                    case -100: // recommendations
                        if (!TextUtils.isEmpty(mUserData)) {
                            uri = HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/page/qryRecommend.aspx", "userid", mUserData);
                        } else {
                            uri = "http://203.0.113.10:8060/sfmobile/page/qryRecommend.aspx";
                        }
                        break;
                }
                Log.i("MainActivity", "onGrouploaduri=" + uri);
                if (!TextUtils.isEmpty(uri)) {
                    mWebContent.loadUrl(uri);
                }
                mMenuDrawer.closeMenu();
                result = true;
            }
            return result;
        }
    };

    /**
     * Adapter over a two-level list: the top-level MenuObjects are the groups, and each group's
     * subList holds its children. Ids are list positions.
     */
    private static final class ExpandMenuAdapter extends BaseExpandableListAdapter {
        /**
         * Final, so the same list object is cleared and refilled rather than replaced.
         */
        private final ArrayList<MenuObject> itemList = new ArrayList<MenuObject>();
        private LayoutInflater mInflater;
        /**
         * Maps a group's menu id to its icon. Ids not in the map fall back to the star icon in
         * getGroupView.
         */
        private HashMap<Integer, Integer> imageMap = new HashMap<Integer, Integer>();

        /**
         * The list is copied, so later changes to the caller's list do not reach the adapter.
         */
        public ExpandMenuAdapter(Context context, ArrayList<MenuObject> item) {
            this(context);
            this.itemList.clear();
            this.itemList.addAll(new ArrayList<MenuObject>(item));
        }

        /**
         * Replaces all entries with a copy of the given list. The caller must call
         * notifyDataSetChanged afterwards.
         */
        public void setMenuList(ArrayList<MenuObject> item) {
            this.itemList.clear();
            this.itemList.addAll(new ArrayList<MenuObject>(item));
        }

        public ExpandMenuAdapter(Context context) {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group icons keyed by menu id
            imageMap.put(7933, R.drawable.ic_main_menu_group_beitie);
            imageMap.put(30121, R.drawable.ic_main_menu_group_free);
            imageMap.put(7905, R.drawable.ic_main_menu_group_special);
            imageMap.put(7930, R.drawable.ic_main_menu_group_maobi);
            imageMap.put(7902, R.drawable.ic_main_menu_group_yinbi);
            imageMap.put(-100, R.drawable.ic_main_menu_group_star);
            imageMap.put(-101, R.drawable.ic_main_menu_group_zhuye);
            imageMap.put(-102, R.drawable.ic_main_menu_group_bank);
            imageMap.put(-103, R.drawable.ic_main_menu_group_zixun);
        }

        @Override
        public int getGroupCount() {
            return itemList.size();
        }

        /**
         * Leaf groups, including every locally added entry, have a null subList and report 0
         * children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<MenuObject> childs = itemList.get(groupPosition).subList;
            return childs == null ? 0 : childs.size();
        }

        @Override
        public MenuObject getGroup(int groupPosition) {
            return itemList.get(groupPosition);
        }

        /**
         * Assumes a non-null subList. The list view only asks for positions below
         * getChildrenCount, which is 0 for leaf groups.
         */
        @Override
        public MenuObject getChild(int groupPosition, int childPosition) {
            ArrayList<MenuObject> childs = itemList.get(groupPosition).subList;
            return childs.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses convertView when given and rebinds icon and title for the group at this position.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spring_main_menu_group_layout, parent, false);
            }
            ImageView image = (ImageView)convertView.findViewById(R.id.menu_group_image);
            TextView title = (TextView)convertView.findViewById(R.id.menu_group_title);
            MenuObject object = itemList.get(groupPosition);
            Integer resId = imageMap.get(object.id);
            if (null != resId) {
                image.setImageResource(resId);
            } else {
                image.setImageResource(R.drawable.ic_main_menu_group_star);
            }
            title.setText(object.name);
            return convertView;
        }

        /**
         * The child layout's root view is a TextView, so the recycled view is cast directly and
         * only its text is set.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spring_main_menu_child_layout, parent, false);
            }
            ArrayList<MenuObject> childs = itemList.get(groupPosition).subList;
            MenuObject object = childs.get(childPosition);
            ((TextView)convertView).setText(object.name);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Closes the keyboard and loads the search page with the editor text as key. Without a user
     * id, a fixed userid value is sent instead. An empty query only closes the keyboard and stays
     * in search mode.
     */
    private void requestSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActionBarEdit.getWindowToken(), 0);
        String key = mActionBarEdit.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            String uri = HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/page/sousuo.aspx", new String[] {
                    "key", "userid"
            }, new String[] {
                    key, TextUtils.isEmpty(mUserData) ? "19416" : mUserData
            });
            Log.i("SearchTag", "requestSearch***" + uri);
            mWebContent.loadUrl(uri);
        }
    }

    /**
     * Restores the title bar and hands focus back to the page. Off the home page it also reloads
     * home, with userid when known. On the home page the current page stays.
     */
    private void quitSearchMode() {
        mSearchMode = false;
        mActionBarEdit.setText("");
        mActionBarEdit.clearFocus();
        mActionBarEdit.setVisibility(View.INVISIBLE);
        mActionBarEditClear.setVisibility(View.INVISIBLE);
        mWebContent.requestFocus();
        mActionBarTitle.setVisibility(View.VISIBLE);
        if (!mOnHomePage) {
            mWebContent.loadUrl(TextUtils.isEmpty(mUserData) ? HttpUtil.MAIN_REQUEST_URL_DEFAULT : HttpUtil.appendQueryParameter("http://203.0.113.10:8060/sfmobile/index.aspx", "userid", mUserData));
        }
    }

    /**
     * Runs only when a user id is stored. With both push ids stored, it posts them with the user
     * id as mid and clienttype 0, and shows the server's state_msg as a toast. With either id
     * missing, it shows a toast and starts the push service login instead.
     */
    private void confirmBAIDU() {
        String bduserid = UserDataUtil.getBDUserid(MainActivity2.this);
        String bdchannelid = UserDataUtil.getBDChannelid(MainActivity2.this);
        int userid = UserDataUtil.getUserID(MainActivity2.this);
        Log.i("MainActivity", "confirmBAIDU()    bduserid = " + bduserid + ", bdchannelid=" + bdchannelid + ", userid=" + userid);
        if (0 !=userid) {
            if (!TextUtils.isEmpty(bduserid) && !TextUtils.isEmpty(bdchannelid)) {
                RequestParams parmas = new RequestParams();
                parmas.put("baiduuserid", bduserid);
                parmas.put("baiduchannelid", bdchannelid);
                parmas.put("mid", userid);
                parmas.put("clienttype", 0);
                HttpUtil.post("http://203.0.113.10:8060/AppInterface/UpdateBaiduInfo.ashx", parmas, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.i("MainActivity", "onFailure() baidu  confirm success");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String isoString = new String(responseBody, "utf-8");
                            Log.i("MainActivity", "~~~~~~~login res = " + isoString);
                            try {
                                JSONObject json = new JSONObject(isoString);
                                String stateCode = json.getString("state_code");
                                String stateMsg = json.getString("state_msg");
                                if ("1".equals(stateCode)) {
                                    //confirm success
                                    Log.i("MainActivity", "onSuccess() baidu  confirm success");
                                } else {
                                    Log.i("MainActivity", "onSuccess() baidu  confirm failure");
                                }
                                Toast.makeText(MainActivity2.this, stateMsg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i("MainActivity", "parse exception**" + e.getMessage());
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Toast.makeText(MainActivity2.this, "请确认百度帐号，并重试", Toast.LENGTH_SHORT).show();
                // 0: log in to the push service with the API key
                PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(getApplicationContext(), "api_key"));
            }
        }
    }
    /**
     * Back is handled in this order: leave search mode, close an open drawer, go back in web
     * history off the home page, then the exit check. Example: a press at t=10000 with
     * mLastBacktime 0 shows the hint and stores 10000. A second press at 11500 is only 1500 ms
     * later, so it falls through to the default handling. Other keys go straight to the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSearchMode) {
                quitSearchMode();
                return result;
            }
            if (mMenuDrawer.getDrawerState() != MenuDrawer.STATE_CLOSED) {
                mMenuDrawer.closeMenu();
                return result;
            }
            if (!mOnHomePage && mWebContent.canGoBack()) {
                mWebContent.goBack();
                return result;
            }
            long time = System.currentTimeMillis();
            if ((time - mLastBacktime) > 3000) {
                mLastBacktime = time;
                Toast.makeText(this, R.string.exist_hint, Toast.LENGTH_SHORT).show();
                return result;
            }
        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * Pauses the web view and then calls the page's own pause() JavaScript function, if the loaded
     * page defines one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mWebContent != null) {
            mWebContent.onPause();
            mWebContent.loadUrl("javascript:pause()");
        }
    }

    /**
     * Builds the full menu. Server entries come first in feed order, and entries that fail to
     * parse are skipped. Then come the home and message entries, plus the send-message entry
     * unless the stored user type is student. A JSON error on the outer object leaves menuObjects
     * null, so the result holds only the local entries.
     */
    private ArrayList<MenuObject> parseMenu(String data) {
        ArrayList<MenuObject> menuObjects = null;
        try {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.getJSONArray("data");
            int length = array.length();
            menuObjects = new ArrayList<MenuObject>(length);
            for (int i = 0; i < length; i++) {
                MenuObject object = parse(array.getJSONObject(i));
                if (object != null) {
                    menuObjects.add(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<MenuObject> result = new ArrayList<MenuObject>();
        if (null != menuObjects) {
            for (MenuObject object : menuObjects) {
                result.add(object);
            }
        }
        result.add(new MenuObject(-101, "我的主页"));
        result.add(new MenuObject(-103, "信息资讯"));
        int userType = UserDataUtil.getUserType(this);
        if(UserDataUtil.USER_TYPE_STUDENT != userType) {
            result.add(new MenuObject(-105, "信息发布"));
        }

        return result;
    }

    /**
     * Parses one node and, when HasSub is true, its Subs array recursively. Any missing or
     * mistyped key returns null, which drops that node and its whole subtree. A failed child drops
     * only that child. subList is set only for nodes with HasSub true.
     */
    private MenuObject parse(JSONObject json) {
        MenuObject object = null;
        try {
            object = new MenuObject();
            object.id = json.getInt(MenuObject.ID);
            object.name = json.getString(MenuObject.NAME);
            object.parentId = json.getInt(MenuObject.PARENTID);
            object.code = json.getString(MenuObject.CODE);
            object.hasSub = json.getBoolean(MenuObject.HASSUB);
            object.level = json.getInt(MenuObject.LEVEL);
            object.sortIndex = json.getInt(MenuObject.SORTINDEX);
            if (object.hasSub) {
                JSONArray array = json.getJSONArray(MenuObject.SUBS);
                int length = array.length();
                ArrayList<MenuObject> childs = new ArrayList<MenuObject>(length);
                for (int i = 0; i < length; i++) {
                    MenuObject child = parse(array.getJSONObject(i));
                    if (child != null) {
                        childs.add(child);
                    }
                }
                object.subList = childs;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    /**
     * One menu node, either from the feed or built locally. The string constants are the JSON keys
     * parse reads. The two-argument constructor leaves hasSub false and subList null, so local
     * entries are leaf groups routed by onGroupClick.
     */
    private static final class MenuObject {
        public static final String ID = "Id";
        public static final String NAME = "Name";
        public static final String PARENTID = "ParentId";
        public static final String CODE = "Code";
        public static final String HASSUB = "HasSub";
        public static final String LEVEL = "Level";
        public static final String SORTINDEX = "Dt_SortIndex";
        public static final String SUBS = "Subs";
        private int id;
        private String name = "";
        private int parentId;
        private String code = "";
        private int level;
        private int sortIndex;
        private boolean hasSub;
        private ArrayList<MenuObject> subList;

        public MenuObject() {
        }

        public MenuObject(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return "Menu:[id:" + id + ",name=" + name + ",parentId=" + parentId + ",code=" + code + ",hasSub=" + hasSub + ",level=" + level + ",sortIndex=" + sortIndex + "]";
        }
    }
}
