/*
 * Builds the personal-center home screen. It inflates the layout and binds the cached user's name,
 * avatar and VIP state, then starts three asynchronous jobs: the Youbi balance inquiry, the
 * index-data request and user revalidation. Each job sets its own flag and calls updateProgress,
 * so the top bar advances and hides once all three have reported. Parsed index data fills the
 * video, game and tool lists that back the grid adapters, and it decides which header links are
 * visible. Click handlers log a Statistics event and then route to the navigator, a web activity
 * or the share flow; the fragment also receives ping values from the assist controller.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.common.Result;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.control.accountcenter.ClientQqLauncher;
import cn.m4399.operate.control.accountcenter.UserValidator;
import cn.m4399.operate.core.HttpTask;
import cn.m4399.operate.core.MessageChecker;
import cn.m4399.operate.core.ResultCodeTable;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.core.Statistics;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.operate.model.GameItem;
import cn.m4399.operate.model.IndexInfo;
import cn.m4399.operate.model.MessageInfo;
import cn.m4399.operate.model.ToolItem;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.model.VideoItem;
import cn.m4399.operate.screenshot.ScreenshotStore;
import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.GameGridAdapter;
import cn.m4399.operate.ui.widget.GridView4ScrollView;
import cn.m4399.operate.ui.widget.ToolGridAdapter;
import cn.m4399.operate.ui.widget.VideoGridAdapter;
import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.util.ActionGuard;
import cn.m4399.recharge.thirdparty.smoothprogressbar.SmoothProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cn.m4399.recharge.ui.widget.InquiryBar;
import com.welvaren.xutils.log.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心首页
 */
public class IndexFragment extends Fragment implements AssistView.PingListener {
  /**
   * Snapshot of the SDK's user info, taken in bindUserInfo; its uid and sign feed the balance
   * inquiry.
   */
  private UserInfo currentUser;

  private InquiryBar inquiryBar = null;
  private CommonNavView navView;

  // 头部分区
  private TextView userNameView;
  private ImageView avatarView;
  private LinearLayout clientQqView;
  private ImageView vipArrowView;
  private AnimationDrawable vipArrowAnim;
  private RelativeLayout headAvatarView;
  private TextView recommendReasonView;

  // 第二区
  private LinearLayout giftView;
  private TextView siteView;
  private LinearLayout msgView;
  private ImageView msgDot;
  private View lineOne;
  private View lineTwo;
  private LinearLayout pingView;
  private TextView pingValueView;
  private ImageView shareView;
  private LinearLayout dynamicView;

  // 第三区
  private RelativeLayout videoArea;
  private GridView4ScrollView videoGrid;
  private RelativeLayout gameArea;
  private GridView4ScrollView gameGrid;

  // 工具区
  private GridView4ScrollView toolGrid;
  private VideoGridAdapter videoAdapter;
  private GameGridAdapter gameAdapter;
  private ToolGridAdapter toolAdapter;

  /**
   * The three lists are handed to their adapters, and the grid click handlers index them by
   * position, so they must hold exactly what each grid shows; parseIndexData appends to them.
   */
  private List<ToolItem> tools = new ArrayList<ToolItem>();
  private List<VideoItem> videos = new ArrayList<VideoItem>();
  private List<GameItem> games = new ArrayList<GameItem>();

  private LinearLayout moreVideoView;
  private LinearLayout moreGameView;
  private View rootView;
  private IndexInfo indexInfo;
  private AccountCenterNavigator navigator;
  private MessageChecker messageChecker;

  /**
   * Stays "-1" until an inquiry succeeds, then holds the returned balance with ".00" removed.
   */
  private String youbiBalance = "-1";
  private String recommendReason = "";
  private SmoothProgressBar progressBar;
  /**
   * Completion flags, one per asynchronous job, read together by updateProgress to place the bar.
   */
  private boolean inquiryLoaded;
  private boolean dataLoaded;
  private boolean userValidated;
  /**
   * Random value from 0 to 49, fixed when the fragment is constructed; bindUserInfo applies it, so
   * every call to bindUserInfo shows the same starting value.
   */
  private int initialProgress = (int) (Math.random() * 50);
  /**
   * Set only after the index request succeeds; onCreateView uses it to decide whether the old view
   * can be reused.
   */
  private boolean contentLoaded;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // When a view already exists and its content has loaded, it is detached from its previous
    // parent (a view may have only one parent) and returned as is. No data is rebound and no
    // request is repeated; otherwise a fresh layout is inflated and every request runs again.
    if (rootView != null && contentLoaded) {
      if (rootView.getParent() != null) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
      return rootView;
    }

