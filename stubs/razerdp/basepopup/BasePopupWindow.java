// Stand-in for razerdp.basepopup.BasePopupWindow (BasePopup 1.9.4, not served): a subclass's content view in an android.widget.PopupWindow.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * The content is built on first use (getPopupWindowView, getPopupWindow or a show), not in the
 * constructor, so Kotlin subclasses have their properties set by then.
 */
public abstract class BasePopupWindow {
    private final Context context;
    private final int width;
    private final int height;
    private View popupView;
    private PopupWindow popupWindow;

    public BasePopupWindow(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public abstract View onCreatePopupView();

    /** The view the show animation runs on (may be null). */
    public abstract View initAnimaView();

    protected abstract Animation initShowAnimation();

    /** A click on this view (may be null) dismisses the popup. */
    public abstract View getClickToDismissView();

    public View createPopupById(int resId) {
        return LayoutInflater.from(context).inflate(resId, new FrameLayout(context), false);
    }

    public View getPopupWindowView() {
        create();
        return popupView;
    }

    public PopupWindow getPopupWindow() {
        create();
        return popupWindow;
    }

    private void create() {
        if (popupView != null) return;
        popupView = onCreatePopupView();
        popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** Shows the popup over the whole window. */
    public void showPopupWindow() {
        create();
        if (popupWindow.isShowing()) return;
        View parent = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : popupView;
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        animate();
    }

    /** Shows the popup below the anchor view. */
    public void showPopupWindow(View anchor) {
        if (anchor == null) {
            showPopupWindow();
            return;
        }
        create();
        if (popupWindow.isShowing()) return;
        popupWindow.showAsDropDown(anchor);
        animate();
    }

    /**
     * Hides at once; BasePopup plays its exit animation first.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    protected Animation getDefaultAlphaAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        return animation;
    }

    private void animate() {
        View view = initAnimaView();
        Animation animation = initShowAnimation();
        if (view != null && animation != null) view.startAnimation(animation);
    }
}
