/*
 * Translucent overlay that plays a looping Lottie loader, shown and hidden with 250 ms alpha
 * fades. Every constructor runs initView, which inflates the layout and finds the animation view,
 * so lottieView is set before fadeIn or fadeOut use it. fadeOut sets the view GONE only after its
 * fade ends, and detaching from the window cancels both animations.
 */
package it.obratro.app.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import it.obratro.app.android.R;

public class LoaderView extends ConstraintLayout {

    public LottieAnimationView lottieView;

    public LoaderView(Context context) {
        super(context);
        this.initView();
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public LoaderView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.initView();
    }

    public final void initView() {
        inflate(getContext(), R.layout.view_loader, this);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_fifty));

        lottieView = findViewById(R.id.lottieLoader);
        lottieView.loop(true);
    }

    /**
     * Runs as the end action of fadeOut, so the view stops taking layout space only once it is
     * fully transparent.
     */
    public Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public void fadeOut() {
        animate().alpha(0).setDuration(250).withEndAction(hideAction).start();
        lottieView.animate().alpha(0).setDuration(250).start();
    }

    public void fadeIn() {
        lottieView.playAnimation();
        // Resetting alpha first makes each fade-in start from fully transparent, even if a
        // fade-out stopped midway.
        setAlpha(0);
        setVisibility(VISIBLE);
        animate().alpha(1).setDuration(250).start();
        lottieView.animate().alpha(1).setDuration(250).start();
    }

    @Override
    public void onDetachedFromWindow() {
        this.animate().cancel();
        lottieView.cancelAnimation();
        super.onDetachedFromWindow();
    }
}