    rootView = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_fragment_personal_index"), container, false);

    // 第一区
    vipArrowView = (ImageView) rootView.findViewById(ResourceUtils.getId("index_vip_arrow"));
    videoGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.getId("index_vedio_gv"));
    gameGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.getId("index_game_gv"));
    toolGrid = (GridView4ScrollView) rootView.findViewById(ResourceUtils.getId("index_gv"));

    userNameView = (TextView) rootView.findViewById(ResourceUtils.getId("index_user_name"));
    recommendReasonView = (TextView) rootView.findViewById(ResourceUtils.getId("index_recommend_reason_tv"));
    avatarView = (ImageView) rootView.findViewById(ResourceUtils.getId("index_user_avater"));
    moreVideoView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_more_vedio"));
    moreGameView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_more_game"));
    videoArea = (RelativeLayout) rootView.findViewById(ResourceUtils.getId("index_vedio_re"));
    gameArea = (RelativeLayout) rootView.findViewById(ResourceUtils.getId("index_game_re"));

    // 第二区
    msgView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_msg_view"));
    giftView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_gift"));
    clientQqView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_client_qq"));
    siteView = (TextView) rootView.findViewById(ResourceUtils.getId("index_site"));
    headAvatarView = (RelativeLayout) rootView.findViewById(ResourceUtils.getId("index_head_avater_view"));
    msgDot = (ImageView) rootView.findViewById(ResourceUtils.getId("index_msg_dot"));
    lineOne = rootView.findViewById(ResourceUtils.getId("index_line_one"));
    lineTwo = rootView.findViewById(ResourceUtils.getId("index_line_two"));

    pingView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("ping_view"));
    // Whether the ping badge shows comes from the game config; onPing still updates it when
    // hidden.
    pingView.setVisibility(SdkEnvironment.getInstance()
        .getGameConfig()
        .isPingEnabled() ? View.VISIBLE : View.GONE);
    pingValueView = (TextView) rootView.findViewById(ResourceUtils.getId("ping_value_tv"));

    shareView = (ImageView) rootView.findViewById(ResourceUtils.getId("index_share"));
    dynamicView = (LinearLayout) rootView.findViewById(ResourceUtils.getId("index_dynamic"));
    // The share icon and the dynamic entry both follow the same isShareEnabled switch.
    shareView.setVisibility(SdkEnvironment.getInstance()
        .getGameConfig()
        .isShareEnabled() ? View.VISIBLE : View.GONE);
    dynamicView.setVisibility(SdkEnvironment.getInstance()
        .getGameConfig()
        .isShareEnabled() ? View.VISIBLE : View.GONE);

    // VIP箭头动画
    vipArrowView.getViewTreeObserver()
        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
          // Runs before every draw pass and is never removed, so start() is requested on each
          // frame; returning true lets drawing go ahead. The image's drawable must be an
          // AnimationDrawable or the cast throws.
          @Override public boolean onPreDraw() {
            vipArrowAnim = (AnimationDrawable) vipArrowView.getDrawable();
            vipArrowAnim.start();
            return true;
          }
        });

    // Navigator and message checker must exist before bindUserInfo and the click handlers, which
    // both use them.
    navigator = new AccountCenterNavigator(this);
    messageChecker = new MessageChecker();
    inquiryBar = (InquiryBar) rootView.findViewById(ResourceUtils.getId("inquiry_bar"));
    inquiryBar.setTextSize(12);
    progressBar = (SmoothProgressBar) rootView.findViewById(ResourceUtils.getId("smooth_progressbar"));
    // All three flags are false here, so this shows a random 0–49 start; bindUserInfo later
    // overwrites it with initialProgress.
    updateProgress();
    // 顶部导航栏
    navView = (CommonNavView) rootView.findViewById(ResourceUtils.getId("index_nav"));
    navView.setLeftText(ResourceUtils.getString("m4399_ope_index_title"));
    navView.setINavListener(new CommonNavView.NavListener() {

      // 返回
      @Override public void onLeftClick() {
        if (getActivity() != null) {
          getActivity().finish();
        }

        // The assist controller is told the center closed even when no activity is attached.
        SdkEnvironment.getInstance().getAssistController().onUserCenterClosed();
      }

      @Override public void onRightClick() {
        Statistics.onEvent(7);

        // When ActionGuard.intercept returns true the action is skipped.
        if (!ActionGuard.intercept(getActivity())) {
          navigator.openSettings();
        }
      }
    });
    // 初始化工具区的数据
    tools = new ArrayList<ToolItem>();
    tools.add(new ToolItem("m4399_ope_usercenter_coupon_center", "m4399_ope_coupon"));
    tools.add(new ToolItem("m4399_ope_common_problems", "m4399_ope_problem"));
    tools.add(new ToolItem("m4399_ope_feedback", "m4399_ope_complaint"));
    toolAdapter = new ToolGridAdapter(getActivity(), tools);
    toolGrid.setAdapter(toolAdapter);
    // Order matters: bindUserInfo starts the balance and message checks, loadIndexData attaches
    // the grid adapters and starts the index request, and only then are the listeners bound.
    bindUserInfo();
    loadIndexData();
    validateUser();
    bindClickListeners();

    // Registers for ping updates, which may arrive whenever the assist controller measures one.
    SdkEnvironment.getInstance().getAssistController().setPingListener(this);

    return rootView;
  }

  /**
   * Revalidates the user with its second argument set to true. The success path sets the flag only
   * while the activity is alive, while the failure path sets it regardless, so a failed check
   * still lets the bar complete.
   */
  private void validateUser() {
    new UserValidator().validate(getActivity(), true,
        new UserValidator.Callback() {
          @Override public void onSuccess(User user) {
            if (isActivityFinished()) {
              Logger.debug("IndexFragment is finished!");
            } else {
              userValidated = true;
              updateProgress();

              Logger.debug("reValidateUser finished");
            }
          }

          @Override public void onFailure(int code, String message, String data) {
            userValidated = true;
            updateProgress();
          }
        });
  }

  /**
   * Once the bar reads 100 this returns at once, so it stays hidden. For a partial state it
   * advances by a random share of what remains: at 30 with r = 0.5 the new value is 30 + (int)(0.5
   * × 70) = 65, and a second finished job from 65 adds at most 34. Only when all three flags are
   * true does it jump to 100 and hide.
   */
  private void updateProgress() {
    if (progressBar.getProgress() == 100) {
      return;
    }

    progressBar.setVisibility(View.VISIBLE);
    if (!dataLoaded && !inquiryLoaded && !userValidated) {
      // 尚无请求完成，给出随机初始进度
      progressBar.setProgress((int) (Math.random() * 50));
    } else if (dataLoaded && inquiryLoaded && userValidated) {
      progressBar.setProgress(100);
      progressBar.setVisibility(View.GONE);
    } else {
      // 部分请求已完成，在剩余进度内随机前进
      progressBar.setProgress(progressBar.getProgress() + (int) (Math.random() * (100 - progressBar.getProgress())));
    }

    Logger.debug("progressBar.getProgress()=" + progressBar.getProgress());
  }

  /**
   * 设置加载进度
   */
  public void setLoadProgress(int progress) {
    // Does nothing before the view exists or when detached; a value of 100 hides the bar. The
    // completion flags are not touched.
    if (getActivity() != null && progressBar != null) {
      progressBar.setProgress(progress);
      if (progress == 100) {
        progressBar.setVisibility(View.GONE);
      } else {
        progressBar.setVisibility(View.VISIBLE);
      }
    }
  }

  public int getLoadProgress() {
    // Returns 0 when the view has not been created yet.
    if (progressBar != null) {
      return progressBar.getProgress();
    }

    Logger.debug("progressBar is null");
    return 0;
  }

  private void bindClickListeners() {
    // 会员QQ的点击事件
    clientQqView.setOnClickListener(new View.OnClickListener() {

      // 会员QQ
      @Override public void onClick(View v) {
        // Each handler below logs its own numeric Statistics event before acting.
        Statistics.onEvent(8);

        new ClientQqLauncher().launch(getActivity());

        // Hides the arrow now and records the visit in the shared user info, so the next
        // bindUserInfo also keeps it hidden.
        vipArrowView.setVisibility(View.GONE);

        SdkEnvironment.getInstance()
            .getUserInfo()
            .setVipQqVisited(true);
      }
    });
    // 用户头像布局,跳转至修改个人信息页面
    headAvatarView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Statistics.onEvent(6);

        if (!ActionGuard.intercept(getActivity())) {
          navigator.showFragment(new PersonalSettingFragment());
        }
      }
    });
    msgView.setOnClickListener(new View.OnClickListener() {
      // 消息
      @Override public void onClick(View v) {
        Statistics.onEvent(9);

        // The unread dot is cleared only when the guard lets the action through.
        if (!ActionGuard.intercept(getActivity())) {
          // 标识已读取此次消息广播
          msgDot.setVisibility(View.INVISIBLE);
          openMessageCenter();
        }
      }
    });

    giftView.setOnClickListener(new View.OnClickListener() {

      // 礼物
      @Override public void onClick(View v) {
        Statistics.onEvent(10);

        // 打开礼物链接
        if (indexInfo != null) {
          navigator.openWebPage(indexInfo.getGiftUrl(), ResourceUtils.getString("m4399_ope_index_gift"));
        }
      }
    });

    siteView.setOnClickListener(new View.OnClickListener() {
      // 官网
      @Override public void onClick(View v) {
        Statistics.onEvent(11);

        // 打开官网链接
        if (indexInfo != null) {
          navigator.openWebPage(indexInfo.getSiteUrl(), ResourceUtils.getString("m4399_ope_index_website"));
        }
      }
    });

    moreVideoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Statistics.onEvent(18);

        if (!ActionGuard.intercept(getActivity())) {
          navigator.openWebPage(indexInfo.getMoreVideosUrl(), ResourceUtils.getString("m4399_ope_index_more_vedios"));
        }
      }
    });

    // 跳转到更多游戏页
    moreGameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Statistics.onEvent(21);
        if (!ActionGuard.intercept(getActivity())) {
          navigator.openWebPage(indexInfo.getMoreGamesUrl(), ResourceUtils.getString("m4399_ope_index_more_games"));
        }
      }
    });

    toolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps into tools because the tool adapter was given this same list. The
        // circle and strategy branches can only match when parseIndexData appended those entries.
        ToolItem item = tools.get(position);

        // 优惠券中心
        if (item.getName()
            .equals("m4399_ope_usercenter_coupon_center")) {
          Statistics.onEvent(12);

          if (!ActionGuard.intercept(getActivity())) {
            navigator.openCouponCenter();
          }
        } else if (item.getName()
            .equals("m4399_ope_common_problems")) {
          // 常见问题
          Statistics.onEvent(15);

          if (!ActionGuard.intercept(getActivity())) {
            openProblemsOrFeedback(false);
          }
        } else if (item.getName()
            .equals("m4399_ope_feedback")) {
          // 意见反馈
          Statistics.onEvent(16);

          if (!ActionGuard.intercept(getActivity())) {
            openProblemsOrFeedback(true);
          }
        } else if (item.getName()
            .equals("m4399_ope_pop_circle")) {
          // 热门圈子
          Statistics.onEvent(13);

          // 打开热门圈子链接
          navigator.openWebPage(indexInfo.getCircleUrl(), ResourceUtils.getString("m4399_ope_index_game_circle"));
        } else if (item.getName()
            .equals("m4399_ope_strategy")) {
          // 游戏攻略
          Statistics.onEvent(14);

          // 打开游戏攻略链接
          navigator.openWebPage(indexInfo.getStrategyUrl(), ResourceUtils.getString("m4399_ope_index_strategy"));
        }
      }
    });

    videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      // 热门视频
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Statistics.onEvent(17);

        // Videos open CustomWebActivity directly, passing the URL and title as extras, whereas
        // games go through navigator.openGame.
        String url = videos.get(position)
            .getUrl();
        String title = videos.get(position)
            .getName();
        Intent intent = new Intent(getActivity(), CustomWebActivity.class);
        intent.putExtra("custom.web.url", url);
        intent.putExtra("custom.web.title", title);
        startActivity(intent);
      }
    });

    gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Statistics.onEvent(19);

        // 热门游戏
        String url = games.get(position)
            .getUrl();
        String title = games.get(position)
            .getName();
        navigator.openGame(title, url);
      }
    });

    shareView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Statistics.onEvent(28);

        // Clears any stored screenshot first. On Lollipop and later it sets a static flag on
        // UserCenterActivity and finishes the activity; on older versions it opens the share
        // dialog in place.
        ScreenshotStore.setScreenshot(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          UserCenterActivity.shareAfterFinish = true;

          getActivity().finish();
        } else {
          ShareDialog.open(getActivity());
        }
      }
    });

    dynamicView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Statistics.onEvent(27);

        navigator.openDynamic();
      }
    });
  }

  private void openMessageCenter() {
    // Asks the navigator to resolve the message URL from base URL and path; only the success URL
    // is used.
    navigator.requestUrl(TestServerSwitch.BASE_URL, TestServerSwitch.MESSAGE_PATH, new AccountCenterNavigator.UrlCallback() {
      @Override public void onUrlReady(String url, String errorUrl) {
        navigator.openMessages(url);
      }
    });
  }

  private void openProblemsOrFeedback(final boolean isFeedback) {
    // Resolves the help URL the same way; isFeedback chooses the feedback page or the problems
    // page and the matching title.
    navigator.requestUrl(TestServerSwitch.BASE_URL, TestServerSwitch.HELP_PATH, new AccountCenterNavigator.UrlCallback() {
      @Override public void onUrlReady(String succUrl, String errUrl) {
        if (isFeedback) {
          navigator.openFeedback(succUrl, ResourceUtils.getString("m4399_ope_feedback"));
        } else {
          navigator.openProblems(succUrl, ResourceUtils.getString("m4399_ope_common_problems"));
        }
      }
    });
  }

  private boolean isActivityFinished() {
    // A detached fragment counts as finished; async callbacks check this before touching views.
    return getActivity() == null || getActivity().isFinishing();
  }

  /**
   * 读取用户信息进行绑定
   */
  public void bindUserInfo() {
    // Public, so it can be called again to rebind from the current SDK user info; each call also
    // restarts the balance inquiry and the message check.
    currentUser = SdkEnvironment.getInstance()
        .getUserInfo();

    inquireYoubiBalance();

    messageChecker.check(new MessageChecker.Callback() {
      @Override public void onResult(boolean hasMessage, MessageInfo message) {
        // The dot is shown for a pending message and made invisible otherwise, keeping its layout
        // space.
        if (isActivityFinished()) {
          Logger.debug("IndexFragment is finished!");
        } else {
          if (hasMessage) {
            // 消息
            msgDot.setVisibility(View.VISIBLE);
          } else {
            msgDot.setVisibility(View.INVISIBLE);
          }
        }
      }
    });

    String nick = currentUser.getNick();
    String name = currentUser.getName();
    // The nickname is preferred and the login name is the fallback; if both are blank the text is
    // left unchanged.
    if (!StringUtils.isBlank(nick)) {
      userNameView.setText(nick);
    } else if (!StringUtils.isBlank(name)) {
      userNameView.setText(name);
    }
    // Corner radius 360 px rounds the avatar; a missing URL or a failed load shows the default
    // avatar, and images are cached in memory and on disk.
    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .displayer(new RoundedBitmapDisplayer(360))
        .showImageForEmptyUri(ResourceUtils.getDrawableId("m4399_ope_avatar_default"))
        .showImageOnFail(ResourceUtils.getDrawableId("m4399_ope_avatar_default"))
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
    ImageLoader.getInstance()
        .displayImage(currentUser.getAvatarUrl(), avatarView, options);
    // 是否是会员,是会员加载会员QQ
    if (currentUser.getVipState() == 0) {
      clientQqView.setVisibility(View.GONE);
    } else {
      clientQqView.setVisibility(View.VISIBLE);
      if (SdkEnvironment.getInstance()
          .getUserInfo()
          .isVipQqVisited()) {
        vipArrowView.setVisibility(View.GONE);
      } else {
        vipArrowView.setVisibility(View.VISIBLE);
      }
    }

    progressBar.setProgress(initialProgress);
  }

  /**
   * 首页数据加载
   */
  private void loadIndexData() {
    // Adapters are attached before the network check, so the grids have (empty) adapters even
    // offline.
    videoAdapter = new VideoGridAdapter(getActivity(), videos);
    videoGrid.setAdapter(videoAdapter);

    gameAdapter = new GameGridAdapter(getActivity(), games);
    gameGrid.setAdapter(gameAdapter);

    // Offline: shows error page type 1 and returns without a request, leaving dataLoaded false and
    // contentLoaded unchanged.
    if (!NetworkUtils.isConnected(getActivity())) {
      navigator.showErrorPage(this, 1);
      return;
    }

    // 异步加载首页数据
    contentLoaded = false;
    // Any result code marks dataLoaded. SUCCESS parses the data and sets contentLoaded, a server
    // error shows page type 2, a network error shows type 1, and other codes only advance the bar.
    new HttpTask(getActivity(), TestServerSwitch.INDEX_URL, new HttpTask.Callback() {
      @Override public void onResult(Result result) {
        if (isActivityFinished()) {
          Logger.debug("IndexFragment is finished!");
        } else {
          dataLoaded = true;
          updateProgress();

          if (result.getCode() == ResultCodeTable.SUCCESS) {
            contentLoaded = true;
            parseIndexData(result.getData());
          } else if (result.getCode() == ResultCodeTable.SERVER_ERROR) {
            navigator.showErrorPage(IndexFragment.this, 2);
          } else if (result.getCode() == ResultCodeTable.NETWORK_ERROR) {
            navigator.showErrorPage(IndexFragment.this, 1);
          }
        }
      }
    }).prepare().execute();
  }

  /**
   * 解析首页JSON数据
   */
  private void parseIndexData(JSONObject data) {
    // With no data the tool grid gets one column per base tool (three) and indexInfo stays null.
    if (data == null) {
      toolGrid.setNumColumns(tools.size());
      return;
    }

    // Keys are read as the server spells them. In portrait the loop breaks once index exceeds 1,
    // keeping two videos; five videos in landscape are all kept.
    JSONArray videoList = data.optJSONArray("vedio_list");
    if (null != videoList) {
      for (int index = 0; index < videoList.length(); ++index) {
        // 竖屏时最多显示2个视频
        if (isLimitedDisplay()) {
          if (index > 1) {
            break;
          }
        }

        VideoItem video = new VideoItem(videoList.optJSONObject(index));
        videos.add(video);
      }
    }

    JSONArray gameList = data.optJSONArray("recommend_list");
    if (null != gameList) {
      for (int index = 0; index < gameList.length(); ++index) {
        // 竖屏时最多显示4个游戏
        if (isLimitedDisplay()) {
          // Index above 3 stops the loop, so portrait keeps at most four games.
          if (index > 3) {
            break;
          }
        }

        GameItem game = new GameItem(gameList.optJSONObject(index));
        this.games.add(game);
      }
    }

    // optString gives an empty string when the key is absent, which clears the reason text.
    recommendReason = data.optString("recommend_reason");
    indexInfo = new IndexInfo(data);

    // Extra tools are appended only when their URLs are non-empty, which makes the matching click
    // branches reachable.
    if (!TextUtils.isEmpty(indexInfo.getCircleUrl())) {
      // 热门圈子
      this.tools.add(new ToolItem("m4399_ope_pop_circle", "m4399_ope_game_circle"));
    }
    if (!TextUtils.isEmpty(indexInfo.getStrategyUrl())) {
      // 游戏攻略
      this.tools.add(new ToolItem("m4399_ope_strategy", "m4399_ope_strategy"));
    }

    refreshViews();

  }

  // 竖屏（含传感器竖屏）时限制显示数量
  private boolean isLimitedDisplay() {
    // True for portrait or sensor-portrait as set in the OperateCenter config; that mode caps item
    // counts and keeps the layout's tool column count.
    return OperateCenter.getInstance()
        .getConfig()
        .getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        || OperateCenter.getInstance()
        .getConfig()
        .getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
  }

  private void refreshViews() {
    // A section is hidden when its list is empty; adapters get the same lists the click handlers
    // read.
    videoArea.setVisibility(videos.size() == 0 ? View.GONE : View.VISIBLE);
    videoAdapter.updateData(videos);
    gameArea.setVisibility(games.size() == 0 ? View.GONE : View.VISIBLE);
    gameAdapter.updateData(this.games);
    if (!isLimitedDisplay()) {
      // Outside portrait every tool gets its own column: with both extra URLs present, 3 + 2 = 5
      // columns.
      toolGrid.setNumColumns(tools.size());
    }
    toolAdapter.updateData(tools);
    recommendReasonView.setText(recommendReason);
    // If both gift and site URLs are empty the whole row divider is hidden. Otherwise each entry
    // shows only when its URL is set, and lineTwo is hidden when the site URL is empty.
    if (TextUtils.isEmpty(indexInfo.getGiftUrl()) && TextUtils.isEmpty(indexInfo.getSiteUrl())) {
      lineOne.setVisibility(View.GONE);
    } else {
      lineOne.setVisibility(View.VISIBLE);
      if (TextUtils.isEmpty(indexInfo.getGiftUrl())) {
        giftView.setVisibility(View.GONE);
      } else {
        giftView.setVisibility(View.VISIBLE);
      }
      if (TextUtils.isEmpty(indexInfo.getSiteUrl())) {
        siteView.setVisibility(View.GONE);
        lineTwo.setVisibility(View.GONE);
      } else {
        siteView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 游币余额查询
   */
  private void inquireYoubiBalance() {
    // Reset so that a retry counts as pending; if the bar already reached 100, updateProgress
    // keeps it hidden.
    inquiryLoaded = false;

    queryBalance(currentUser.getUid(), currentUser.getSign(),
        SdkEnvironment.getInstance()
            .getGameConfig()
            .getAppKey(), new InquiryBar.InquiryCallback() {

          @Override public void onResult(boolean isOk, String errMsg, String balance) {
            if (isActivityFinished()) {
              Logger.debug("IndexFragment is finished!");
            } else {
              inquiryLoaded = true;
              updateProgress();

              if (isOk) {
                // Every ".00" in the text is removed, e.g. "12.00" becomes "12"; the result is
                // kept in youbiBalance and displayed.
                youbiBalance = balance.replace(".00", "");
                setYoubiBalance(youbiBalance);
              } else {
                // On failure the bar offers a refresh action that reruns this method, resetting
                // inquiryLoaded and querying again.
                inquiryBar.setRefreshText(new InquiryBar.RefreshListener() {

                  @Override public void onRefresh() {
                    inquireYoubiBalance();
                  }
                });
              }
            }
          }
        });
  }

  /**
   * 通过余额栏查询游币余额
   */
  public void queryBalance(String uid, String uSign, String appKey, InquiryBar.InquiryCallback callback) {
    // No-op before the view exists; sets the Youbi prefix and unit labels before delegating the
    // query to the bar.
    if (inquiryBar != null) {
      inquiryBar.setInquiryPrefix(ResourceUtils.getString("m4399_ope_usercenter_youbi_pre_label"));
      inquiryBar.setInquirySuffix(ResourceUtils.getString("m4399_ope_usercenter_youbi_unit"));
      inquiryBar.inquire(uid, uSign, appKey, callback);
    }
  }

  public void setYoubiBalance(String balance) {
    // Sets the same labels as queryBalance, then shows the given balance string.
    if (inquiryBar != null) {
      inquiryBar.setInquiryPrefix(ResourceUtils.getString("m4399_ope_usercenter_youbi_pre_label"));
      inquiryBar.setInquirySuffix(ResourceUtils.getString("m4399_ope_usercenter_youbi_unit"));
      inquiryBar.setYoubiBalance(balance);
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * 显示ping值
   */
  @Override public void onPing(int ping) {
    // Ignored until the views are bound.
    if (pingValueView == null || pingView == null) {
      return;
    }

    // A ping of 0 or below shows the no-value text on gray. Below the fluent threshold it is
    // green, below the normal threshold orange, and otherwise red; with thresholds of 100 and 200,
    // a ping of 150 shows orange. Each format string receives the ping as its only argument.
    if (ping <= 0) {
      pingValueView.setText(ResourceUtils.getString("m4399_ope_ping_no_value"));
      pingView.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_ping_gray_bg"));
    } else if (ping < SdkEnvironment.getInstance()
        .getGameConfig()
        .getPingFluentThreshold()) {
      pingValueView.setText(String.format(ResourceUtils.getString("m4399_ope_ping_fluent"), ping));
      pingView.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_ping_green_bg"));
    } else if (ping < SdkEnvironment.getInstance()
        .getGameConfig()
        .getPingNormalThreshold()) {
      pingValueView.setText(String.format(ResourceUtils.getString("m4399_ope_ping_normal"), ping));
      pingView.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_ping_orange_bg"));
    } else {
      pingValueView.setText(String.format(ResourceUtils.getString("m4399_ope_ping_unsmooth"), ping));
      pingView.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_ping_red_bg"));
    }
  }
}
