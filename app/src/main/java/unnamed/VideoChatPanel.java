/*
 * Drives the video-call screen: it binds two reusable video renders to the small and large preview
 * areas, swaps them when the small window is tapped, and shows camera-off notices and blur masks
 * over the local image. Call-state changes reaching onCallState set the role. The calling side
 * (isIncomingCall false) gets renew and gift buttons, reports the call start and is charged once
 * per call minute from a one-second timer. The answering side sees its income and the blur switch,
 * and reloads income when gift or income messages arrive. The cid, set through setCid or fetchCid,
 * ties the start, end, charge, income and gift requests to one call; endCall stops both timers and
 * message observation before reporting the end.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.telbenex.main.R;
import com.telbenex.main.avchat.services.AVChatService;
import com.telbenex.main.common.dtos.Data;
import com.telbenex.main.common.dtos.Gift;
import com.telbenex.main.common.dtos.GiftList;
import com.telbenex.main.common.dtos.Income;
import com.telbenex.main.common.dtos.QueryCid;
import com.telbenex.main.common.dtos.Response;
import com.telbenex.main.common.dtos.UserInfo;
import com.telbenex.main.login.services.LoginService;
import com.telbenex.main.profile.services.ProfileService;
import com.telbenex.main.setting.services.SettingService;
import com.netease.nim.uikit.attachs.GiftAttachment;
import com.netease.nim.uikit.attachs.IncomeAttachment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoRender;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoChatPanel implements View.OnClickListener{

    private static final String TAG = VideoChatPanel.class.getSimpleName();

    private Context context;

    private CallSession session;

    private View rootView;

    //大小图渲染
    private AVChatVideoRender smallRender;
    private AVChatVideoRender largeRender;

    //帐号
    private String largeAccount;
    private String smallAccount;

    private Handler uiHandler;

    private LinearLayout largePreview; //大图容器

    private FrameLayout smallPreviewLayout; //小图容器
    private LinearLayout smallPreview;

    private ImageView smallCover; //小图时的头像

    private View notificationLayout; //状态通知浮层

    private TextView rejectButton; //挂断按钮

    private ImageView reverseCameraButton; //翻转摄像头

    private TextView sendMoneyButton; //发送礼物按钮

    private TextView renewButton;//充值按钮

    private TextView timeText; //计时器

    /**
     * Gift icons indexed 0 to 7, the same index the money_1 to money_8 buttons pass to
     * onGiftSelected. The index also travels in the gift message, so sender and receiver pick the
     * icon from this shared table.
     */
    private int[] moneyIcons = new int[]{
            R.mipmap.ic_money_1,
            R.mipmap.ic_money_2,
            R.mipmap.ic_money_3,
            R.mipmap.ic_money_4,
            R.mipmap.ic_money_5,
            R.mipmap.ic_money_6,
            R.mipmap.ic_money_7,
            R.mipmap.ic_money_8
    };

    /**
     * Set once all views are found, so later calls to initViews from onCallState, showLargeVideo
     * and showSmallVideo skip the lookups and listener setup.
     */
    private boolean initialized = false;

    /**
     * True while the local image is in the small window and the peer's is in the large one; the
     * camera handlers use it to choose between the large-area notice and the small cover.
     */
    private boolean smallPreviewActive = true;
    private boolean peerCameraOff = false; //远程相机关闭
    private boolean localCameraOff = false; //本地相机关闭

    private ViewStub giftStub; //延迟导入ViewStub

    private LinearLayout giftLayout; //礼物发送浮层区域

    private CallActionListener listener;

    /**
     * Counted up by the call timer; lastMinute starts at -1 so the first tick (minute 0) already
     * counts as a new minute and triggers the first charge or income refresh.
     */
    private long elapsedSeconds = 0;
    private long lastMinute = -1;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Becomes true only when INCOMING_VIDEO_CALLING is seen and is never reset, so it decides the
     * role for every later branch: charging, low-balance checks, which buttons show and whether
     * gift buttons are clickable.
     */
    private boolean isIncomingCall = false; //用户是否是主动接听还是被接听
    /**
     * In hundredths of the currency unit, like every amount here; 200 is one minute's charge, so
     * 600 is three minutes.
     */
    private Float balance = 0.0f; //账户余额
    /**
     * Only ever set to true, in refreshBalance once a balance of at least 600 is seen. The
     * low-balance warning therefore needs that to have happened at least once.
     */
    private boolean hasEnoughBalance = false; //是否充足

    private TextView incomeText; //收益

    /**
     * Both timers are created with the panel and cancelled in endCall; incomeTimer carries the
     * delayed income refreshes scheduled by the call timer on the answering side.
     */
    private Timer callTimer = new Timer();
    private Timer incomeTimer = new Timer();

    /**
     * Cached gift list from loadGifts; onGiftSelected reads it by button index, so it stays null
     * until the first successful load.
     */
    private List<Gift> gifts;

    //礼物发送浮层
    private RelativeLayout chargeContainer;
    private TextView moneyView1;
    private TextView moneyView2;
    private TextView moneyView3;
    private TextView moneyView4;
    private TextView moneyView5;
    private TextView moneyView6;
    private TextView moneyView7;
    private TextView moneyView8;
    private TextView girlGiftButton;
    private TextView girlGiftMessage; //如果是被接听那么展示这个消息
    private TextView balanceText;
    private TextView chargeButton;

    //礼物展示动画
    LinearLayout giftAnimation;
    TextView giftSenderName;
    ImageView giftImage;

    //fragment container
    private FrameLayout fragmentContainer;

    /**
     * Must be set before startCall, endCall, refreshIncome or sendGift send anything useful; the
     * start, end and income requests are skipped while it is empty.
     */
    private String cid; //通话ID

    /**
     * Cached result of getRemoteUid, filled on its first successful derivation.
     */
    private String remoteUid;

    //遮罩
    private View largeMask;
    private View smallMask;
    //滤镜
    private CheckBox blurCheckbox;
    private LinearLayout blurContainer; //如果是被接听那么显示这个区域

    /**
     * The two renders are made once and kept for the whole call; swapping the windows rebinds them
     * to the other account instead of creating new ones.
     */
    public VideoChatPanel(Context context, CallSession session, View rootView, CallActionListener listener) {
        this.context = context;
        this.session = session;
        this.rootView = rootView;
        // Bound to the context's main looper, separate from mainHandler, which posts the timer's
        // UI updates.
        uiHandler = new Handler(context.getMainLooper());
        smallRender = new AVChatVideoRender(context);
        largeRender = new AVChatVideoRender(context);
        this.listener = listener;
    }

    /**
     * Finds the views and wires the click, touch and checkbox listeners once. Callers such as
     * showSmallVideo may run before onCallState, so each entry point calls this first.
     */
    private void initViews(){
        if(!initialized) {
            if(rootView != null){
                smallPreviewLayout = (FrameLayout)rootView.findViewById(R.id.small_size_preview_layout);
                smallPreview = (LinearLayout)rootView.findViewById(R.id.small_size_preview);
                smallCover = (ImageView)rootView.findViewById(R.id.smallSizePreviewCoverImg);

                // The small window uses a touch listener rather than a click listener because
                // dragListener itself decides what counts as a tap before swapping the windows.
                smallPreviewLayout.setOnTouchListener(dragListener);
                largePreview = (LinearLayout)rootView.findViewById(R.id.large_size_preview);

                notificationLayout = rootView.findViewById(R.id.notificationLayout);

                rejectButton = (TextView)rootView.findViewById(R.id.reject);
                reverseCameraButton = (ImageView)rootView.findViewById(R.id.reverse_camera);
                sendMoneyButton = (TextView)rootView.findViewById(R.id.send_money);
                renewButton = (TextView)rootView.findViewById(R.id.renew);
                timeText = (TextView)rootView.findViewById(R.id.time);
                giftStub = (ViewStub)rootView.findViewById(R.id.send_gift_layout);

                incomeText = (TextView)rootView.findViewById(R.id.income);
                girlGiftButton = (TextView)rootView.findViewById(R.id.girl_gift);

                giftAnimation = (LinearLayout)rootView.findViewById(R.id.gift_animation);
                giftSenderName = (TextView)rootView.findViewById(R.id.send_user_name);
                giftImage = (ImageView)rootView.findViewById(R.id.send_gift_image);

                fragmentContainer = (FrameLayout) rootView.findViewById(R.id.fragment);

                //滤镜
                largeMask = rootView.findViewById(R.id.large_mask);
                smallMask = rootView.findViewById(R.id.small_mask);

                blurCheckbox = (CheckBox) rootView.findViewById(R.id.blur_checkbox);
                blurContainer = (LinearLayout)rootView.findViewById(R.id.checkbox_container);

                sendMoneyButton.setOnClickListener(this);
                renewButton.setOnClickListener(this);
                rejectButton.setOnClickListener(this);
                reverseCameraButton.setOnClickListener(this);
                largePreview.setOnClickListener(this);
                girlGiftButton.setOnClickListener(this);
                blurCheckbox.setOnCheckedChangeListener(blurChangeListener);

                initialized = true;
            }

            // Registration sits outside the rootView check, so incoming gift and income messages
            // are observed from the first initViews call until endCall removes the observer.
            observeMessages(true);
        }
    }

    /**
     * The same messageObserver instance must be passed for true and false, so the call in endCall
     * removes exactly the observer added here.
     */
    private void observeMessages(boolean observe){
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, observe);
    }

    private CompoundButton.OnCheckedChangeListener blurChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any change of the checkbox recomputes both masks, because the mask belongs to
            // whichever window currently shows the local account.
            updateMasks();
        }
    };

    /**
     * Puts the blur mask over the window showing the local account, and only while the checkbox is
     * checked; the other mask is always hidden. If neither account equals the session account,
     * both masks keep their current state.
     */
    private void updateMasks(){

        if(largeAccount != null && largeAccount.equals(session.getSelfAccount())){
            smallMask.setVisibility(View.GONE);
            largeMask.setVisibility(blurCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        }

        if(smallAccount != null && smallAccount.equals(session.getSelfAccount())){
            smallMask.setVisibility(blurCheckbox.isChecked() ? View.VISIBLE : View.GONE);
            largeMask.setVisibility(View.GONE);
        }
    }


    /**
     * Each call lazily initializes the views for video states and always makes the root visible at
     * the end. The VIDEO branch relies on the views already being found, because it touches
     * notificationLayout and the role-specific buttons.
     */
    public void onCallState(CallState state) {
        if (CallState.isVideoCall(state)) {
            initViews();
        }

        switch (state) {
            case VIDEO:
                notificationLayout.setVisibility(View.GONE);

                // Role split: the calling side gets renew and gift buttons and reports the start;
                // the answering side instead sees the gift info button, income and the blur
                // switch.
                if(!isIncomingCall){
                    renewButton.setVisibility(View.VISIBLE);
                    sendMoneyButton.setVisibility(View.VISIBLE);

                    //通知服务器通话开始
                    startCall();
                }else{
                    girlGiftButton.setVisibility(View.VISIBLE);
                    incomeText.setVisibility(View.VISIBLE);
                    blurContainer.setVisibility(View.VISIBLE);
                }


                //计时器
                startCallTimer();
                break;
            case OUTGOING_VIDEO_CALLING:
                // Case 3 only sets the waiting text without showing the notice, and the local
                // image is placed in the small window while the peer has not yet answered.
                showStatus(3);
                showSmallVideo(AccountIds.getAccountId());
                break;
            case INCOMING_VIDEO_CALLING:
                // Only records the role; the answering side's controls appear when the state later
                // becomes VIDEO.
                isIncomingCall = true;
                break;
            default:
                break;
        }

        setRootVisible(true);
    }

    /**
     * Stops timers and reports the end first, then uploads the log file that the charge, income
     * and gift steps wrote to.
     */
    public void hangUp(){
        //通知服务器通话结束
        endCall();

        uploadLogFile();
    }


    public void setCid(String cid){
        this.cid = cid;
    }

    /**
     * Only the answering side looks up the cid, using the id passed in; the calling side must
     * receive it through setCid. A failed request, or a response without data, leaves cid
     * unchanged.
     */
    public void fetchCid(String sid){

        if(isIncomingCall) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("token", UserSession.instance.getToken());
            map.put("s_im", sid);
            map.put("os", "android");
            map.put("version", "1.3.0");

            RetrofitProvider.getRetrofit()
                    .create(ProfileService.class)
                    .queryCid(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<QueryCid>>() {
                        @Override
                        public void call(Response<QueryCid> response) {
                            if (response != null && response.getData() != null) {
                                // The subscription observes on the main thread, so this write
                                // happens there; startCall, endCall and the timer read the field
                                // later.
                                VideoChatPanel.this.cid = response.getData().getCid();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });

        }
    }


    /**
     * Passes the flag to the call SDK as a single named parameter; showLargeVideo turns it on
     * before binding the large render.
     */
    protected void setFrameFilter(boolean frameFilter) {
        AVChatParameters parameters = new AVChatParameters();
        parameters.setBoolean("key_video_frame_filter", frameFilter);
        AVChatManager.getInstance().setParameters(parameters);
    }

    /**
     * Reports the call start to the server for the current cid; the result is ignored and nothing
     * is sent while cid is empty.
     */
    private void startCall(){
        if(!TextUtils.isEmpty(cid)) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("token", UserSession.instance.getToken());
            map.put("cid", cid);
            map.put("os", "android");
            map.put("version", "1.3.0");

            RetrofitProvider.getRetrofit()
                    .create(ProfileService.class)
                    .startCall(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<Data>>() {
                        @Override
                        public void call(Response<Data> response) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });


        }
    }

    /**
     * Public and also called by hangUp. It cancels both timers and stops message observation even
     * when cid is empty; only the server notice depends on cid.
     */
    public void endCall(){

        // A cancelled java.util.Timer cannot schedule new tasks, so no charge or income refresh
        // can follow once this has run.
        callTimer.cancel();
        incomeTimer.cancel();
        observeMessages(false);

        if(!TextUtils.isEmpty(cid)) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("token", UserSession.instance.getToken());
            map.put("cid", cid);
            map.put("os", "android");
            map.put("version", "1.3.0");

            RetrofitProvider.getRetrofit()
                    .create(ProfileService.class)
                    .endCall(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<Data>>() {
                        @Override
                        public void call(Response<Data> response) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Records the account first, so updateMasks, getRemoteUid and the swap logic see it, then
     * binds the large render and places its surface.
     */
    public void showLargeVideo(String account) {
        this.largeAccount = account;
        initViews();

        setFrameFilter(true);
        AVChatManager.getInstance().setupVideoRender(account, largeRender, false, 2);
        addLargeView(largeRender);
    }

    /**
     * Binding is wrapped so an SDK failure is logged with the account and render to Crashlytics
     * instead of stopping the call screen; the account is recorded even when binding fails.
     */
    public void showSmallVideo(String account) {
        this.smallAccount = account;
        initViews();
        try {
            AVChatManager.getInstance().setupVideoRender(account, smallRender, false, 2);
            addSmallView(smallRender);
        }catch (Exception e){
            Crashlytics.log(" account is: " + account + " smallRender is: " + smallRender );
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void addLargeView(SurfaceView surface) {
        // A view may have only one parent, so the surface is detached from its old container
        // before being added here.
        if (surface.getParent() != null) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }

        largePreview.addView(surface);
        // The large surface stays under the small one; addSmallView sets the small surface as a
        // media overlay so it draws on top.
        surface.setZOrderMediaOverlay(false);

        // The status notice is hidden only once the call is live; during OUTGOING_VIDEO_CALLING it
        // keeps whatever showStatus last set.
        if(session.getCallState() == CallState.VIDEO) {
            notificationLayout.setVisibility(View.GONE);
        }
    }

    private void addSmallView(SurfaceView surface) {

        // Hides the avatar cover as soon as a render is placed, so a stale cover does not hide the
        // new video.
        smallCover.setVisibility(View.GONE);


        if (surface.getParent() != null) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }

        smallPreview.addView(surface);
        surface.setZOrderMediaOverlay(true);

        smallPreview.setVisibility(View.VISIBLE);
    }


    private void showSmallCover() {
        smallCover.setVisibility(View.VISIBLE);
    }

    /**
     * The peer's image is in the large area while smallPreviewActive is true, so the notice there
     * is cleared; otherwise the small cover is removed.
     */
    public void onPeerCameraOpen() {
        peerCameraOff = false;
        if (smallPreviewActive) {
            notificationLayout.setVisibility(View.GONE);
        } else {
            smallCover.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the peer camera off so swapViews can re-apply the right overlay after a swap: the
     * large-area notice when the peer is large, the small cover when it is small.
     */
    public void onPeerCameraClose() {
        peerCameraOff = true;
        if (smallPreviewActive) {
            showStatus(0);
        } else {
            showSmallCover();
        }
    }

    /**
     * Mirror of onPeerCameraOpen: the local image is small while smallPreviewActive is true, so
     * the small cover is cleared, otherwise the large notice.
     */
    public void onLocalCameraOpen() {
        localCameraOff = false;
        if (smallPreviewActive) {
            smallCover.setVisibility(View.GONE);
        } else {
            notificationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of onPeerCameraClose, using status 1 for the local camera text when the local image
     * is in the large area.
     */
    public void onLocalCameraClose() {
        localCameraOff = true;
        if (smallPreviewActive) {
            showSmallCover();
        } else {
            showStatus(1);
        }
    }

    // 交换大小图像的显示位置
    private void swapViews() {
        // Flips the layout flag first, clears both overlays, then replays the camera-off handlers
        // so each overlay lands on the window that now shows the affected camera.
        smallPreviewActive = !smallPreviewActive;

        notificationLayout.setVisibility(View.GONE);
        smallCover.setVisibility(View.GONE);

        if (peerCameraOff) {
            onPeerCameraClose();
        }

        if (localCameraOff) {
            onLocalCameraClose();
        }
    }

    // 0:对方关闭摄像头 1:本地关闭摄像头 2:等待切换视频 3:等待接听(只设置文字，不显示浮层)
    private void showStatus(int status) {
        // The notice layout is used directly as a TextView, so its layout must be a text view for
        // this cast to work.
        TextView statusText = (TextView) notificationLayout;
        switch (status) {
            case 0:
                statusText.setText(R.string.avchat_peer_close_camera);
                break;
            case 1:
                statusText.setText(R.string.avchat_local_close_camera);
                break;
            case 2:
                statusText.setText(R.string.avchat_audio_to_video_wait);
                break;
            case 3:
                statusText.setText(R.string.waiting_for_receive);
                // Returns before the visibility change so the waiting text is set while the notice
                // keeps its current visibility; unknown codes change nothing.
                return;
            default:
                return;
        }
        notificationLayout.setVisibility(View.VISIBLE);
    }

    private void setRootVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both bindings are cleared first so at no step is one render bound to two accounts. The
     * rebind then gives each account the render the other had; for example, with account1 equal to
     * smallAccount, account1 gets largeRender and account2 gets smallRender.
     */
    private void switchRenders(String account1, String account2) {

        AVChatManager.getInstance().setupVideoRender(account1, null, false, 0);
        AVChatManager.getInstance().setupVideoRender(account2, null, false, 0);

        AVChatVideoRender account1Renderer;
        AVChatVideoRender account2Renderer;

        if(account1.equals(smallAccount)){
            account1Renderer = largeRender;
            account2Renderer = smallRender;
        }else{
            account1Renderer = smallRender;
            account2Renderer = largeRender;
        }

        AVChatManager.getInstance().setupVideoRender(account1, account1Renderer, false, 2);
        AVChatManager.getInstance().setupVideoRender(account2, account2Renderer, false, 2);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.send_money:
            case R.id.girl_gift:
                // Both accounts must be known, since gift charging derives the receiver from them
                // through getRemoteUid when other sources fail.
                if(!TextUtils.isEmpty(largeAccount) && !TextUtils.isEmpty(smallAccount)) {
                    openGiftPanel();
                }
                break;
            // The eight price buttons map to gift indices 0 to 7, which match both the gifts list
            // order and moneyIcons.
            case R.id.money_1:
                onGiftSelected(0);
                break;
            case R.id.money_2:
                onGiftSelected(1);
                break;
            case R.id.money_3:
                onGiftSelected(2);
                break;
            case R.id.money_4:
                onGiftSelected(3);
                break;
            case R.id.money_5:
                onGiftSelected(4);
                break;
            case R.id.money_6:
                onGiftSelected(5);
                break;
            case R.id.money_7:
                onGiftSelected(6);
                break;
            case R.id.money_8:
                onGiftSelected(7);
                break;
            // A tap on the large video closes the gift panel if it is open; hideGiftPanel does
            // nothing when it is not shown.
            case R.id.large_size_preview:
                hideGiftPanel();
                break;
            case R.id.reject:
                if(listener != null){
                    listener.onReject();
                }
                break;
            case R.id.reverse_camera:
                if(listener != null){
                    listener.onReverseCamera();
                }
                break;
            case R.id.renew:
                showChargeFragment();
                break;
            // The gift panel is closed before the recharge screen opens so the two do not overlap.
            case R.id.charge_btn:
                hideGiftPanel();
                showChargeFragment();
                break;
            default:
                break;

        }
    }

    /**
     * Requires the context to be a FragmentActivity because of the cast below. Each call creates a
     * new recharge fragment that replaces whatever is in the container; its header click hides the
     * container again.
     */
    private void showChargeFragment(){
        fragmentContainer.setVisibility(View.VISIBLE);
        ChargeAccountFragment fragment = new ChargeAccountFragment();
        fragment.setHeaderListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view) {
                fragmentContainer.setVisibility(View.GONE);
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });

        android.support.v4.app.FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment, fragment);
        ft.commit();
    }

    /**
     * Ticks once a second on the Timer's own thread, not the UI thread, so every view change below
     * goes through mainHandler. Because callTimer is created once and endCall cancels it, it
     * cannot be started again on this panel.
     */
    private void startCallTimer(){
        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; elapsedSeconds and lastMinute are touched only by this
                // task.
                elapsedSeconds++;

                // Minutes is the total, not the part within the hour; for 3725 seconds this gives
                // hours 1, minutes 62, seconds 5, and updateTimeText reduces 62 to 2.
                long hours = elapsedSeconds /3600;
                long minutes = elapsedSeconds /60;
                long seconds = elapsedSeconds % 60;

                // True once per new minute, including the first tick, when minutes 0 differs from
                // the initial -1.
                if(lastMinute != minutes){
                    lastMinute = minutes;

                    // Calling side: charge one more minute. Answering side: wait five seconds,
                    // presumably for the peer's charge, then reload income through incomeTimer.
                    if(!isIncomingCall){
                        payCost();
                    }else{
                        //延迟5秒刷新收益
                        incomeTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                refreshIncome();
                            }
                        }, 5000);
                    }

                    // Uses the balance from the previous refresh, because payCost above is
                    // asynchronous. For example, with a stored balance of 600 and hasEnoughBalance
                    // true, each new minute shows the three-minute warning.
                    if(!isIncomingCall && hasEnoughBalance && balance <= 600){
                        showLowBalanceDialog();
                    }
                }

                // When the stored balance is 200 or less, which covers at most one more charge,
                // the calling side hangs up at second 58 of the current minute, shortly before the
                // next minute would be charged.
                if(!isIncomingCall && balance <= 200 && seconds == 58){
                    if(listener != null){
                        listener.onReject();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "余额不足", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Runs every tick after the checks, so the clock keeps moving even in the second
                // the call is rejected.
                updateTimeText(hours, minutes, seconds);
            }
        }, 0, 1000); //每秒
    }

    /**
     * Asks the server for this call's income and shows it in whole units with two decimals; for
     * example, 1234 is shown as 12.34. Each start and end is written to the file log that hangUp
     * uploads.
     */
    private void refreshIncome(){

        if(!TextUtils.isEmpty(cid)) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("cid", cid);
            map.put("token", UserSession.instance.getToken());
            map.put("os", "android");
            map.put("version", "1.3.0");

            FileLogger.log("start refresh income timestamp->" + System.currentTimeMillis() + " cid->" + cid);

            RetrofitProvider.getRetrofit()
                    .create(AVChatService.class)
                    .income(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<Income>>() {
                        @Override
                        public void call(Response<Income> response) {
                            // Only code 200 updates the text; other codes and errors are just
                            // logged, leaving the last shown income in place.
                            if(response.getCode() == 200) {
                                FileLogger.log("end refresh income suc timestamp->" + System.currentTimeMillis() + " cid->" + cid);

                                incomeText.setText(String.format("收益 %.2f元", response.getData().getIncome().floatValue() / 100f));
                            }else{
                                FileLogger.log("end refresh income fail timestamp->" + System.currentTimeMillis() + " cid->" + cid +
                                        " code->" + response.getCode() + " message->" + response.getMsg());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                            if(throwable != null) {
                                FileLogger.log("end refresh income fail timestamp->" + System.currentTimeMillis() + " cid->" + cid +
                                        " throwable->" + throwable.getMessage() + " stackTrace->" + throwable.getStackTrace() + " timestamp->" + System.currentTimeMillis());
                            }
                        }
                    });
        }
    }

    /**
     * Posted to the main thread because the call timer invokes it from its own thread; any failure
     * while building or showing the dialog is sent to Crashlytics.
     */
    private void showLowBalanceDialog(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final SweetAlertDialog alert = new SweetAlertDialog(context);
                    alert.setCanceledOnTouchOutside(true);
                    alert.setTitleText("提示")
                            .setContentText("通话不足三分钟\n请及时续费")
                            .setCancelText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    alert.dismiss();
                                }
                            })
                            .setConfirmText("立即续费")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    alert.dismiss();

                                    // Confirming opens the recharge screen the same way the renew
                                    // button does.
                                    showChargeFragment();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    Crashlytics.log("Show Charge Dialog");
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Charges a fixed 200 for the minute that just began, tagged with the receiver from
     * getRemoteUid and this call's cid. On success the balance is reloaded, which feeds the
     * timer's warning and hang-up checks.
     */
    private void payCost(){
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("amount", "200"); //固定一分钟2块
        map.put("token", UserSession.instance.getToken());
        map.put("ruid", getRemoteUid());
        map.put("r_cid", cid);
        map.put("type", "4");
        map.put("os", "android");
        map.put("version", "1.3.0");

        FileLogger.log("start pay cost timestamp->" + System.currentTimeMillis() + " cid->" + cid);

        RetrofitProvider.getRetrofit()
                .create(AVChatService.class)
                .cost(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Data>>() {
                    @Override
                    public void call(Response<Data> response) {
                        if(response.getCode() == 200) {
                            FileLogger.log("end pay cost suc timestamp->" + System.currentTimeMillis() + " cid->" + cid);

                            refreshBalance();
                        }else{
                            FileLogger.log("end pay failed code->" + response.getCode() + " message->" + response.getMsg() + " timestamp->" + System.currentTimeMillis());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(throwable != null) {
                            FileLogger.log("end pay cost failed" + " throwable->" + throwable.getMessage() + " stackTrace->" + throwable.getStackTrace() + " timestamp->" + System.currentTimeMillis());
                        }
                    }
                });
    }

    /**
     * Reloads the local user's info and keeps only the balance. hasEnoughBalance is switched on
     * when it reaches 600, and the gift panel label is refreshed if that panel was ever inflated.
     */
    private void refreshBalance(){
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("token", UserSession.instance.getToken());
        map.put("ruid", UserSession.instance.getUserId());

        RetrofitProvider.getRetrofit()
                .create(LoginService.class)
                .userInfo(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<UserInfo>>() {
                    @Override
                    public void call(Response<UserInfo> response) {
                        if(response.getCode() == 200) {
                            //更新余额
                            balance = response.getData().getBalance();

                            // The flag stays true afterwards even if the balance later drops, so
                            // the warning in the timer keeps applying.
                            if(balance >= 600){
                                hasEnoughBalance = true;
                            }

                            updateBalanceText();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void updateBalanceText(){
        // balanceText exists only after initGiftPanel has inflated the panel, so refreshes before
        // that just store the balance.
        if(balanceText != null) {
            balanceText.setText(String.format("%.2f元", balance / 100f));
        }
    }

    /**
     * Notifies the peer (the session's account) of a sent gift with push turned off. The gift index is
     * passed as the number so the receiver can pick the same icon in moneyIcons.
     */
    private void sendGiftMessage(Gift gift, int index){
        // Push and push nickname are turned off, so the message reaches the receiver only as a
        // live IM event, where messageObserver handles it.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        config.enablePushNick = false;
        GiftAttachment attachment = new GiftAttachment();

        // Money is stored in hundredths, matching the text built below; for example, 1800 becomes
        // 18.00 in the message text.
        attachment.setMoney(gift.getMoney());
        attachment.setNumber(index);
        // The sender's user name goes into the title, and the receiving observer shows it as the
        // sender in the gift animation.
        attachment.setTitle(UserSession.instance.getUserName());
        attachment.setFrom("视频聊天");  //礼物来源

        IMMessage msg = MessageBuilder.createCustomMessage(session.getSelfAccount(), SessionTypeEnum.P2P,
                String.format("视频聊天中打赏了%.2f元红包", gift.getMoney() / 100f), attachment, config);
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
    }

    /**
     * Builds the text on the Timer thread and posts only setText to the main thread. Hours appear
     * only when non-zero; for example, 3725 seconds reads 01:02:05 and 65 seconds reads 01:05.
     */
    private void updateTimeText(long hours, long minutes, long seconds){
        //更新时间，线程切换!
        final StringBuilder text = new StringBuilder();

        if(hours != 0) {
            text.append(formatTime(hours));
            text.append(":");
        }
        if(minutes >= 60) {
            text.append(formatTime(minutes %60));
        }else{
            text.append(formatTime(minutes));
        }
        text.append(":").append(formatTime(seconds));

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                timeText.setText(text.toString());
            }
        });
    }

    /**
     * Pads single digits with one leading zero; 7 becomes 07 and 12 stays 12.
     */
    private String formatTime(long time){
        return  time < 10 ? "0" + time : time + "";
    }

    /**
     * The animation runs first because it inflates the panel through initGiftPanel, which creates
     * the price views that loadGifts then fills; the balance reload updates the label inside it.
     */
    private void openGiftPanel(){
        animateGiftPanel(1.0f, 0.0f, null);
        loadGifts();
        refreshBalance();
    }

    /**
     * Ignores indices beyond the loaded list, for instance a tap before loadGifts has finished.
     * Gifts under 1800 are sent at once; 1800 (18.00) and above need a confirmation dialog first.
     */
    private void onGiftSelected(int index){
        if(gifts != null && gifts.size() > index){
            final Gift gift = gifts.get(index);

            //单笔消费达到18元需二次确认
            if(gift != null && gift.getMoney() < 1800) {
                sendGift(gift, index);
            }else{
                //二次确认弹框
                final SweetAlertDialog alert = new SweetAlertDialog(context);
                alert.setCanceledOnTouchOutside(true);
                alert.setTitleText("提示")
                        .setContentText(String.format("本次消费%.2f元确认支付", gift.getMoney() / 100f))
                        .setCancelText("取消")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                alert.dismiss();
                            }
                        })
                        .setConfirmText("支付")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                alert.dismiss();
                                sendGift(gift, index);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * The server charges the gift first; only on code 200 is the gift message sent, the local
     * animation shown and the balance reloaded. Any other code shows a low-balance dialog that can
     * open the recharge screen.
     */
    private void sendGift(final Gift gift, final int index){
        if(gift != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("ruid", getRemoteUid());
            map.put("token", UserSession.instance.getToken());
            map.put("ctype", "2");
            map.put("gid", gift.getGid());
            map.put("cid", cid);
            map.put("os", "android");
            map.put("version", "1.3.0");

            FileLogger.log("start send gift timestamp->" + System.currentTimeMillis() + " cid->" + cid + " gid->" + gift.getGid());

            //扣款
            RetrofitProvider.getRetrofit()
                    .create(AVChatService.class)
                    .giveGift(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<Data>>() {
                        @Override
                        public void call(Response<Data> response) {
                            if(response.getCode() == 200) {
                                sendGiftMessage(gift, index);
                                // An empty sender makes showGiftAnimation fall back to the local
                                // user's name.
                                showGiftAnimation("", index);

                                //更新余额
                                refreshBalance();

                                FileLogger.log("end send gift suc timestamp->" + System.currentTimeMillis() + " cid->" + cid + " gid->" + gift.getGid());
                            }else{
                                //余额不足提示弹框
                                final SweetAlertDialog alert = new SweetAlertDialog(context);
                                alert.setCanceledOnTouchOutside(true);
                                alert.setTitleText("提示")
                                        .setContentText("账户余额不足，请充值~")
                                        .setCancelText("取消")
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                alert.dismiss();
                                            }
                                        })
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                alert.dismiss();
                                                showChargeFragment();
                                            }
                                        })
                                        .show();

                                FileLogger.log("end send gift failed timestamp->" + System.currentTimeMillis() + " cid->" + cid + " gid->" + gift.getGid() + " code->" + response.getCode());

                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if(throwable != null) {
                                FileLogger.log("end send gift failed throwable->" + throwable.getMessage() +
                                        " stackTrace->" + throwable.getStackTrace() +
                                        " cid->" + cid +
                                        " gid->" + gift.getGid() +
                                        " timeStamp->" + System.currentTimeMillis());
                            }
                        }
                    });

        }
    }

    /**
     * Out-of-range indices are ignored, so a bad number from an incoming message cannot index past
     * moneyIcons. The banner hides itself after 3000 milliseconds.
     */
    private void showGiftAnimation(String from, int index){
        if(index < 0 || index >= moneyIcons.length){
            return;
        }

        String senderName = TextUtils.isEmpty(from) ? UserSession.instance.getUserName() : from;

        giftSenderName.setText(senderName);
        giftImage.setImageResource(moneyIcons[index]);
        giftAnimation.setVisibility(View.VISIBLE);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                giftAnimation.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Finds the receiver id for charges and gifts, caching the first success. It first tries the
     * part after the single underscore of the session account, for example 42 from x_42. If that
     * fails, it takes the id from whichever preview account is not the local user. With no match
     * it returns an empty string and caches nothing.
     */
    private String getRemoteUid() {

        if(!TextUtils.isEmpty(remoteUid)){
            return remoteUid;
        }

        if(!TextUtils.isEmpty(session.getSelfAccount())){
            String[] ids = session.getSelfAccount().split("_");
            if(ids.length == 2){
                remoteUid = ids[1];
                return remoteUid;
            }
        }

        if(!TextUtils.isEmpty(largeAccount) && !TextUtils.isEmpty(smallAccount)){
            String[] ids = largeAccount.split("_");
            String[] ids2 = smallAccount.split("_");
            if(ids.length == 2 && ids2.length ==2){
                // When the large account's id is the local user's, the peer is in the small
                // window, so its id is used; otherwise the large account is taken as the peer.
                if(ids[1].equals(UserSession.instance.getUserId())){
                    remoteUid = ids2[1];
                    return remoteUid;
                }else{
                    remoteUid = ids[1];
                    return remoteUid;
                }
            }
        }

        return "";
    }

    //加载礼物列表，绑定价钱
    private void loadGifts(){
        // Requests the first page (next_key 0) only while nothing is cached, so the list is loaded
        // at most once after a successful non-empty response.
        if(gifts == null || gifts.isEmpty()) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("token", UserSession.instance.getToken());
            map.put("next_key", "0");
            map.put("os", "android");
            map.put("version", "1.3.0");

            RetrofitProvider.getRetrofit()
                    .create(AVChatService.class)
                    .getGifts(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<GiftList>>() {
                        @Override
                        public void call(Response<GiftList> response) {
                            if (response.getCode() == 200 && response.getData() != null) {
                                List<Gift> giftList = response.getData().getList();
                                gifts = giftList;

                                // The eight labels are bound by position; labels past the end of
                                // the list are hidden, so a five-item list hides labels six to
                                // eight.
                                bindGiftPrice(giftList, 0, moneyView1);
                                bindGiftPrice(giftList, 1, moneyView2);
                                bindGiftPrice(giftList, 2, moneyView3);
                                bindGiftPrice(giftList, 3, moneyView4);
                                bindGiftPrice(giftList, 4, moneyView5);
                                bindGiftPrice(giftList, 5, moneyView6);
                                bindGiftPrice(giftList, 6, moneyView7);
                                bindGiftPrice(giftList, 7, moneyView8);

                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Prices are shown in whole units with two decimals, for example 520 as 5.20.
     */
    private void bindGiftPrice(List<Gift> list, int index, TextView textView){
        if(index >= 0 && list.size() > index){
            textView.setText(String.format("%.2f元", list.get(index).getMoney() / 100f));
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Animates closed only when the panel exists and is visible, so calls before the first open do
     * nothing.
     */
    private void hideGiftPanel(){

        if(giftLayout != null && giftLayout.getVisibility() == View.VISIBLE){
            animateGiftPanel(0f, 1.0f, null);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the null check on giftLayout makes this safe to
     * call before every animation.
     */
    private void initGiftPanel(){
        if(giftLayout == null){
            giftLayout = (LinearLayout) giftStub.inflate().findViewById(R.id.gift_layout);

            moneyView1 = (TextView)giftLayout.findViewById(R.id.money_1);
            moneyView2 = (TextView)giftLayout.findViewById(R.id.money_2);
            moneyView3 = (TextView)giftLayout.findViewById(R.id.money_3);
            moneyView4 = (TextView)giftLayout.findViewById(R.id.money_4);
            moneyView5 = (TextView)giftLayout.findViewById(R.id.money_5);
            moneyView6 = (TextView)giftLayout.findViewById(R.id.money_6);
            moneyView7 = (TextView)giftLayout.findViewById(R.id.money_7);
            moneyView8 = (TextView)giftLayout.findViewById(R.id.money_8);
            balanceText = (TextView)giftLayout.findViewById(R.id.money);
            chargeButton = (TextView)giftLayout.findViewById(R.id.charge_btn);
            girlGiftMessage = (TextView)giftLayout.findViewById(R.id.girl_gift_message);

            chargeContainer = (RelativeLayout)giftLayout.findViewById(R.id.charge_container);

            // Only the calling side gets clickable price buttons and the recharge area; the
            // answering side sees the message view instead, and its price labels stay without
            // click listeners.
            if(!isIncomingCall){
                //主动打出去的时候才能赠送礼物
                chargeContainer.setVisibility(View.VISIBLE);

                moneyView1.setOnClickListener(this);
                moneyView2.setOnClickListener(this);
                moneyView3.setOnClickListener(this);
                moneyView4.setOnClickListener(this);
                moneyView5.setOnClickListener(this);
                moneyView6.setOnClickListener(this);
                moneyView7.setOnClickListener(this);
                moneyView8.setOnClickListener(this);
                chargeButton.setOnClickListener(this);
            }else{
                girlGiftMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Slides the panel vertically by a fraction of its height: 1 to 0 moves it in from one full
     * height below, 0 to 1 moves it out. Both callers here pass a null listener.
     */
    private void animateGiftPanel(float start, float end, Animator.AnimatorListener listener){
        initGiftPanel();

        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        if(animator != null && giftLayout != null) {

            // The height is read before the post, and the start offset is applied at once so the
            // panel does not jump when it becomes visible.
            final int height = giftLayout.getHeight();
            giftLayout.setTranslationY(height * start);

            // The animation is started from a post on the panel, so it begins after any pending
            // layout of the just-inflated view.
            giftLayout.post(new Runnable() {
                @Override
                public void run() {
                    giftLayout.setVisibility(View.VISIBLE);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (animation.getAnimatedValue() instanceof Float) {
                                Float value = (Float) animation.getAnimatedValue();
                                giftLayout.setTranslationY(value * height);

                            }
                        }
                    });

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A start of 0 means the panel was sliding out, so it is hidden at the
                            // end; otherwise it stays visible in place.
                            if(start == 0){
                                giftLayout.setVisibility(View.GONE);
                            }else{
                                giftLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    if (listener != null) {
                        animator.addListener(listener);
                    }
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300L);
                    animator.start();
                }
            });
        }
    }

    /**
     * Uploads the file log as a multipart part named file plus the token as text. Any server
     * response deletes the file, whatever its code; an error keeps it for a later upload.
     */
    public static synchronized void uploadLogFile(){
        final File logFile = FileLogger.logFile();

        if(logFile.exists()){
            RequestBody file = RequestBody.create(MediaType.parse("text/plain"), logFile);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", logFile.getName(), file);

            RequestBody token = RequestBody.create(MediaType.parse("text/plain"), UserSession.instance.getToken());

            RetrofitProvider.getRetrofit()
                    .create(SettingService.class)
                    .uploadFile(part, token)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<Data>>() {
                        @Override
                        public void call(Response<Data> response) {
                            if(logFile.exists()) {
                                logFile.delete();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }


    //信息监听------------------------------------
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        // Runs for incoming IM messages while the panel observes them (from initViews until
        // endCall). A gift message shows the animation and both message types reload income.
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Null entries are skipped; only gift and income attachments are acted on and other
            // messages are ignored.
            for(IMMessage msg : messages){
                if(msg == null){
                    continue;
                }

                if(msg.getAttachment() instanceof GiftAttachment){
                    GiftAttachment attr = (GiftAttachment) msg.getAttachment();

                    // The title carries the sender's name and the number carries the gift index,
                    // as set in sendGiftMessage.
                    showGiftAnimation(attr.getTitle(), attr.getNumber());

                    refreshIncome();
                }else if(msg.getAttachment() instanceof IncomeAttachment){
                    refreshIncome();
                }
            }
        }
    };


    // 小窗口触摸监听，点击时切换大小图
    private int downX;
    /**
     * Touch state for the small window: the down position marks where a gesture began, and the
     * offsets hold the touch point relative to the window's top left corner on screen.
     */
    private int downY;
    private int offsetX;
    private int offsetY;
    /**
     * Returns true for every event so the view keeps getting the gesture up to ACTION_UP. A press
     * that moves at most 5 pixels on each axis counts as a tap; for example, down at 100,200 and
     * up at 103,204 is a tap, while 100,200 to 110,200 is not.
     */
    private View.OnTouchListener dragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int rawX = (int) event.getRawX();
            final int rawY = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = rawX;
                    downY = rawY;

                    int[] loc = new int[2];
                    smallPreviewLayout.getLocationOnScreen(loc);
                    offsetX = rawX - loc[0];
                    offsetY = rawY - loc[1];

                    break;

                case MotionEvent.ACTION_UP:

                    int delX = Math.abs(downX - rawX);
                    int delY = Math.abs(downY - rawY);
                    int maxRange = 5;

                    if(Math.max(delX, delY) <= maxRange){
                        //模拟点击小窗口事件，大小图切换

                        if(largeAccount != null && smallAccount != null) {
                            // The renders are rebound before the account fields are swapped,
                            // because switchRenders decides the assignment by comparing with the
                            // current smallAccount.
                            switchRenders(smallAccount, largeAccount);

                            //交换
                            String oldLargeAccount = largeAccount;
                            largeAccount = smallAccount;
                            smallAccount = oldLargeAccount;
                            // Called after the fields are swapped so the overlays follow the new
                            // layout, and updateMasks then moves the blur mask to the window now
                            // showing the local account.
                            VideoChatPanel.this.swapViews();

                            //切换后需要及时更新遮罩
                            updateMasks();
                        }
                    }

                    break;
            }
            return true;
        }
    };


}
