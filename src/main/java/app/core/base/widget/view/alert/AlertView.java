/*
 * Builds a confirm/cancel alert overlay for an Activity. The constructor inflates the alert root
 * and its content into containers taken from the activity's content view. It wires the two buttons
 * to click listeners that forward to the AlertListener, then loads enter and exit animations
 * chosen by gravity. The context is held through a WeakReference, so both setup steps skip their
 * work once it is gone. inflateViews must run before loadAnimations because it sets gravity, which
 * selects the animation resources.
 */
package app.core.base.widget.view.alert;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.photo.translation.R;

import java.lang.ref.WeakReference;

import photo.core.translate.base.util.Analytics;

/** 核心控制器：(1)构建 AlertView 页面（2）设置 Confirm 和 Cancel 按钮事件监听  */
public class AlertView {
    public ViewGroup alertRootView; // .布局文件， ROOT
    public ViewGroup contentContainer; //内容布局，
    /**
     * The activity's android.R.id.content frame; it is the parent used for inflation and the view
     * the root is later removed from.
     */
    public ViewGroup decorView;    // 装载 alert_view 根布局

    /**
     * Applied to contentContainer in inflateViews, so its gravity and margins become the
     * container's layout.
     */
    public final FrameLayout.LayoutParams layoutParams; // 布局参数
    public int gravity = Gravity.CENTER;                // 关键参数

    public WeakReference<Context> contextRef;           // 上下文
    public Animation enterAnimation;                    // 动画
    public Animation exitAnimation;                     // 动画

    /**
     * Cleared when an animation using animationListener ends.
     */
    public boolean showing = false;
    public AlertListener callback;
    /** constructor */
    public AlertView(Context context, AlertListener callback) {
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This bottom gravity is replaced with CENTER by inflateViews before the params are
        // applied to any view.
        layoutParams.gravity = Gravity.BOTTOM;

        this.contextRef = new WeakReference<>(context);
        this.callback = callback;

        inflateViews();
        loadAnimations();
    }

    /**
     * 创建 alert_view 布局
     */
    public void inflateViews() {
        Context context = contextRef.get();
        if (context == null) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The context must be an Activity; the cast throws for any other Context.
        decorView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // attachToRoot is false, so decorView only supplies layout params and the root is not
        // added to it here; the next line then makes the root fill its parent.
        alertRootView = (ViewGroup)inflater.inflate(R.layout.layout_alertview, decorView, false);
        alertRootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentContainer = alertRootView.findViewById(R.id.content_container);
        layoutParams.gravity = Gravity.CENTER;

        // 设置水平居中
        int marginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.margin_alert_left_right);
        // The same pixel margin from the dimension resource is used left and right, with none on
        // top or bottom.
        layoutParams.setMargins(marginHorizontal, 0, marginHorizontal, 0);
        contentContainer.setLayoutParams(layoutParams);
        gravity = Gravity.CENTER;

        Context mContext = contextRef.get();
        if (mContext == null) return;

        int layoutRes = R.layout.layout_alertview_alert;
        // With a non-null root and no attach flag, inflate attaches the layout to contentContainer
        // and returns contentContainer itself, so the button lookups search the whole container.
        ViewGroup contentView = (ViewGroup) inflater.inflate(layoutRes, contentContainer);

        // 获取按钮
        View confirmButton = contentView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        View cancelButton = contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * 加载动画
     */
    public void loadAnimations() {
        Context context = contextRef.get();
        // The exit animation passes true and the enter animation false as the second lookup
        // argument, and both are keyed by the gravity that inflateViews set.
        exitAnimation = (context == null) ? null :
                AnimationUtils.loadAnimation(context, Analytics.getAnimationResource(gravity, true));

        Context mcontext = contextRef.get();
        enterAnimation = (mcontext == null) ? null :
                AnimationUtils.loadAnimation(mcontext, Analytics.getAnimationResource(gravity, false));
    }

    /**
     * 动画监听器实现
     */
    public Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Detaching here means the overlay leaves the screen only after the animation has
            // played out, and showing is reset at the same moment.
            decorView.removeView(alertRootView);
            showing = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

}
